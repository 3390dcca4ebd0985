package unnamed

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.bytedance.topgo.activity.CastActivateActivity
import com.bytedance.topgo.activity.CastSourceActivity
import com.bytedance.topgo.activity.EmployeeWifiHomeActivity
import com.bytedance.topgo.activity.FeedbackActivity
import com.bytedance.topgo.activity.GuestWifiActivity
import com.bytedance.topgo.activity.ScannerNativeActivity
import com.bytedance.topgo.activity.common.CommonWebviewActivity
import com.bytedance.topgo.loginv2.activity.LoginV2Activity

/**
 * Opens a link inside the app: http(s) pages in the web view (title = the given title), and the
 * app's own corplink:// links on their screens (login: the sign-in screen, cast: casting); every other
 * corplink:// link (vpn/connect, page/setting, ...) goes to MainActivity, which handles it in
 * onNewIntent.
 */
object Navigator {
    @JvmStatic
    fun navigateTo(activity: Activity, url: String, title: String?) {
        val uri = Uri.parse(url)
        val intent: Intent
        when {
            "http".equals(uri.scheme, true) || "https".equals(uri.scheme, true) -> {
                intent = Intent(activity, CommonWebviewActivity::class.java)
                intent.putExtra("url", url)
                intent.putExtra("title", title)
                intent.putExtra("from_splash", false)
            }
            "corplink".equals(uri.scheme, true) && uri.host == "feedback" ->
                intent = Intent(activity, FeedbackActivity::class.java)
            "corplink".equals(uri.scheme, true) && uri.host == "cast_activate" -> {
                intent = Intent(activity, CastActivateActivity::class.java)
                intent.putExtra("device_sn", uri.getQueryParameter("sn"))
                intent.putExtra("device_mac", uri.getQueryParameter("mac"))
                intent.putExtra("device_name", uri.getQueryParameter("name"))
            }
            "corplink".equals(uri.scheme, true) && uri.host == "cast" ->
                intent = Intent(activity, CastSourceActivity::class.java)
            "corplink".equals(uri.scheme, true) && uri.host == "login" -> {
                // the outside sign-in service's redirect: LoginV2Activity is singleTask, so it
                // reaches the sign-in in progress through onNewIntent
                intent = Intent(activity, LoginV2Activity::class.java)
                intent.data = uri
            }
            "corplink".equals(uri.scheme, true) && uri.host in WIFI_SCREENS ->
                intent = Intent(activity, WIFI_SCREENS.getValue(uri.host!!))
            "corplink".equals(uri.scheme, true) -> {
                // MainActivity is singleTask: the link reaches its onNewIntent.
                intent = Intent().setClassName(activity, "com.bytedance.topgo.activity.MainActivity")
                intent.data = uri
            }
            else -> {
                Logger.error("Navigator", "no screen for $url")
                return
            }
        }
        try {
            activity.startActivity(intent)
        } catch (e: Exception) {
            Logger.error("Navigator", "failed to open $url", e)
        }
    }

    /** The Wi-Fi links: the guest Wi-Fi screen, employee Wi-Fi, and the scanner (a guest's QR code). */
    private val WIFI_SCREENS = mapOf(
        "guest_wifi" to GuestWifiActivity::class.java,
        "employee_wifi" to EmployeeWifiHomeActivity::class.java,
        "scan" to ScannerNativeActivity::class.java
    )

    @JvmStatic
    fun openUrl(activity: Activity, url: String) {
        navigateTo(activity, url, null)
    }
}
