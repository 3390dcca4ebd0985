/*
 * Handles clicks in the settings fragment, with kind picking the action: 0 goes back, 1 shows the
 * logout sheet, 2 opens the system language settings, 3 and 4 log out with false or true, and any
 * other kind dismisses the sheet. Kind 1 builds the bottom sheet only while owner.logoutDialog is
 * null, caches it there, and wires its buttons with new listeners of kinds 3, 4 and 5 on the same
 * owner.
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.navigation.fragment.findNavController
import androidx.viewbinding.ViewBindings
import com.bytedance.topgo.fragment.SettingFragment
import com.sanqihuyu.corplink.R

class SettingClickListener(val owner: SettingFragment, val kind: Int) : View.OnClickListener {
    override fun onClick(view: View) {
        when (kind) {
            0 -> owner.findNavController().popBackStack()
            1 -> {
                if (owner.logoutDialog == null) {
                    val inflater = LayoutInflater.from(owner.activity)
                    var dialog: BottomSheetDialog? = null
                    val view_0 = inflater.inflate(R.layout.layout_bottom_sheet_logout, null, false)
                    // id tracks the view being looked up, so a missing child is named in the
                    // NullPointerException thrown at the end of the block. For example, if
                    // tv_logout_all is absent, the message carries that resource name.
                    var id = R.id.btn_cancel
                    run bind@{
                        val btnCancel = ViewBindings.findChildViewById<Button>(view_0, R.id.btn_cancel)
                        if (btnCancel != null) {
                            id = R.id.ll_login_bottom_sheet
                            if (ViewBindings.findChildViewById<LinearLayout>(view_0, R.id.ll_login_bottom_sheet) != null) {
                                id = R.id.tv_logout_all
                                val tvLogoutAll = ViewBindings.findChildViewById<TextView>(view_0, R.id.tv_logout_all)
                                if (tvLogoutAll != null) {
                                    id = R.id.tv_logout_current
                                    val tvLogoutCurrent = ViewBindings.findChildViewById<TextView>(view_0, R.id.tv_logout_current)
                                    if (tvLogoutCurrent != null) {
                                        val logoutView = view_0 as ConstraintLayout
                                        val activity = owner.activity
                                        if (activity != null) {
                                            dialog = BottomSheetDialog(activity)
                                        }
                                        owner.logoutDialog = dialog
                                        dialog?.setCanceledOnTouchOutside(true)
                                        owner.logoutDialog?.setCancelable(true)
                                        owner.logoutDialog?.setContentView(logoutView)
                                        (logoutView.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
                                        tvLogoutCurrent.setOnClickListener(SettingClickListener(owner, 3))
                                        // 0 is View.VISIBLE, so the log-out-all option is shown
                                        // whenever the sheet is built.
                                        tvLogoutAll.setVisibility(0)
                                        tvLogoutAll.setOnClickListener(SettingClickListener(owner, 4))
                                        btnCancel.setOnClickListener(SettingClickListener(owner, 5))
                                        return@bind
                                    }
                                }
                            }
                        }
                        throw NullPointerException("Missing required view with ID: " + view_0.resources.getResourceName(id))
                    }
                }
                // Runs on every kind-1 click, reusing the cached sheet once it exists.
                owner.logoutDialog?.show()
            }
            2 -> {
                try {
                    // Starting the settings screen can fail, for instance with
                    // ActivityNotFoundException when no app handles the action; the error is
                    // logged instead of crashing.
                    val intent = Intent("android.settings.LOCALE_SETTINGS")
                    owner.startActivity(intent)
                } catch (ex: Exception) {
                    Logger.error("SettingFragment", "[-] failed to jump to setting language page", ex)
                }
            }
            // Kinds 3 and 4 differ only in the flag passed to logout.
            3 -> owner.logoutViewModel.logout(false)
            4 -> owner.logoutViewModel.logout(true)
            else -> owner.logoutDialog?.dismiss()
        }
    }
}
