package unnamed;

import org.greenrobot.eventbus.EventBus;

/**
 * The domain switch of the failover check. ApiClient reads the server address at each request,
 * so the switch only tells the screens to reload (DisasterReloadEvent).
 */
public final class DomainSwitch {
    private DomainSwitch() {
    }

    public static void switchDomain() {
        Logger.i("DisasterToleranceManager", "switchDomain to " + AppUtils.getBaseUrl());
        EventBus.getDefault().post(new DisasterReloadEvent());
    }
}
