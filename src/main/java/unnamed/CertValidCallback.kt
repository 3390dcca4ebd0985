/*
 * Reacts to a certificate status result by logging it. For any non-zero status it shows a tip for
 * status 1 or 2, flags the fragment's certificate as invalid and sets its connect state to
 * STEP_CSR_CONFIG_NO.
 */
package unnamed

import com.bytedance.topgo.bean.WifiCertStatusBean
import com.bytedance.topgo.fragment.EmployeeWifiCertFragment
import com.sanqihuyu.corplink.R
import kotlin.jvm.internal.FunctionReferenceImpl

class CertValidCallback(fragment: Any?) : FunctionReferenceImpl(
    1,
    fragment,
    EmployeeWifiCertFragment::class.java,
    "performCertValid",
    "performCertValid(Lcom/bytedance/topgo/bean/WifiCertStatusBean;)V",
    0
), Function1<Any?, Any?> {
    override fun invoke(value: Any?): Any? {
        // A value that is not a WifiCertStatusBean throws ClassCastException here.
        invoke(value as WifiCertStatusBean)
        return Unit
    }

    fun invoke(it: WifiCertStatusBean) {
        val fragment = receiver as EmployeeWifiCertFragment
        Logger.info("EmployeeWifiCertFragment", "wifi cert is valid " + it.status)
        if (it.status != 0) {
            val status_1 = it.status
            if (status_1 == 1) {
                val text = fragment.getString(R.string.wifi_cert_expired_tips)
                fragment.mBinding.tips.setText(text)
            } else if (status_1 == 2) {
                val text_0 = fragment.getString(R.string.wifi_cert_info_wrong)
                fragment.mBinding.tips.setText(text_0)
            }
            // Statuses other than 1 or 2 skip the tip but still reach these two steps.
            fragment.isCertInvalid = true
            fragment.setConnectState(EmployeeWifiCertFragment.CertConnectState.STEP_CSR_CONFIG_NO)
        }
    }
}
