package unnamed;

import java.lang.reflect.Method;

/**
 * The platform's hidden flashlight switch, reached by reflection: target is the "hardware"
 * service and method its setFlashlightEnabled(boolean). Both stay null where the platform has no
 * such service (every current Android), and callers then skip the call.
 */
public final class ReflectUtils {
    public static final Object target;
    public static final Method method;

    static {
        Object service = null;
        Method setter = null;
        try {
            Class<?> serviceManager = Class.forName("android.os.ServiceManager");
            Object binder = serviceManager.getMethod("getService", String.class).invoke(null, "hardware");
            if (binder != null) {
                Class<?> stub = Class.forName("android.os.IHardwareService$Stub");
                service = stub.getMethod("asInterface", android.os.IBinder.class).invoke(null, binder);
                if (service != null) {
                    setter = service.getClass().getMethod("setFlashlightEnabled", boolean.class);
                }
            }
        } catch (Throwable e) {
            Logger.d("ReflectUtils", "no hardware flashlight service: " + e);
            service = null;
            setter = null;
        }
        target = service;
        method = setter;
    }

    private ReflectUtils() {
    }

    /** Calls method on target; a missing method or a failed call is logged and gives null. */
    public static Object invoke(Method method, Object target, Object[] args) {
        if (method == null) {
            return null;
        }
        try {
            return method.invoke(target, args);
        } catch (Exception e) {
            Logger.e("ReflectUtils", "invoke " + method.getName() + " failed", e);
            return null;
        }
    }
}
