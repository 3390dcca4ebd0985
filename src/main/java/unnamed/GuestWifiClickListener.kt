/*
 * Handles two kinds of guest Wi-Fi clicks. When a secondary constructor supplied a record, it
 * copies text from that record. Otherwise it either requests guest Wi-Fi or opens the scan link.
 * The action number selects within whichever case applies.
 */
package unnamed

import android.view.View
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.fragment.GuestWifiNoInfoFragment
import com.sanqihuyu.corplink.R

/**
 * GuestWifiNoInfoFragment 的点击事件：
 * action = 0: viewModel.applyGuestWifi(null, null, null, 2)
 * 其他: Navigator.openUrl(activity, "corplink://scan")
 */
class GuestWifiClickListener(
    private val fragment: GuestWifiNoInfoFragment,
    private val action: Int
) : View.OnClickListener {
    /**
     * Set only by the secondary constructors; stays null for the primary one.
     */
    private var record: GuestWifiRecordBean? = null

    /** Copies the record's account (action 0) or password (action 1). */
    constructor(record: GuestWifiRecordBean, fragment: GuestWifiNoInfoFragment, action: Int) : this(fragment, action) {
        this.record = record
    }

    /** Copies the record's Wi-Fi name, account and password together. */
    constructor(fragment: GuestWifiNoInfoFragment, record: GuestWifiRecordBean) : this(fragment, 2) {
        this.record = record
    }

    private fun copy(record: GuestWifiRecordBean) {
        val text = when (action) {
            0 -> record.account
            1 -> record.password
            else -> fragment.getString(R.string.guest_wifi_account_pwd_text, record.wifiName, record.account, record.password)
        }
        ClipboardUtils.copy(text)
        // The toast message follows the same action split as the copied text; for example, action
        // 1 copies the password and confirms with the password message.
        ToastUtils.showToast(0, fragment.getString(if (action == 0) R.string.guest_wifi_account_copy_success
            else if (action == 1) R.string.guest_wifi_password_copy_success else R.string.guest_wifi_account_pwd_copy_success))
    }

    override fun onClick(v: View) {
        // A present record always takes precedence, whatever the action value.
        record?.let {
            copy(it)
            return
        }
        when (action) {
            0 -> fragment.viewModel.value.applyGuestWifi(null, null, null, 2)
            else -> fragment.activity?.let { Navigator.openUrl(it, "corplink://scan") }
        }
    }
}
