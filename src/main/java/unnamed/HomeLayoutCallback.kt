/*
 * Reacts to observed values for the home fragment. The callbackType fixed at construction decides
 * how result is read and what follows: showing a bottom sheet of OTP actions, confirming deletion
 * of an OTP, asking for the MFA type, installing a Wi-Fi certificate, reloading OTPs, scheduling a
 * delayed fragment task, or reporting and opening a clicked banner URL. The bottom-sheet dialog is
 * kept in fragment.pendingTask and reused, so a new notification doesn't stack a second sheet
 * while one is showing. Each branch casts result to its own type, so the observer must be
 * registered on a value of the matching type.
 */
package unnamed

import com.google.android.material.bottomsheet.BottomSheetDialog
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.viewbinding.ViewBindings

import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.view.DialogUtils
import com.bytedance.topgo.view.DrawableCenterTextView
import com.sanqihuyu.corplink.R

class HomeLayoutCallback(val fragment: HomeFragment, val callbackType: Int) : ValueObserver {

    override fun onValueChanged(result: Any?) {
        when (callbackType) {
            0->{
                // Here result must be a non-null Boolean, or the cast throws.
                val showCenterBtn = result as Boolean
                // While the sheet is on screen, further notifications are ignored instead of
                // rebuilding it.
                if(fragment.pendingTask?.isShowing == true){
                    return
                }
                val view = LayoutInflater.from(fragment.activity).inflate(R.layout.layout_otp_bottom_sheet, null, false)
                // every child is required; the first missing one aborts with its resource name
                val btnLoginBottomSheet = ViewBindings.findChildViewById<Button>(view, R.id.btn_login_bottom_sheet)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.btn_login_bottom_sheet))
                // This LinearLayout is only checked for presence; it is never kept or used.
                ViewBindings.findChildViewById<LinearLayout>(view, R.id.ll_login_bottom_sheet)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.ll_login_bottom_sheet))
                val tvOtpEdit = ViewBindings.findChildViewById<DrawableCenterTextView>(view, R.id.tv_otp_edit)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_otp_edit))
                val tvOtpMigration = ViewBindings.findChildViewById<DrawableCenterTextView>(view, R.id.tv_otp_migration)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_otp_migration))
                val tvOtpScan = ViewBindings.findChildViewById<DrawableCenterTextView>(view, R.id.tv_otp_scan)
                    ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(R.id.tv_otp_scan))
                // The cast assumes the inflated layout's root is a ConstraintLayout;
                // setContentView below needs this root.
                val root = view as ConstraintLayout
                // With showCenterBtn false, the edit and migration entries are removed from the
                // layout, and only scan and login remain.
                tvOtpEdit.visibility = if(showCenterBtn) View.VISIBLE else View.GONE
                tvOtpMigration.visibility = if(showCenterBtn) View.VISIBLE else View.GONE
                // Every entry gets a HomeClickListener on the same fragment, told apart only by
                // its integer argument.
                tvOtpEdit.setOnClickListener(
                    HomeClickListener(
                        fragment,
                        2
                    )
                )
                tvOtpMigration.setOnClickListener(
                    HomeClickListener(
                        fragment,
                        3
                    )
                )
                tvOtpScan.setOnClickListener(
                    HomeClickListener(
                        fragment,
                        4
                    )
                )
                btnLoginBottomSheet.setOnClickListener(
                    HomeClickListener(
                        fragment,
                        5
                    )
                )
                // The dialog is created once and reused. If the fragment has no activity,
                // pendingTask stays null, the apply block is skipped and nothing shows.
                if (fragment.pendingTask == null) {
                    fragment.pendingTask = fragment.activity?.let { BottomSheetDialog(it) }
                }

                fragment.pendingTask?.apply {
                    setCanceledOnTouchOutside(true)
                    setCancelable(true)
                    // Each call replaces the reused dialog's content with the freshly inflated
                    // root.
                    setContentView(root)
                    (root.parent as ViewGroup).setBackgroundResource(android.R.color.transparent)
                    show()
                }
            }
            1->{// delete otp
                // Here result must be an OTPBean. The message shows the issuer, then the email on
                // a new line.
                val otp = result as OTPBean
                val text0 = fragment.resources.getColor(R.color.text_title_black)
                val text1 = fragment.resources.getColor(R.color.dialog_red_color)
                // Confirming goes to an UpgradeClickListener holding this OTP; cancelling goes to
                // a DialogClickListener.
                DialogUtils.showDialog(
                    fragment.activity,
                    fragment.getString(R.string.otp_delete_dialog_account) + " " + otp.issuer +" \n" + otp.email, 4,
                    fragment.getString(R.string.otp_delete_dialog_title),
                    fragment.getString(R.string.otp_delete_dialog_del),
                    fragment.getString(R.string.dialog_cancel),
                    true,
                    false,
                    text0,
                    text1,
                    UpgradeClickListener(2, fragment, otp),
                    DialogClickListener(7)
                )
            }
            2 ->{// request the mfa type for otp
                val otp = result as OTPBean?
                val mfaViewModel = fragment.mfaViewModel
                // Asks the MFA view model for the type under the key "get_otp".
                mfaViewModel.getMfaType("get_otp")
            }
            3->{// install the wifi certificate
                val addSuccess = result as Boolean?
                val certRequestSp = fragment.pendingNotifyStore.value
                // A certificate is installed only when the store reports none present.
                if (!certRequestSp.hasWifiCert()) {
                    val pk12 = certRequestSp.loadWifiCertPk12()
                    // A null or empty stored pk12 is only logged, and nothing is installed.
                    if (TextUtils.isEmpty(pk12)) {
                        Logger.error(fragment.TAG, "failed to install wifi cert pk12 = $pk12", null)
                    } else {
                        var decodedBytes: ByteArray? = null
                        try {
                            // Base64.decode throws IllegalArgumentException on malformed input.
                            // That is caught, logged, and the return ends onValueChanged.
                            decodedBytes = android.util.Base64.decode(pk12, android.util.Base64.DEFAULT)
                        } catch (e: java.lang.Exception) {
                            Logger.error(fragment.TAG, "failed to base64 decode pk12", e)
                            return
                        }
                        if (decodedBytes == null) {
                            Logger.error(fragment.TAG, "wifi cert is null", null)
                        } else {
                            try {
                                // KeyChain's install intent opens the system certificate
                                // installer, with the decoded PKCS#12 bytes under "PKCS12" and a
                                // display name under "name". The outcome returns to the fragment
                                // with request code 101.
                                val installIntent = android.security.KeyChain.createInstallIntent()
                                installIntent.putExtra("PKCS12", decodedBytes)
                                // If "activate_code" is not stored, the !! throws; the catch below
                                // logs it as a parse failure.
                                installIntent.putExtra("name", AppState.toCertName(PreferenceStore.getInstance().getGlobalString("activate_code")!!))
                                fragment.startActivityForResult(installIntent, 101)
                            } catch (e: java.lang.Exception) {
                                Logger.error(fragment.TAG, "failed to parse pk12", e)
                            }
                        }
                    }
                }
            }
            // Reloads the OTP list through the home view model.
            4->{
                val showCenterBtn = result as Boolean?
               fragment.homeViewModel.getOtp()

            }
            5->{
                // FragmentTask 11 runs 300 ms later via ThreadUtils.
                val showBottomSheet = result as Boolean?
                ThreadUtils.postDelayed(
                    FragmentTask(
                        fragment,
                        11
                    ), 300
                )
            }
            else ->{//click banner
                // Every other callbackType treats result as a URL string. A null or empty URL does
                // nothing.
                val url = result as String?
                if (!TextUtils.isEmpty(url)) {
                    // The click is reported before the URL opens. Opening is skipped if the
                    // fragment has no activity.
                    fragment.homeViewModel.reportClickBanner(url!!)
                    fragment.activity?.let { Navigator.openUrl(it, url) }
                }
            }
        }
    }
}
