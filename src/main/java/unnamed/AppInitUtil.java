package unnamed;

import com.byted.cast.common.source.ServiceInfo;

/** Cast state shared by the app: whether a PIN is being parsed, its last result, and who waits for a PIN type change. */
public final class AppInitUtil {
    public static boolean isParsing;
    public static ServiceInfo serviceInfo;
    public static Callback pinCallback;

    private AppInitUtil() {
    }
}
