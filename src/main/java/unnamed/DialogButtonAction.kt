package unnamed

import android.content.DialogInterface

/** A dialog button's action by kind; kind 10 (the help dialogs' OK) closes the dialog. */
class DialogButtonAction(private val kind: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 10) {
            dialog.dismiss()
        }
    }
}
