package unnamed

import android.view.View
import com.bytedance.topgo.bean.VpnInfoBean
import com.bytedance.topgo.bean.VpnLocationBean
import com.bytedance.topgo.fragment.HomeFragment

/** A mode row of the VPN setting dialog: option 0 switches to full mode, 1 to split mode. */
class VpnOptionClickListener(
    val fragment: HomeFragment,
    val binding: DialogVpnSettingBinding,
    val locationBean: VpnLocationBean?,
    val runVpnMode: VpnInfoBean.VpnMode?,
    val option: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        val mode = if (option == 0) VpnInfoBean.VpnMode.FULL else VpnInfoBean.VpnMode.SPLIT
        val location = locationBean ?: return
        fragment.switchVpnMode(mode, binding, location, runVpnMode)
    }
}
