package unnamed

import android.content.DialogInterface

/** Closing the home VPN setting dialog (2) leaves the chosen mode and node as they are. */
class DialogDismissListener(val owner: Any, val kind: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface) {
    }
}
