/*
 * Drives the activation screen from the entered code to the next screen. A typed or scanned code
 * passes through activate, which rejects empty input, remembers the code and asks the view model
 * to match it. The view model's loading state toggles the button, and its ping result goes to
 * onActivated, which saves the remembered code with the returned info and replaces this screen
 * with sign-in. The privacy text is requested only on a fresh start, and the dialog that shows it
 * is kept through the dispatcher so that onDestroy can dismiss it.
 */
package com.bytedance.topgo.activity

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.widget.EditText
import android.widget.TextView
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.activity.viewModels
import androidx.appcompat.app.AlertDialog
import com.bytedance.topgo.base.BaseActivity
import com.bytedance.topgo.bean.ActivateInfoBean
import com.bytedance.topgo.loginv2.activity.LoginV2Activity
import com.bytedance.topgo.view.LoadingButton
import com.bytedance.topgo.viewmodel.ActivateViewModel
import com.sanqihuyu.corplink.R
import unnamed.ActivityViewModelFactory
import unnamed.AgreementLinks
import unnamed.MultiCallbackDispatcher

/**
 * Activation, where a fresh install starts: the company code (typed, or from a scanned
 * corplink://activate?code=… QR) is matched at the activation service; a match is stored and
 * sign-in follows, a wrong code shows the server's message. The service's privacy text, when it
 * has one, is shown first; disagreeing closes the screen.
 */
class ActivateActivity : BaseActivity() {
    private val viewModel: ActivateViewModel by viewModels { ActivityViewModelFactory(this) }
    private lateinit var codeView: EditText
    private lateinit var activateButton: LoadingButton
    private var privacyDialog: AlertDialog? = null
    /**
     * Holds the code last sent for matching. onActivated saves this value rather than the field's
     * current text, so edits made after tapping don't change what is stored.
     */
    private var matchingCode = ""
    /**
     * Registered as a property initialiser, before the activity starts, as the Activity Result API
     * requires.
     */
    private val scanner = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { onScanned(it) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_activate)
        codeView = findViewById(R.id.et_activate_code)!!
        activateButton = findViewById(R.id.btn_activate)!!
        activateButton.setOnButtonClicked { activate(codeView.text.toString().trim()) }
        findViewById<android.view.View>(R.id.tv_activate_scan)!!.setOnClickListener {
            scanner.launch(Intent(this, ScannerNativeActivity::class.java))
        }
        // A null value counts as not loading.
        viewModel.isShowLoading.observe(this) { if (it == true) activateButton.startLoading() else activateButton.stopLoading() }
        viewModel.pingResult.observe(this) { onActivated(it) }
        viewModel.getUserPrivacy().observe(this) { showPrivacy(it) }
        // Skipped on recreation, such as after rotation. There the view model's LiveData still
        // holds the text and redelivers it to the new observer, which shows the dialog again.
        if (savedInstanceState == null) {
            viewModel.requestUserPrivacy()
        }
    }

    private fun activate(code: String) {
        // Button input is trimmed first, so a code of only spaces counts as empty; a scanned code
        // is used as it comes.
        if (code.isEmpty()) {
            showToast(getString(R.string.activate_code_empty))
            return
        }
        matchingCode = code
        viewModel.match(code, true, true)
    }

    /** ScannerNativeActivity hands back a corplink://activate link as activate_url. */
    private fun onScanned(result: ActivityResult) {
        val url = result.data?.getStringExtra("activate_url")
        // A cancelled scan or a result without the extra returns without any message.
        if (result.resultCode != Activity.RESULT_OK || url == null) return
        // getQueryParameter returns the decoded value. A link without a code parameter ends here
        // and leaves the field unchanged.
        val code = Uri.parse(url).getQueryParameter("code") ?: return
        codeView.setText(code)
        activate(code)
    }

    private fun onActivated(bean: ActivateInfoBean) {
        ActivateViewModel.saveActivateInfo(matchingCode, bean)
        startActivity(Intent(this, LoginV2Activity::class.java))
        finish()
    }

    private fun showPrivacy(text: String?) {
        // There is nothing to show for null or empty text, and the isShowing check stops a second
        // emission from stacking a second dialog.
        if (text.isNullOrEmpty() || privacyDialog?.isShowing == true) return
        // The dialog cannot be cancelled, so back or an outside tap can't skip the choice. Agree
        // only closes the dialog; disagree finishes the activity.
        val dialog = AlertDialog.Builder(this)
            .setTitle(R.string.activate_privacy_title)
            .setMessage(AgreementLinks.webLinks(this, text))
            .setCancelable(false)
            .setPositiveButton(R.string.activate_privacy_agree, null)
            .setNegativeButton(R.string.activate_privacy_disagree) { _, _ -> finish() }
            .create()
        // Runs before show, so privacyDialog already holds this dialog by the time it is on
        // screen.
        MultiCallbackDispatcher(this, 2).onResult(dialog)
        dialog.show()
        // The message view exists only after show, which is why this comes last.
        // LinkMovementMethod makes the spans built by AgreementLinks respond to taps.
        dialog.findViewById<TextView>(android.R.id.message)?.movementMethod = LinkMovementMethod.getInstance()
    }

    override fun onDestroy() {
        // Dismissing here keeps the dialog's window from outliving the activity, which would
        // otherwise leak it.
        privacyDialog?.dismiss()
        super.onDestroy()
    }

    companion object {
        /** Keeps the privacy dialog (MultiCallbackDispatcher kind 2), so it closes with the screen. */
        @JvmStatic
        fun onDialogCreated(activity: ActivateActivity, dialog: AlertDialog) {
            activity.privacyDialog = dialog
        }
    }
}
