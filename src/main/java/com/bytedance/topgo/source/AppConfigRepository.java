/*
 * Fetches four configuration answers (VPN list, lab info, security config, settings) through one
 * Retrofit API. Each fetch hands PermissionUtils.callApi the endpoint path, the full generic
 * answer type, the API call and the caller's callback. The lab and setting fetches also pass this
 * repository along.
 */
package com.bytedance.topgo.source;

import com.bytedance.topgo.bean.LabInfoBean;
import com.bytedance.topgo.bean.SecurityConfig;
import com.bytedance.topgo.bean.VpnLocationBean;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.network.BaseResponse;
import com.google.gson.reflect.TypeToken;

import java.util.List;

import unnamed.ApiClient;
import unnamed.AppApi;
import unnamed.ArrayUtils;
import unnamed.ConfigCallback;
import unnamed.PermissionUtils;
import unnamed.SecurityConfigCallback;
import unnamed.VpnListCallback;

public final class AppConfigRepository extends ArrayUtils {
    /**
     * Built once per repository from the shared ApiClient Retrofit instance.
     */
    public final AppApi api = ApiClient.instance.retrofit.create(AppApi.class);

    public final void fetchVpnList(VpnListCallback callback) {
        PermissionUtils.callApi("/api/vpn/list", new VpnListResponseType().getType(), this.api.getVpnList(), callback);
    }

    public final void fetchLab(ConfigCallback callback) {
        PermissionUtils.callApi(this, "/api/lab", new LabResponseType().getType(), this.api.getLab(), callback);
    }

    public final void fetchSecurityConfig(SecurityConfigCallback callback) {
        PermissionUtils.callApi("/api/security/config", new SecurityConfigResponseType().getType(), this.api.getSecurityConfig(), callback);
    }

    public final void fetchSetting(ConfigCallback callback) {
        PermissionUtils.callApi(this, "/api/setting", new SettingResponseType().getType(), this.api.getSetting(), callback);
    }
}

/* The answer types of the fetches above, as stored (Gson type tokens). */

final class VpnListResponseType extends TypeToken<BaseResponse<List<VpnLocationBean.VpnDotBean>>> {
}

/**
 * Subclassing TypeToken keeps the full parameterized type, which Java erasure would otherwise
 * drop, so Gson can build nested list elements as the right class.
 */
final class SettingResponseType extends TypeToken<BaseResponse<VpnSettingBean>> {
}

final class LabResponseType extends TypeToken<BaseResponse<List<LabInfoBean>>> {
}

/**
 * Security config arrives as a list, unlike the single settings object.
 */
final class SecurityConfigResponseType extends TypeToken<BaseResponse<List<SecurityConfig>>> {
}
