package com.bytedance.topgo.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.topgo.bean.WifiCertApplyStatusBean;
import com.bytedance.topgo.bean.WifiCertRequestInfoBean;
import com.bytedance.topgo.bean.WifiSettingBean;

import java.util.HashMap;
import java.util.Map;

import kotlin.jvm.functions.Function1;

import unnamed.BaseViewModel;
import unnamed.CertRequestSp;
import unnamed.MainApi;
import unnamed.SecurityUtils;

/**
 * Employee Wi-Fi: the tenant's Wi-Fi setting and the device certificate for eap-tls networks.
 */
public class EmployeeWifiViewModel extends BaseViewModel {
    public final MutableLiveData<WifiSettingBean> wifiSetting = new MutableLiveData<>();
    /** 0: certificate issued and stored; other values: the server's apply status (2: an application is in progress). */
    public final MutableLiveData<Integer> applyCertResult = new MutableLiveData<>();
    private WifiCertRequestInfoBean csrInfo;

    public EmployeeWifiViewModel(Application application) {
        super(application);
    }

    /** Requests the setting; it arrives in wifiSetting. */
    public void getWifiSetting() {
        request(MainApi.get().getWifiSetting(), setting -> {
            if (setting != null) {
                wifiSetting.setValue(setting);
            }
        });
    }

    /** Keeps the subject fields the certificate request carries. */
    public void saveCsrInfo(WifiSettingBean.EmployeeSetting setting) {
        this.csrInfo = setting.getCsrInfo();
    }

    /** Applies for this device's certificate (force: even while one is pending) and stores the issued chain. */
    public void applyCert(boolean force) {
        Map<String, Object> body = new HashMap<>();
        body.put("device_id", SecurityUtils.getDeviceId(getApplication()));
        body.put("force", force);
        body.put("csr_info", csrInfo);
        request(MainApi.get().applyCert(body), status -> {
            if (status == null) {
                return;
            }
            if (status.getApply_status() != 0) {
                applyCertResult.setValue(status.getApply_status());
                return;
            }
            fetchCert(status);
        });
    }

    /** Asks the server whether this device's certificate is still good; the status goes to onStatus. */
    public void checkCertValid(Function1<Object, Object> onStatus) {
        request(MainApi.get().getCertStatus(SecurityUtils.getDeviceId(getApplication())), status -> {
            if (status != null) {
                onStatus.invoke(status);
            }
        });
    }

    private void fetchCert(WifiCertApplyStatusBean status) {
        request(MainApi.get().getCert(status.getCert_id()), cert -> {
            if (cert == null) {
                return;
            }
            new CertRequestSp().saveIssuedCert(cert.getCert_chain(), cert.getPkcs12(), cert.getRoot_cert());
            applyCertResult.setValue(0);
        });
    }
}
