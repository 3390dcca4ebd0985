package unnamed

import android.view.View
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment

/**
 * GuestWifiNoInfoFragment 的点击事件：
 * action = 0: viewModel.applyGuestWifi(null, null, null, 2)
 * 其他: Navigator.openUrl(activity, "corplink://scan")
 */
class GuestWifiClickListener(
    private val fragment: GuestWifiNoInfoFragment,
    private val action: Int
) : View.OnClickListener {

    /**
     * Action 0 applies for guest WiFi; any other value opens the scan page, or does nothing if the
     * fragment has no activity.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> fragment.viewModel.applyGuestWifi(null, null, null, 2)
            else -> fragment.activity?.let { Navigator.openUrl(it, "corplink://scan") }
        }
    }
}
