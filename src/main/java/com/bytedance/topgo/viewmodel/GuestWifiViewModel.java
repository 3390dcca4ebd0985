package com.bytedance.topgo.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.topgo.bean.CertAppliedBean;
import com.bytedance.topgo.bean.GuestWifiRecordBean;
import com.bytedance.topgo.bean.GuestWifiRecordListBean;
import com.bytedance.topgo.bean.WifiScanResultBean;
import com.bytedance.topgo.bean.WifiSettingBean;
import com.bytedance.topgo.network.BaseResponse;

import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import unnamed.BaseViewModel;
import unnamed.MainApi;

/**
 * Guest Wi-Fi: a scanned guest token (verify, then authorise the guest with one of its accounts),
 * the guest card's record and whether the user already has a guest certificate.
 */
public class GuestWifiViewModel extends BaseViewModel {
    private final MutableLiveData<WifiScanResultBean> tokenVerifyResult = new MutableLiveData<>();
    private final MutableLiveData<WifiSettingBean> wifiSetting = new MutableLiveData<>();
    private final MutableLiveData<BaseResponse<?>> authResponse = new MutableLiveData<>();
    private final MutableLiveData<CertAppliedBean> hasAppliedCert = new MutableLiveData<>();
    private final MutableLiveData<GuestWifiRecordBean> mApplyResult = new MutableLiveData<>();
    private final MutableLiveData<GuestWifiRecordListBean> guestRecords = new MutableLiveData<>();
    private WifiScanResultBean.WifiAccount selectedGuestAccount;
    private String token;
    private boolean guestCardShowAll;

    public GuestWifiViewModel(Application application) {
        super(application);
    }

    /** The reply names the account to use (account_id) or the accounts to choose from. */
    public void verifyToken(String token) {
        this.token = token;
        request(MainApi.get().verifyGuestToken(java.util.Collections.singletonMap("token", token)), result -> {
            if (result == null) {
                return;
            }
            selectedGuestAccount = null;
            if (result.getAccountId() != null && result.getAccounts() != null) {
                for (WifiScanResultBean.WifiAccount account : result.getAccounts()) {
                    if (result.getAccountId().equals(account.getId())) {
                        selectedGuestAccount = account;
                    }
                }
            }
            tokenVerifyResult.setValue(result);
        }, null, true);
    }

    /** Authorises the guest of token with account (or the one picked before); the reply, whatever its code, goes to authResponse. */
    public void authToken(String token, WifiScanResultBean.WifiAccount account) {
        WifiScanResultBean.WifiAccount chosen = account != null ? account : selectedGuestAccount;
        Map<String, Object> body = new HashMap<>();
        body.put("token", token);
        body.put("account_id", chosen == null ? null : chosen.getId());
        MainApi.get().authGuestToken(body).enqueue(new Callback<BaseResponse<Object>>() {
            @Override
            public void onResponse(Call<BaseResponse<Object>> call, Response<BaseResponse<Object>> response) {
                if (response.body() != null) {
                    authResponse.postValue(response.body());
                } else {
                    handleNetworkError(new IllegalStateException("HTTP " + response.code()), null, true);
                }
            }

            @Override
            public void onFailure(Call<BaseResponse<Object>> call, Throwable t) {
                handleNetworkError(t, null, true);
            }
        });
    }

    public void requestHasAppliedCert() {
        request(MainApi.get().getHasAppliedCert(), hasAppliedCert::setValue);
    }

    /** Applies for a guest account (type 2: the user's own guest card); the record goes to mApplyResult. */
    public void applyGuestWifi(String mobile, Integer reason, Integer period, int type) {
        applyGuestWifi(mobile, reason, period, type, null);
    }

    /**
     * Applies for a guest account; a visitor's (type 1) valid from time (seconds; null: now) for
     * period hours (null: the tenant's default). The record goes to mApplyResult.
     */
    public void applyGuestWifi(String mobile, Integer reason, Integer period, int type, Long time) {
        Map<String, Object> body = new HashMap<>();
        body.put("mobile", mobile);
        body.put("reason", reason);
        body.put("period", period);
        body.put("type", type);
        body.put("time", time);
        // A refused visitor application is told to the user.
        request(MainApi.get().applyGuestWifi(body), mApplyResult::setValue, null, type == 1);
    }

    /** The accounts applied for visitors; they go to guestRecords. */
    public void requestGuestRecords() {
        request(MainApi.get().getGuestRecords(), guestRecords::setValue);
    }

    public MutableLiveData<GuestWifiRecordListBean> getGuestRecords() {
        return guestRecords;
    }

    public MutableLiveData<WifiScanResultBean> getTokenVerifyResult() {
        return tokenVerifyResult;
    }

    public MutableLiveData<WifiSettingBean> getWifiSetting() {
        return wifiSetting;
    }

    public MutableLiveData<BaseResponse<?>> getAuthResponse() {
        return authResponse;
    }

    public MutableLiveData<CertAppliedBean> getHasAppliedCert() {
        return hasAppliedCert;
    }

    public MutableLiveData<GuestWifiRecordBean> getMApplyResult() {
        return mApplyResult;
    }

    public WifiScanResultBean.WifiAccount getSelectedGuestAccount() {
        return selectedGuestAccount;
    }

    public void setSelectedGuestAccount(WifiScanResultBean.WifiAccount account) {
        this.selectedGuestAccount = account;
    }

    public String getToken() {
        return token;
    }

    public boolean isGuestCardShowAll() {
        return guestCardShowAll;
    }

    public void setGuestCardShowAll(boolean showAll) {
        this.guestCardShowAll = showAll;
    }
}
