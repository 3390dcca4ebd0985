package unnamed;

import com.byted.cast.common.source.ServiceInfo;

/** Told the receiver a cast PIN was parsed into (null when parsing failed). */
public interface CastParseCallback {
    void onParsed(ServiceInfo serviceInfo);
}
