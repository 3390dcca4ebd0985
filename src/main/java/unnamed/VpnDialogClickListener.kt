package unnamed

import android.content.DialogInterface
import android.content.Intent
import com.bytedance.topgo.activity.DiagnoseEntryActivity
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.fragment.HomeFragment

/**
 * (supportDiagnose, fragment): the connect-failure dialog's second button: Diagnose opens the
 * network diagnosis, Cancel only closes the dialog.
 * (fragment, isVpnOn): the connect dialog's action, disconnect when on, connect when off.
 */
class VpnDialogClickListener private constructor(
    val fragment: HomeFragment,
    val flag: Boolean,
    val isConnectDialog: Boolean
) : DialogInterface.OnClickListener {
    constructor(supportDiagnose: Boolean, fragment: HomeFragment) : this(fragment, supportDiagnose, false)
    constructor(fragment: HomeFragment, isVpnOn: Boolean) : this(fragment, isVpnOn, true)

    override fun onClick(dialog: DialogInterface, which: Int) {
        val activity = fragment.activity as? MainActivity ?: return
        if (!isConnectDialog) {
            if (flag) activity.startActivity(Intent(activity, DiagnoseEntryActivity::class.java))
            return
        }
        if (flag) activity.disConnectVpn() else activity.connectVpn()
    }
}
