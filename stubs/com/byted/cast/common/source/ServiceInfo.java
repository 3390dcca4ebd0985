// Stand-in for the casting SDK's receiver description (com.byted.cast, not served): a plain holder
// of a room screen that a PIN names.
package com.byted.cast.common.source;

public class ServiceInfo {
    /** The room screen's id (its device serial number). */
    public String id;
    /** The room's name, as the user reads it. */
    public String name;
    public String ip;

    @Override
    public String toString() {
        return "ServiceInfo{id=" + id + ", name=" + name + ", ip=" + ip + "}";
    }
}
