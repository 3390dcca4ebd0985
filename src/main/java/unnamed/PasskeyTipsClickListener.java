/*
 * Routes a view's clicks to one of two static handlers on PasskeyRegisterTips2Fragment, chosen by
 * the number given at construction.
 */
package unnamed;

import android.view.View;

import com.bytedance.topgo.passkey.fragment.PasskeyRegisterTips2Fragment;

public final class PasskeyTipsClickListener implements View.OnClickListener {

    public final PasskeyRegisterTips2Fragment fragment;
    public final int type;

    public PasskeyTipsClickListener(PasskeyRegisterTips2Fragment fragment, int type) {
        this.type = type;
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        switch (type) {
            case 0:
                PasskeyRegisterTips2Fragment.onPrimaryClick(fragment, view);
                return;
            // Every value other than 0 selects the secondary handler.
            default:
                PasskeyRegisterTips2Fragment.onSecondaryClick(fragment, view);
                return;
        }
    }
}
