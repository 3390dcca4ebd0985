/*
 * Completes a suspended credential choice with the picked item and closes the sheet, registering
 * dialog dismissal as the continuation's cancellation handler.
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.bytedance.fido_sdk.api.IAuthApi
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellableContinuation

/**
 * 凭证选择回调：将所选凭证连同 DismissDialogAction 交给 handler，
 * 随后关闭 dialogRef 中的对话框。
 */
class CredentialSelectionCallback(
    private val handler: CancellableContinuation<IAuthApi.CredentialSelectionItem>,
    private val dialogRef: Ref.ObjectRef<BottomSheetDialog?>
) : ValueConsumer<IAuthApi.CredentialSelectionItem?> {

    override fun accept(item: IAuthApi.CredentialSelectionItem?) {
        val registered = DismissDialogAction(dialogRef)
        // A null item throws at !! before resuming and before the dialog is dismissed.
        handler.resume(item!!) { cause, _, _ -> registered(cause) }
        val dialog = dialogRef.element
        dialog?.dismiss()
    }
}
