package com.bytedance.topgo.viewmodel;

import android.app.Application;

import androidx.lifecycle.MutableLiveData;

import com.bytedance.topgo.bean.MfaTypeBean;

import unnamed.BaseViewModel;
import unnamed.MainApi;

/** The second-factor types the user has for a scene (e.g. "get_otp": showing the OTP seed). */
public class MfaViewModel extends BaseViewModel {
    private final MutableLiveData<MfaTypeBean> mfaTypeBean = new MutableLiveData<>();

    public MfaViewModel(Application application) {
        super(application);
    }

    public void getMfaType(String scene) {
        request(MainApi.get().getMfaType(scene), mfaTypeBean::setValue, null, true);
    }

    public MutableLiveData<MfaTypeBean> getMfaTypeBean() {
        return mfaTypeBean;
    }
}
