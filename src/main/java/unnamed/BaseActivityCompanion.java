package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.bytedance.topgo.bean.LogoutReason;
import com.bytedance.topgo.loginv2.activity.LoginV2Activity;
import com.bytedance.topgo.network.WsClient;

/** BaseActivity's companion: what a screen does when the sign-in ends. */
public final class BaseActivityCompanion {
    /**
     * Closes the server's push channel (WsClient), clears what sign-in stored (the account store,
     * and the CAS cookies where the reason asks for it) and opens the sign-in screen as a new task.
     */
    public static void handleLogout(Activity activity, LogoutReason reason) {
        WsClient.stop();
        PreferenceStore.getInstance().mmkv.clear();
        if (reason != null && reason.isNeedLogoutCas()) {
            AppComponents.getInstance().clearCookies();
        }
        if (activity != null) {
            Intent intent = new Intent(activity, LoginV2Activity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            activity.startActivity(intent);
        }
    }
}
