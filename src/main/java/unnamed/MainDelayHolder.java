package unnamed;

public abstract class MainDelayHolder {
    public static final DelayProvider delay;

    static {
        int flag = SystemProps.flag;
        String property = null;
        try {
            property = System.getProperty("kotlinx.coroutines.main.delay");
        } catch (SecurityException e) {
        }

        DelayProvider result;
        // Only a value that parseBoolean reads as true selects the main dispatcher. If that
        // dispatcher is null, the default is used.
        if (property != null ? !Boolean.parseBoolean(property) : true) {
            result = DefaultDelay.instance;
        } else {
            MainDispatcher dispatcher = DispatcherHolder.Main;
            MainDispatcher2 main = DispatcherHolder2.Main;
            result = main;
            MainDispatcher2 immediate = main.immediate;
            if (result == null) {
                result = DefaultDelay.instance;
            }
        }

        delay = result;
    }
}
