/*
 * A bound function reference that delivers a settings response to a SafeModeActivity. When the
 * response has a body, its VpnSettingBean is set on the activity's home view model and logged as
 * JSON. The bean's update part, if present, is saved as JSON under "upgrade_info" in the MMKV
 * store.
 */
package unnamed

import com.bytedance.topgo.TopGoApplication
import com.bytedance.topgo.bean.VpnSettingBean
import com.bytedance.topgo.network.BaseResponse
import com.bytedance.topgo.safemode.SafeModeActivity
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.FunctionReferenceImpl
import retrofit2.Response

class OnRefreshSettingAndOtpTimeRef(boundReceiver: Any?) : FunctionReferenceImpl(1, boundReceiver, SafeModeActivity::class.java, "onRefreshSettingAndOtpTime", "onRefreshSettingAndOtpTime(Lretrofit2/Response;)V", 0), (Any?) -> Any? {

    override fun invoke(p1: Any?): Any {
        // The generic entry point casts its argument to the response type and always returns Unit.
        invoke(p1 as Response<BaseResponse<VpnSettingBean>>?)
        return Unit
    }

    fun invoke(response: Response<BaseResponse<VpnSettingBean>>?) {
        // receiver is the object bound in the constructor, and it must be a SafeModeActivity.
        val safeModeActivity = receiver as SafeModeActivity
        // --- 正常状况 ---
        if ((response != null) && (response.body() != null)) {
            val vpnSettingBean = response.body()!!.data
            val homeViewModel = safeModeActivity.homeViewModel
            homeViewModel?.getSettingInfo()?.value = vpnSettingBean
            Logger.info(
                safeModeActivity.TAG,
                "performSettingInfo=" + TopGoApplication.getGson().toJson(vpnSettingBean)
            )
            // A null bean or a null update leaves the stored upgrade info unchanged.
            if ((vpnSettingBean == null) || (vpnSettingBean.update == null)) return
            (PreferenceStore.getInstance().mmkv as MMKV).putString("upgrade_info", TopGoApplication.getGson().toJson(vpnSettingBean.update)).commit()
        }
    }
}
