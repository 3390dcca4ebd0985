package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bytedance.topgo.bean.DeviceTicketSettingBean
import com.bytedance.topgo.bean.OTPBean
import com.bytedance.topgo.fragment.HomeFragment

/**
 * Positive buttons of home dialogs. 1 (data, fragment): device registration opens the ticket's H5
 * page. 2 (fragment, otp): deleting an OTP account removes it from the store
 * and the OTP card; the order of the others is stored again.
 */
class UpgradeClickListener(val kind: Int, val first: Any, val second: Any) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface, which: Int) {
        if (kind == 1) {
            val data = first as DeviceTicketSettingBean
            val fragment = second as HomeFragment
            val link = data.getH5Link()
            val activity = fragment.activity
            if (activity != null && !TextUtils.isEmpty(link)) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
            }
        } else {
            val fragment = first as HomeFragment
            val otpLayout = fragment.mBinding.layoutOtp
            val otp = second as OTPBean
            AppState.getOtpDb().delete(otp.id)
            otpLayout.otpList.remove(otp)
            otpLayout.mAdapter.updateData(otpLayout.otpList, otpLayout.isOtpShow)
            otpLayout.updateOtpState()
            otpLayout.saveOrder()
        }
    }
}
