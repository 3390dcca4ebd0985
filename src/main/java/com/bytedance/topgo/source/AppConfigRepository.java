package com.bytedance.topgo.source;

import unnamed.ApiClient;
import unnamed.AppApi;
import unnamed.ArrayUtils;
import unnamed.ConfigCallback;
import unnamed.PermissionUtils;
import unnamed.SecurityConfigCallback;
import unnamed.VpnListCallback;

public final class AppConfigRepository extends ArrayUtils {
    public final AppApi api = ApiClient.instance.retrofit.create(AppApi.class);

    public final void fetchVpnList(VpnListCallback callback) {
        PermissionUtils.callApi("/api/vpn/list", new AccountRepository$2().getType(), this.api.getVpnList(), callback);
    }

    public final void fetchLab(ConfigCallback callback) {
        PermissionUtils.callApi("/api/lab", new AccountRepository$4().getType(), this.api.getLab(), callback);
    }

    public final void fetchSecurityConfig(SecurityConfigCallback callback) {
        PermissionUtils.callApi("/api/security/config", new AccountRepository$6().getType(), this.api.getSecurityConfig(), callback);
    }

    public final void fetchSetting(ConfigCallback callback) {
        PermissionUtils.callApi("/api/setting", new AccountRepository$3().getType(), this.api.getSetting(), callback);
    }
}
