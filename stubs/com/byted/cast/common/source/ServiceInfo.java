// Stand-in for the casting SDK's receiver description (com.byted.cast, not served): a plain holder.
package com.byted.cast.common.source;

public class ServiceInfo {
    public String name;
    public String ip;

    @Override
    public String toString() {
        return "ServiceInfo{name=" + name + ", ip=" + ip + "}";
    }
}
