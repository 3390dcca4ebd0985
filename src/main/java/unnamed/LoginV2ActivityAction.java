/*
 * Adapts a login activity to a Kotlin no-argument function whose branch is fixed by index at
 * construction, so one class can stand in for several callbacks.
 */
package unnamed;

import com.bytedance.topgo.base.BaseActivity;
import com.bytedance.topgo.loginv2.activity.LoginV2Activity;

import kotlin.jvm.functions.Function0;

/**
 * index picks the action. 1 and 2 build an ActivityViewModelFactory for the activity; every other value
 * hides the loading dialog and returns UnitResult.INSTANCE.
 */
public final class LoginV2ActivityAction implements Function0<Object> {
    public final int index;
    public final LoginV2Activity activity;

    public LoginV2ActivityAction(LoginV2Activity loginV2Activity, int index) {
        this.index = index;
        this.activity = loginV2Activity;
    }

    @Override
    public final Object invoke() {
        kotlin.Unit unit = kotlin.Unit.INSTANCE;
        BaseActivity baseActivity = this.activity;
        switch (this.index) {
            case 0:
                baseActivity.hideLoadingDialog();
                return unit;
            case 1:
                // A new factory is built on every call; nothing is cached here.
                return new ActivityViewModelFactory(baseActivity);
            case 2:
                return new ActivityViewModelFactory(baseActivity);
            case 3:
                baseActivity.hideLoadingDialog();
                return unit;
            case 4:
                baseActivity.hideLoadingDialog();
                return unit;
            // Cases 0, 3, 4 and default behave the same, so any index other than 1 or 2, including
            // a negative one, hides the dialog.
            default:
                baseActivity.hideLoadingDialog();
                return unit;
        }
    }
}
