package com.bytedance.topgo.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.topgo.bean.MfaTypeBean;

import java.util.HashMap;
import java.util.Map;

import unnamed.BaseViewModel;
import unnamed.MainApi;
import unnamed.OtpCallback;

/**
 * The second factors of a scene (e.g. "get_otp": showing the OTP codes): the types the user has,
 * sending a code of one type and checking it.
 */
public class MfaViewModel extends BaseViewModel {
    private final MutableLiveData<MfaTypeBean> mfaTypeBean = new MutableLiveData<>();
    /** true once a code was sent, false when the send failed; null after it was handled. */
    private final MutableLiveData<Boolean> mfaSendResult = new MutableLiveData<>();
    /** true once a code was accepted; null after it was handled. */
    private final MutableLiveData<Boolean> verifyMfaCodeResult = new MutableLiveData<>();

    public MfaViewModel(Application application) {
        super(application);
    }

    public void getMfaType(String scene) {
        request(MainApi.get().getMfaType(scene), mfaTypeBean::setValue, null, true);
    }

    /** Sends a code of the type ("mobile" or "email"); a failure shows the server's message. */
    public void sendMfaCode(String scene, String type) {
        Map<String, String> body = new HashMap<>();
        body.put("scene", scene);
        body.put("type", type);
        request(MainApi.get().sendMfaCode(body), result -> mfaSendResult.setValue(true),
                error -> mfaSendResult.setValue(false), true);
    }

    /** Checks a typed code; a refusal shows the server's message and goes to onError. */
    public void checkVerifyCode(String scene, String code, String type, OtpCallback onError) {
        Map<String, String> body = new HashMap<>();
        body.put("scene", scene);
        body.put("type", type);
        body.put("code", code);
        request(MainApi.get().verifyMfaCode(body), result -> verifyMfaCodeResult.setValue(true), onError::invoke, true);
    }

    public MutableLiveData<MfaTypeBean> getMfaTypeBean() {
        return mfaTypeBean;
    }

    public MutableLiveData<Boolean> getMfaSendResult() {
        return mfaSendResult;
    }

    public MutableLiveData<Boolean> getVerifyMfaCodeResult() {
        return verifyMfaCodeResult;
    }
}
