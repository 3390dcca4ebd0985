/*
 * Dismisses the dialog held in the shared reference when invoked and ignores the throwable, so it
 * can serve as a cancellation handler.
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import kotlin.jvm.internal.Ref

/**
 * 关闭 dialogRef 中当前保存的对话框。
 */
class DismissDialogAction(
    private val dialogRef: Ref.ObjectRef<BottomSheetDialog?>
) : (Throwable) -> Unit {
    override fun invoke(throwable: Throwable) {
        val dialog = dialogRef.element
        dialog?.dismiss()
        return
    }
}
