/*
 * Builds a guest authorisation dialog in code and passes the chosen guest to
 * GuestWifiViewModel.authToken along with the view model's token. onCreateView adds a title and a
 * message, then a phone input or an account list depending on type, then an authorise button and,
 * while showClose holds, a close button. authorize reads back whatever that type set up. The view
 * model is scoped to the host activity, so the dialog and the activity see one instance. onDismiss
 * forwards to the listener given to setOnDialogListener.
 */
package unnamed

import android.app.Activity
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.bytedance.topgo.activity.adapter.GuestWifiAccountAdapter
import com.bytedance.topgo.bean.WifiScanResultBean
import com.bytedance.topgo.view.PhoneInputLayout
import com.bytedance.topgo.viewmodel.GuestWifiViewModel
import com.sanqihuyu.corplink.R

/**
 * Authorises the guest of a scanned guest token. Type 0: confirm the account picked before; 1: the
 * guest's phone number is entered; 2: one of the token's accounts with a mobile number is chosen.
 * The answer arrives in the activity's GuestWifiViewModel.authResponse.
 */
class GuestWifiDialog(private val hostActivity: Activity, private val type: Int) : DialogFragment() {
    /**
     * Once true, authorize returns at once, so later taps send no further request.
     */
    var authSuccess = false
    /**
     * Read only in onCreateView, so a change made after the view is built has no effect.
     */
    var showClose = true
    /**
     * Invoked with null when the phone input is clicked, which happens only for type 1.
     */
    var onCountryCodeClick: Callback? = null
    /**
     * Set only for type 1; authorize reads the number from it and is a no-op while it is null.
     */
    var phoneInputLayout: PhoneInputLayout? = null
    /**
     * Set only for type 2; its chosenItem is the account that authorize sends.
     */
    private var accountAdapter: GuestWifiAccountAdapter? = null
    private var dialogListener: OnDialogListener? = null

    interface OnDialogListener {
        fun onDismiss()
    }

    fun setOnDialogListener(listener: OnDialogListener?) {
        dialogListener = listener
    }

    /**
     * Each call looks the view model up again in the activity's store. The cast throws if
     * hostActivity is not an AppCompatActivity.
     */
    fun getViewModel(): GuestWifiViewModel =
        ViewModelProvider(hostActivity as AppCompatActivity, ActivityViewModelFactory(hostActivity))[GuestWifiViewModel::class.java]

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val context = inflater.context
        val padding = AppState.dpToPx(context, 20)
        val root = LinearLayout(context)
        root.orientation = LinearLayout.VERTICAL
        root.setPadding(padding, padding, padding, padding)
        val title = TextView(context)
        title.setText(R.string.guest_wifi_title)
        title.textSize = 18f
        root.addView(title)
        val message = TextView(context)
        root.addView(message)
        val viewModel = getViewModel()
        when (type) {
            1 -> {
                message.setText(R.string.guest_wifi_dialog_input)
                val input = PhoneInputLayout(context)
                input.setOnClickListener { onCountryCodeClick?.onResult(null) }
                phoneInputLayout = input
                root.addView(input)
            }
            2 -> {
                message.setText(R.string.guest_wifi_dialog_choose)
                // Takes the accounts from the last token check, or an empty list if there is no
                // result, and drops those without a mobile. For example, three accounts, one with
                // a blank mobile, show two rows.
                val accounts = viewModel.tokenVerifyResult.value?.accounts.orEmpty()
                    .filter { !it.mobile.isNullOrEmpty() }
                val adapter = GuestWifiAccountAdapter(accounts)
                accountAdapter = adapter
                val list = RecyclerView(context)
                list.layoutManager = LinearLayoutManager(context)
                list.adapter = adapter
                root.addView(list)
            }
            else -> {
                val account = viewModel.selectedGuestAccount
                // Falls back from the account name to its mobile, and to an empty argument when no
                // account was picked.
                message.text = getString(R.string.guest_wifi_dialog_simple, account?.account ?: account?.mobile ?: "")
            }
        }
        val authButton = Button(context)
        authButton.setText(R.string.guest_wifi_dialog_auth)
        authButton.setOnClickListener { authorize() }
        root.addView(authButton)
        if (showClose) {
            val closeButton = Button(context)
            closeButton.setText(R.string.guest_wifi_dialog_close)
            closeButton.setOnClickListener { dismiss() }
            root.addView(closeButton)
        }
        return root
    }

    private fun authorize() {
        if (authSuccess) return
        val viewModel = getViewModel()
        when (type) {
            1 -> {
                // A missing or empty number returns without a request. allPhone, not phoneNum, is
                // sent as the new account's mobile.
                val phone = phoneInputLayout?.phoneNum
                if (phone.isNullOrEmpty()) return
                val account = WifiScanResultBean.WifiAccount()
                account.mobile = phoneInputLayout?.allPhone
                viewModel.authToken(viewModel.token, account)
            }
            2 -> {
                // Returns without a request until an account has been chosen in the list.
                val chosen = accountAdapter?.chosenItem ?: return
                viewModel.authToken(viewModel.token, chosen)
            }
            else -> viewModel.authToken(viewModel.token, null)
        }
    }

    override fun onDismiss(dialog: DialogInterface) {
        // The super call runs first, so the listener is told only after the dialog has handled its
        // own dismissal.
        super.onDismiss(dialog)
        dialogListener?.onDismiss()
    }
}
