package unnamed

import android.content.DialogInterface
import com.bytedance.topgo.activity.MainActivity
import com.bytedance.topgo.fragment.HomeFragment

/**
 * (supportDiagnose, fragment): the connect-failure dialog's second button, Diagnose or Cancel; the
 * diagnose screens are not written yet, so both only close the dialog.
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
        if (!isConnectDialog) return
        val activity = fragment.activity as? MainActivity ?: return
        if (flag) activity.disConnectVpn() else activity.connectVpn()
    }
}
