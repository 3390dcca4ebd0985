/*
 * Shows a login error screen. onCreate reads an error message and a numeric code from the fragment
 * arguments, onCreateView inflates the layout and binds its four required views, and onViewCreated
 * fills them in, so the code relies on that lifecycle order. A code of 3036 replaces the title
 * with the no-permission text; any other code leaves the title as inflated.
 */
package com.bytedance.topgo.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBindings;

import com.sanqihuyu.corplink.R;

import unnamed.BaseFragment;
import unnamed.ClickListener;
import unnamed.FragmentLoginErrorBinding;
import kotlin.jvm.internal.Intrinsics;

public final class LoginErrorTipsFragment extends BaseFragment {

    /**
     * Set only when onCreateView finds every required view; onViewCreated reads it.
     */
    public FragmentLoginErrorBinding mBinding;

    public String message;

    public Integer code;


    @Override
    public final void onCreate(android.os.Bundle bundle) {
        super.onCreate(bundle);
        Bundle arguments = getArguments();
        if (arguments != null) {
            // If arguments exist but have no entry, message becomes an empty string. If there are
            // no arguments at all, message and code both stay null.
            this.message = arguments.getString("message", "");
            this.code = arguments.getInt("code", 0);
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup group, Bundle bundle) {
        // Inflates with no parent and ignores the supplied inflater and container, so attaching
        // the returned root is left to the fragment machinery.
        View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_login_error, null, false);
        // Look up each required view; the id of the first missing one is reported
        int missingId = R.id.iv_tips;
        if ((ImageView) ViewBindings.findChildViewById(view, R.id.iv_tips) != null) {
            missingId = R.id.toolbar_back_btn;
            AppCompatImageView backButton = (AppCompatImageView) ViewBindings.findChildViewById(view, R.id.toolbar_back_btn);
            if (backButton != null) {
                missingId = R.id.tv_tips_desc;
                TextView descView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_tips_desc);
                if (descView != null) {
                    missingId = R.id.tv_tips_title;
                    TextView titleView = (TextView) ViewBindings.findChildViewById(view, R.id.tv_tips_title);
                    if (titleView != null) {
                        ConstraintLayout root = (ConstraintLayout) view;
                        mBinding = new FragmentLoginErrorBinding(root, backButton, descView, titleView, 0);
                        return root;
                    }
                }
            }
        }
        String resourceName = view.getResources().getResourceName(missingId);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }

    @Override
    public final void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        Integer num = code;
        // The null check covers a fragment created without arguments, where code was never
        // assigned.
        if (num != null && 3036 == num.intValue()) {
            FragmentLoginErrorBinding binding = mBinding;
            String string = getString(R.string.login_auth_nopermission);
            TextView textView = binding.tvTipsTitle;
            textView.setText(string);
        }
        mBinding.tvTipsDesc.setText(message);
        FragmentLoginErrorBinding binding = mBinding;
        // The back button's click behaviour lives in ClickListener, which is built from this
        // fragment and the value 13.
        ClickListener listener = new ClickListener(this, 13);
        binding.toolbarBackBtn.setOnClickListener(listener);
    }
}
