package com.bytedance.topgo.viewmodel;

import android.app.Application;
import android.text.TextUtils;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.topgo.bean.AppGroupBean;
import com.bytedance.topgo.bean.ApplicationListBean;
import com.bytedance.topgo.bean.BannerListBean;
import com.bytedance.topgo.bean.FlagResultListBean;
import com.bytedance.topgo.bean.LabInfoBean;
import com.bytedance.topgo.bean.LoginResult;
import com.bytedance.topgo.bean.OTPBean;
import com.bytedance.topgo.bean.SaveOTPResultBean;
import com.bytedance.topgo.bean.TenantConfigBean;
import com.bytedance.topgo.bean.UserInfo;
import com.bytedance.topgo.bean.VpnSettingBean;
import com.bytedance.topgo.network.BaseResponse;
import com.bytedance.topgo.network.error.ActionError;
import com.bytedance.topgo.source.AppConfigRepository;
import com.bytedance.topgo.widget.HomeOtpLayout;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;

import kotlin.jvm.functions.Function0;
import retrofit2.Response;
import unnamed.AppListApi;
import unnamed.AppState;
import unnamed.BaseViewModel;
import unnamed.ConfigCallback;
import unnamed.MainApi;
import unnamed.OtpDbHelper;
import unnamed.ToastUtils;

/**
 * The home screen's data: user, settings (with the server clock), OTP seed, tenant config, feature
 * flags, labs, apps and banner from the server, plus the VPN card state (on/off, mode, node, speed
 * chart points) that MainActivity and HomeFragment share.
 */
public class HomeViewModel extends BaseViewModel {
    /** Server clock minus local clock in ms, for OTP codes. */
    public static long timeDiff;

    /** Number of points of the VPN speed chart. */
    private static final int SPEED_POINTS = 20;
    /** The lab entry that stands for device registration (device tickets). */
    private static final String DEVICE_REG_LINK = "corplink://device_apply";

    private final MutableLiveData<UserInfo> userInfo = new MutableLiveData<>();
    private final MutableLiveData<VpnSettingBean> settingInfo = new MutableLiveData<>();
    private final MutableLiveData<Response<BaseResponse<VpnSettingBean>>> settingAndOtpTime = new MutableLiveData<>();
    private final MutableLiveData<LoginResult> otpInfo = new MutableLiveData<>();
    private final MutableLiveData<TenantConfigBean> tenantConfigInfo = new MutableLiveData<>();
    private final MutableLiveData<FlagResultListBean> flagResultBean = new MutableLiveData<>();
    private final MutableLiveData<List<LabInfoBean>> labList = new MutableLiveData<>();
    private final MutableLiveData<ApplicationListBean> appList = new MutableLiveData<>();
    private final MutableLiveData<Integer> vpnStatus = new MutableLiveData<>();
    private final MutableLiveData<Boolean> vpnEnable = new MutableLiveData<>();
    private final MutableLiveData<BannerListBean> banner = new MutableLiveData<>();
    private final MutableLiveData<SaveOTPResultBean> otpAddResult = new MutableLiveData<>();
    /** The app list's groups, and the apps found by the last search. */
    private final MutableLiveData<List<AppGroupBean>> appGroups = new MutableLiveData<>();
    private final MutableLiveData<ApplicationListBean> searchResult = new MutableLiveData<>();

    /** The settings and lab list (and the stored answers the page shows while the server does not answer). */
    private final AppConfigRepository repository = new AppConfigRepository();

    public boolean vpnSplitOnly;
    public boolean hiddenFeedback;
    private int currentVpnMode;
    private String currentVpnNode;
    private boolean vpnOn;
    private boolean alreadyShowNetworkChangeTips;
    private final Queue<Float> vpnQpsQueue = new ConcurrentLinkedQueue<>();
    private LinkedList<Float> vpnSpeedList;
    private float onePointDistance;

    public HomeViewModel(Application application) {
        super(application);
    }

    private static MainApi api() {
        return MainApi.get();
    }

    public void requestUserInfo() {
        request(api().getUserInfo(), userInfo::setValue);
    }

    /** The stored list stands in only until the server's first answer. */
    public void requestLabList() {
        repository.fetchLab(new ConfigCallback<List<LabInfoBean>>() {
            @Override
            public void onAnswer(Response<BaseResponse<List<LabInfoBean>>> response, Throwable failure) {
                BaseResponse<List<LabInfoBean>> body = response != null ? response.body() : null;
                if (body != null && body.getCode() == 0) {
                    labList.setValue(body.getData());
                } else {
                    handleNetworkError(failure != null ? failure : answerError(response), null, false);
                }
            }

            @Override
            public void onStored(Response<BaseResponse<List<LabInfoBean>>> stored) {
                if (labList.getValue() == null) {
                    onAnswer(stored, null);
                }
            }
        });
    }

    public void getApps() {
        request(api().getApps(), appList::setValue);
    }

    /** The app list's "all apps": the same list as the home grid's. */
    public void getAllApp() {
        getApps();
    }

    /** The app groups; onLoaded runs once they are answered (or failed). */
    public void getAppGroups(Function0<?> onLoaded) {
        request(AppListApi.get().getAppGroups(), groups -> {
            appGroups.setValue(groups);
            onLoaded.invoke();
        }, error -> onLoaded.invoke());
    }

    /** The apps whose name contains name; the result goes to searchResult. */
    public void searchApp(String name) {
        request(AppListApi.get().searchApps(name), searchResult::setValue);
    }

    public void getOtp() {
        request(api().getOtp(), result -> {
            if (result != null) {
                otpInfo.setValue(result);
            }
        });
    }

    /** A null config is published too: it clears the stored one. */
    public void getTenantConfig() {
        request(api().getTenantConfig(), tenantConfigInfo::setValue);
    }

    public void getFeatureFlagConfig() {
        request(api().getFeatureFlags(), flagResultBean::setValue);
    }

    public void requestBanner() {
        request(api().getBanner(), banner::setValue);
    }

    public void reportClickBanner(String url) {
        request(api().reportClickBanner(Collections.singletonMap("link", url)), result -> { });
    }

    /**
     * The whole reply goes to settingAndOtpTime, whatever its code, for the HTTP Date header; a
     * failed request is only logged. The stored settings (a reply without headers) stand in only
     * while none are shown yet.
     */
    public void refreshSettingAndOTPTime() {
        repository.fetchSetting(new ConfigCallback<VpnSettingBean>() {
            @Override
            public void onAnswer(Response<BaseResponse<VpnSettingBean>> response, Throwable failure) {
                if (response != null) {
                    settingAndOtpTime.setValue(response);
                } else {
                    handleNetworkError(failure, null, false);
                }
            }

            @Override
            public void onStored(Response<BaseResponse<VpnSettingBean>> stored) {
                if (settingInfo.getValue() == null) {
                    settingAndOtpTime.setValue(stored);
                }
            }
        });
    }

    private static ActionError answerError(Response<? extends BaseResponse<?>> response) {
        BaseResponse<?> body = response.body();
        return body != null ? new ActionError(body.getCode(), body.getMessage(), body.getAction(), body.getLogoutReason())
                : new ActionError(response.code(), response.message(), null);
    }

    /** Shows the message of a reply whose code is not 0. */
    public void handleCommonMessage(BaseResponse<?> response) {
        if (response != null && response.getCode() != 0 && !TextUtils.isEmpty(response.getMessage())) {
            ToastUtils.showToast(0, response.getMessage());
        }
    }

    // --- OTP entries added by scanning ---

    /** The stored OTP accounts other than the server OTP. */
    public int getCustomOtpCount() {
        int count = 0;
        for (OTPBean bean : AppState.current().items) {
            if (!bean.isDefault()) {
                count++;
            }
        }
        return count;
    }

    /** Stores an otpauth URL with the given order; the outcome goes to otpAddResult. */
    public void saveOtpByScan(String url, int order) {
        otpAddResult.setValue(saveOtp(url, order));
    }

    /** Stores each URL in turn from the given order on; otpAddResult gets the last outcome. */
    public void saveOtpUrlListByScan(List<String> urls, int order) {
        SaveOTPResultBean result = new SaveOTPResultBean();
        for (int i = 0; i < urls.size(); i++) {
            result = saveOtp(urls.get(i), order + i);
        }
        otpAddResult.setValue(result);
    }

    /** Only time-based (totp) accounts are supported; a stored secret is a repeat. */
    private SaveOTPResultBean saveOtp(String url, int order) {
        SaveOTPResultBean result = new SaveOTPResultBean();
        OTPBean bean = HomeOtpLayout.parseOtpUrl(url);
        if (bean == null) {
            result.setCode(SaveOTPResultBean.NOT_SUPPORT);
            return result;
        }
        OtpDbHelper db = AppState.getOtpDb();
        if (db.hasSecret(bean.getSecret())) {
            result.setCode(SaveOTPResultBean.REPEAT);
            return result;
        }
        db.insert(bean.getIssuer(), bean.getEmail(), bean.getSecret(), bean.getAlgorithm(), 0, order,
                String.valueOf(bean.getDigits()), String.valueOf(bean.getPeriod()));
        return result;
    }

    // --- VPN card state ---

    /** A fresh list of chart points (all 0 when fill) and the spacing that fits them across the screen. */
    public void initVpnSpeedList(boolean fill) {
        LinkedList<Float> list = new LinkedList<>();
        if (fill) {
            for (int i = 0; i < SPEED_POINTS; i++) {
                list.add(0f);
            }
        }
        vpnSpeedList = list;
        int width = getApplication().getResources().getDisplayMetrics().widthPixels;
        onePointDistance = width / (float) (SPEED_POINTS - 1);
    }

    /** A speed as a share of its band, e.g. 32 in the band of 64 gives 0.5. */
    public static float scaleSpeed(float speed, float range) {
        return speed / range;
    }

    public boolean isLabHasDeviceReg() {
        List<LabInfoBean> labs = labList.getValue();
        if (labs == null) {
            return false;
        }
        for (LabInfoBean lab : labs) {
            if (DEVICE_REG_LINK.equals(lab.getLink())) {
                return true;
            }
        }
        return false;
    }

    public MutableLiveData<UserInfo> getUserInfo() {
        return userInfo;
    }

    public MutableLiveData<VpnSettingBean> getSettingInfo() {
        return settingInfo;
    }

    public MutableLiveData<Response<BaseResponse<VpnSettingBean>>> getSettingAndOtpTime() {
        return settingAndOtpTime;
    }

    public MutableLiveData<LoginResult> getOtpInfo() {
        return otpInfo;
    }

    public MutableLiveData<TenantConfigBean> getTenantConfigInfo() {
        return tenantConfigInfo;
    }

    public MutableLiveData<FlagResultListBean> getFlagResultBean() {
        return flagResultBean;
    }

    public MutableLiveData<List<LabInfoBean>> getLabList() {
        return labList;
    }

    public MutableLiveData<ApplicationListBean> getAppList() {
        return appList;
    }

    public MutableLiveData<Integer> getVpnStatus() {
        return vpnStatus;
    }

    public MutableLiveData<Boolean> getVpnEnable() {
        return vpnEnable;
    }

    public MutableLiveData<BannerListBean> getBanner() {
        return banner;
    }

    /** The home page's fetch of the banner as it opens (the main screen fetches it again on return). */
    public void fetchBanner() {
        requestBanner();
    }

    public MutableLiveData<List<AppGroupBean>> getAppGroups() {
        return appGroups;
    }

    public MutableLiveData<ApplicationListBean> getSearchResult() {
        return searchResult;
    }

    public MutableLiveData<SaveOTPResultBean> getOtpAddResult() {
        return otpAddResult;
    }

    public boolean isHiddenFeedback() {
        return hiddenFeedback;
    }

    public int getCurrentVpnMode() {
        return currentVpnMode;
    }

    public void setCurrentVpnMode(int currentVpnMode) {
        this.currentVpnMode = currentVpnMode;
    }

    public String getCurrentVpnNode() {
        return currentVpnNode;
    }

    public void setCurrentVpnNode(String currentVpnNode) {
        this.currentVpnNode = currentVpnNode;
    }

    public boolean isVpnOn() {
        return vpnOn;
    }

    public void setVpnOn(boolean vpnOn) {
        this.vpnOn = vpnOn;
    }

    public boolean isAlreadyShowNeworkChangeTips() {
        return alreadyShowNetworkChangeTips;
    }

    public void setAlreadyShowNeworkChangeTips(boolean shown) {
        this.alreadyShowNetworkChangeTips = shown;
    }

    public Queue<Float> getVpnQpsQueue() {
        return vpnQpsQueue;
    }

    public LinkedList<Float> getVpnSpeedList() {
        return vpnSpeedList;
    }

    public float getOnePontDistance() {
        return onePointDistance;
    }
}
