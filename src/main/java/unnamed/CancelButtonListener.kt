package unnamed

import android.content.DialogInterface

/**
 * Cancel-like buttons of home dialogs (5 device registration, 6 connect, 8 network-change tip):
 * the dialog closes itself, nothing else happens.
 */
class CancelButtonListener(val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
    }
}
