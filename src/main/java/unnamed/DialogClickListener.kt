package unnamed

import android.content.DialogInterface

/** Cancel button of the OTP delete dialog (7): the dialog closes itself. */
class DialogClickListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
