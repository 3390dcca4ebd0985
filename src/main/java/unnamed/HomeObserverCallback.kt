package unnamed

import com.bytedance.topgo.bean.ApplicationListBean
import com.bytedance.topgo.bean.BannerListBean
import com.bytedance.topgo.bean.CertAppliedBean
import com.bytedance.topgo.bean.GuestWifiRecordBean
import com.bytedance.topgo.bean.LabInfoBean
import com.bytedance.topgo.bean.MfaTypeBean
import com.bytedance.topgo.bean.SaveOTPResultBean
import com.bytedance.topgo.fragment.HomeFragment
import com.bytedance.topgo.fragment.OTPVerifyDialogFragment
import com.sanqihuyu.corplink.R

private const val OTP_VERIFY_TAG = "otp_verify"

/**
 * The home page's view-model observers, by kind: 0 lab list, 1 app list, 2 VPN enabled flag,
 * 3 VPN status, 4 banner, 5 OTP add result, 6 guest certificate state, 7 guest card record,
 * 8 MFA types for showing a code that needs verification.
 */
class HomeObserverCallback(val fragment: HomeFragment, val kind: Int) : (Any?) -> Any? {
    @Suppress("UNCHECKED_CAST")
    override fun invoke(value: Any?): Any? {
        when (kind) {
            0 -> fragment.updateToolboxList(value as List<LabInfoBean>?)
            1 -> fragment.showAppList(value as ApplicationListBean?)
            2 -> {
                // The user flag decides the VPN card only while no VPN status is stored (-1).
                fragment.isVpnEnabledByUser = value as Boolean? ?: false
                if (fragment.vpnMode == -1) {
                    fragment.setupVpnCard(fragment.isVpnEnabledByUser)
                }
            }
            3 -> {
                val status = value as Int? ?: return Unit
                fragment.vpnMode = status
                if (status != -1) {
                    fragment.setupVpnCard(status != 1)
                }
            }
            4 -> fragment.mBinding.bannerLayout.setBannerList((value as BannerListBean?)?.items)
            5 -> {
                val result = value as SaveOTPResultBean? ?: return Unit
                when (result.code) {
                    SaveOTPResultBean.SUCCESS -> {
                        ToastUtils.showToast(R.string.otp_add_success)
                        fragment.refreshOtpLayout()
                    }
                    SaveOTPResultBean.REPEAT -> ToastUtils.showToast(R.string.otp_add_repeat)
                    SaveOTPResultBean.NOT_SUPPORT -> ToastUtils.showToast(R.string.otp_not_support)
                    SaveOTPResultBean.OVERFLOW -> ToastUtils.showToast(R.string.otp_add_overflow)
                    else -> ToastUtils.showToast(R.string.otp_add_failed)
                }
            }
            6 -> fragment.updateGuestWifiGuide(value as CertAppliedBean?)
            7 -> fragment.updateGuestCard(value as GuestWifiRecordBean?)
            8 -> {
                // Without any second factor to ask for, the codes are shown without verification.
                // Otherwise the verify dialog asks for one; once it closes the codes show if it
                // verified them.
                val bean = value as MfaTypeBean? ?: return Unit
                if (bean.types.isNullOrEmpty()) {
                    fragment.otpPreferences.kv.encode(fragment.otpPreferences.keyNeedVerify, false)
                    fragment.refreshOtpLayout()
                } else if (fragment.childFragmentManager.findFragmentByTag(OTP_VERIFY_TAG) == null) {
                    // The answer is handled once: a home page made again must not open the dialog.
                    fragment.mfaViewModel.getMfaTypeBean().value = null
                    val dialog = OTPVerifyDialogFragment(bean)
                    dialog.dismissCallback = OTPVerifyDialogFragment.ResultCallback {
                        val layout = fragment.mBinding.layoutOtp
                        layout.refreshOtpList()
                        if (!fragment.otpPreferences.kv.decodeBool(fragment.otpPreferences.keyNeedVerify, false)) {
                            layout.setShow(true)
                        }
                    }
                    dialog.show(fragment.childFragmentManager, OTP_VERIFY_TAG)
                }
            }
        }
        return Unit
    }
}
