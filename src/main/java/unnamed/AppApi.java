package unnamed;

import com.bytedance.topgo.bean.LabInfoBean;
import com.bytedance.topgo.bean.SecurityConfig;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.network.BaseResponse;

import java.util.List;

import io.reactivex.Observable;
import retrofit2.Response;
import retrofit2.http.GET;

/**
 * The app-config requests of AppConfigRepository, as RxJava 2 streams (sent when subscribed).
 * The lab list and the settings come as the whole reply (the settings' Date header sets the OTP
 * clock), the others as the body.
 */
public interface AppApi {
    @GET("/api/vpn/list")
    Observable<BaseResponse<List<VpnLocationBean.VpnDotBean>>> getVpnList();

    @GET("/api/lab")
    Observable<Response<BaseResponse<List<LabInfoBean>>>> getLab();

    @GET("/api/security/config")
    Observable<BaseResponse<List<SecurityConfig>>> getSecurityConfig();

    @GET("/api/setting")
    Observable<Response<BaseResponse<VpnSettingBean>>> getSetting();
}
