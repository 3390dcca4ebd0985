/*
 * Suspends the sign-in coroutine, which the viewmodel's sign passes to the authenticator as its
 * chooser, until the user taps one of the offered passkeys in a bottom sheet. Each row shows the
 * item's display name and user name. The chosen item resumes the continuation. Cancelling the
 * sheet cancels the continuation, and cancelling the continuation dismisses the sheet.
 */
package com.bytedance.topgo.passkey.view

import android.app.Activity
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.fido_sdk.api.IAuthApi
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.suspendCancellableCoroutine
import unnamed.ClickDispatcher
import unnamed.CredentialCallback
import unnamed.CredentialCallbackHolder
import unnamed.CredentialHolder
import unnamed.CredentialSelectionCallback

/**
 * The sheet where the user picks one of the passkeys the authenticator offers: a row's click
 * (ClickDispatcher 22) hands it to CredentialSelectionCallback, which resumes the waiting sign-in
 * and closes the sheet; cancelling the sheet cancels the sign-in.
 */
object CredentialChooser {
    suspend fun choose(activity: Activity, items: List<IAuthApi.CredentialSelectionItem>): IAuthApi.CredentialSelectionItem =
        suspendCancellableCoroutine { continuation ->
            val dialogRef = Ref.ObjectRef<BottomSheetDialog?>()
            val dialog = BottomSheetDialog(activity)
            dialogRef.element = dialog
            val owner = CredentialCallbackHolder()
            owner.callback = CredentialCallback {
                CredentialSelectionCallback(continuation, dialogRef).accept(it as IAuthApi.CredentialSelectionItem)
            }
            val sheet = activity.layoutInflater.inflate(R.layout.dialog_passkey_choose, null)
            val list = sheet.findViewById<RecyclerView>(R.id.rv_passkey_choices)!!
            list.layoutManager = LinearLayoutManager(activity)
            list.adapter = Adapter(items, owner)
            dialog.setContentView(sheet)
            // Back or a tap outside cancels the continuation, so choose throws
            // CancellationException, which the viewmodel's fail ignores without a message.
            dialog.setOnCancelListener { continuation.cancel() }
            // Also runs when the caller's scope is cancelled, so the sheet does not outlive the
            // sign-in that waits on it.
            continuation.invokeOnCancellation { dialogRef.element?.dismiss() }
            dialog.show()
        }

    private class Adapter(val items: List<IAuthApi.CredentialSelectionItem>, val owner: CredentialCallbackHolder) :
        RecyclerView.Adapter<CredentialHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CredentialHolder {
            val row = TextView(parent.context)
            // These values are raw pixels, not dp, so the row's spacing changes with screen
            // density.
            row.setPadding(48, 36, 48, 36)
            row.textSize = 16f
            return CredentialHolder(row)
        }

        override fun onBindViewHolder(holder: CredentialHolder, position: Int) {
            val item = items[position]
            // Set on every bind, so a recycled holder carries the item of the row it now shows.
            holder.item = item
            (holder.itemView as TextView).text = holder.itemView.context.getString(R.string.passkey_choice, item.displayName, item.userName)
            holder.itemView.setOnClickListener(ClickDispatcher(22, holder, owner))
        }

        override fun getItemCount(): Int = items.size
    }
}
