// Stand-in for the casting SDK's PIN parse listener (com.byted.cast, not served): the called member only.
package com.byted.cast.common.api.pin;

import com.byted.cast.common.source.ServiceInfo;

public interface IServiceInfoParseListener {
    void onParseResult(int resultCode, ServiceInfo serviceInfo);
}
