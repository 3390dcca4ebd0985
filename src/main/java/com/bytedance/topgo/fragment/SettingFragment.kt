/*
 * Wires the page's three buttons to SettingClickListener kinds and follows LogoutViewModel. A true
 * loading state opens a progress dialog, and each logout result first dismisses the logout sheet,
 * then goes to ViewActionHandler kind 15. The progress dialog is made once and reused, and both
 * dialogs are closed in onDestroyView.
 */
package com.bytedance.topgo.fragment

import android.app.Dialog
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.bytedance.topgo.viewmodel.LogoutViewModel
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sanqihuyu.corplink.R
import unnamed.SettingClickListener
import unnamed.ViewActionHandler

/**
 * The settings page of the home navigation graph: back, the system's language settings and the
 * sign-out (this device or every device) from the logout sheet; the server's answer signs out
 * (ViewActionHandler's default kind).
 */
class SettingFragment : Fragment() {
    private var progressDialog: Dialog? = null
    /** The logout sheet, built when first opened (SettingClickListener kind 1). */
    var logoutDialog: BottomSheetDialog? = null
    val logoutViewModel: LogoutViewModel by viewModels()

    fun hideProgressDialog() {
        progressDialog?.dismiss()
    }

    private fun showProgressDialog() {
        // Built on the first show and kept, so later loading states reuse one dialog; since it is
        // not cancellable, back or an outside tap cannot close it.
        val dialog = progressDialog ?: Dialog(requireContext()).apply {
            setContentView(ProgressBar(context))
            setCancelable(false)
        }
        progressDialog = dialog
        dialog.show()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        inflater.inflate(R.layout.fragment_setting, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        view.findViewById<TextView>(R.id.tv_title).setText(R.string.home_drawer_menu_item_setting)
        view.findViewById<View>(R.id.tv_back).setOnClickListener(SettingClickListener(this, 0))
        view.findViewById<View>(R.id.btn_logout).setOnClickListener(SettingClickListener(this, 1))
        view.findViewById<View>(R.id.tv_language).setOnClickListener(SettingClickListener(this, 2))
        // Only true opens the dialog; false or null leaves it as it is.
        logoutViewModel.loadingState.observe(viewLifecycleOwner) { if (it == true) showProgressDialog() }
        logoutViewModel.logoutResult.observe(viewLifecycleOwner) {
            logoutDialog?.dismiss()
            ViewActionHandler(this, 15).invoke(it)
        }
    }

    /**
     * Dismissing both dialogs here keeps them from outliving the view. Clearing logoutDialog lets
     * the next view build a new sheet.
     */
    override fun onDestroyView() {
        logoutDialog?.dismiss()
        logoutDialog = null
        hideProgressDialog()
        super.onDestroyView()
    }
}
