package unnamed

import android.content.DialogInterface
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.fragment.HomeFragment

/**
 * Positive buttons of the home page's VPN dialogs. 0: the connect-failure dialog's retry connects
 * again; 1: the network-change tip's reconnect picks a node again.
 */
class HomeDialogClickListener(val fragment: HomeFragment, val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = fragment.activity as? MainActivity ?: return
        if (kind == 0) {
            fragment.mVpnCardBinding.switchVpn.setChecked(true)
        } else {
            activity.changeVpnNode(VpnNodeChangeCallback(3))
        }
    }
}
