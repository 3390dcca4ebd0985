/*
 * Gives typed access to the second-factor page's title, security text, code input and next button.
 * inflate builds the layout with no parent, finds each child under its root and passes them to the
 * private constructor. getRoot returns that root, which the caller must attach.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.CodeInputLayout;
import com.bytedance.topgo.view.LoadingButton;
import com.sanqihuyu.corplink.R;

/** Binding of fragment_login_v2_mfa, shared by the email and SMS second-factor screens. */
public final class FragmentLoginV2MfaBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final TextView tlTitle;
    public final TextView tvMfaSec;
    public final CodeInputLayout mfaCodeInputLayout;
    public final LoadingButton loginBtnNext;

    private FragmentLoginV2MfaBinding(ConstraintLayout root, TextView tlTitle, TextView tvMfaSec,
                                      CodeInputLayout mfaCodeInputLayout, LoadingButton loginBtnNext) {
        this.root = root;
        this.tlTitle = tlTitle;
        this.tvMfaSec = tvMfaSec;
        this.mfaCodeInputLayout = mfaCodeInputLayout;
        this.loginBtnNext = loginBtnNext;
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }

    public static FragmentLoginV2MfaBinding inflate(LayoutInflater inflater) {
        // With a null parent, inflate returns the layout's own root, and the XML root's layout
        // params are not applied until the view is added somewhere. The cast below requires that
        // root to be a ConstraintLayout.
        View view = inflater.inflate(R.layout.fragment_login_v2_mfa, null, false);
        return new FragmentLoginV2MfaBinding((ConstraintLayout) view,
                view.findViewById(R.id.tl_title),
                view.findViewById(R.id.tv_mfa_sec),
                view.findViewById(R.id.mfa_code_input_layout),
                view.findViewById(R.id.login_btn_next));
    }
}
