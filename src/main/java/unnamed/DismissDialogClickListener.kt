/*
 * Dismisses the dialog held in a shared reference when the view is clicked.
 */
package unnamed

import android.view.View
import kotlin.jvm.internal.Ref

class DismissDialogClickListener(
    private val dialogRef: Ref.ObjectRef<*>,
    private val kind: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            // The element is read at click time, a null element is skipped, and every kind value
            // takes the same path.
            0 -> (dialogRef.element as CommonDialog?)?.dismiss()
            1 -> {
                (dialogRef.element as CommonDialog?)?.dismiss()
            }
            else -> (dialogRef.element as CommonDialog?)?.dismiss()
        }
    }
}
