package unnamed;

import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.loginv2.activity.LoginV2Activity;

import kotlin.jvm.functions.Function0;

/**
 * index picks the action. 1 and 2 build an ActivityPresenter for the activity; every other value
 * hides the loading dialog and returns UnitResult.INSTANCE.
 */
public final class LoginV2ActivityAction implements Function0<Object> {
    public final int index;
    public final LoginV2Activity activity;

    public LoginV2ActivityAction(LoginV2Activity loginV2Activity, int i) {
        this.index = i;
        this.activity = loginV2Activity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        BaseActivity baseActivity = this.activity;
        switch (this.index) {
            case 0:
                int i = LoginV2Activity.initMarker;
                baseActivity.hideLoadingDialog();
                return unit;
            case 1:
                int i2 = LoginV2Activity.initMarker;
                return new ActivityPresenter(baseActivity);
            case 2:
                int i3 = LoginV2Activity.initMarker;
                return new ActivityPresenter(baseActivity);
            case 3:
                int i4 = LoginV2Activity.initMarker;
                baseActivity.hideLoadingDialog();
                return unit;
            case 4:
                int i5 = LoginV2Activity.initMarker;
                baseActivity.hideLoadingDialog();
                return unit;
            default:
                int i6 = LoginV2Activity.initMarker;
                baseActivity.hideLoadingDialog();
                return unit;
        }
    }
}
