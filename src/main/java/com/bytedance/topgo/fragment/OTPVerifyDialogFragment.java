/*
 * Shows a dialog that asks for a one-time code sent by SMS or email and checks it through an
 * MfaViewModel scoped to the hosting activity. After onCreateView builds the binding,
 * onViewCreated picks the primary delivery type and an alternative type from the MfaTypeBean and
 * fills in the contact hints. It then calls updateViews, which sets the title, negative-button and
 * hint texts and ends by starting the resend countdown, so opening the dialog may already request
 * a code. The fragment observes the view model's send and verify results, and submitCode sends the
 * typed code for checking. The countdown timer is shared state: startCountdown replaces it and
 * onDismiss cancels it.
 */
package com.bytedance.topgo.fragment;

import kotlin.jvm.internal.Intrinsics;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentViewModelLazyKt;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.bean.MfaTypeBean;
import com.bytedance.topgo.fragment.ActivityViewModelStoreSupplier;
import com.bytedance.topgo.fragment.ActivityViewModelFactorySupplier;
import com.bytedance.topgo.viewmodel.MfaViewModel;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;
import java.util.Iterator;

import kotlin.Lazy;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.internal.Reflection;
import unnamed.CountDownTimerImpl;
import unnamed.FragmentTask;
import unnamed.OtpCallback;
import unnamed.OtpClickListener;
import unnamed.TextWatcherAdapter;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;
import unnamed.UpdateHandler;

public final class OTPVerifyDialogFragment extends DialogFragment {
    /**
     * Supplies the primary type, the list of offered types and the contact hints that
     * onViewCreated reads.
     */
    public final MfaTypeBean mfaType;
    /**
     * Assigned in onCreateView; every later method re-reads it and throws an
     * uninitialized-property error if the view was never created.
     */
    public DialogVpnSettingBinding binding;
    /**
     * Holds at most one timer, because startCountdown cancels the old one before replacing it and
     * onDismiss cancels it.
     */
    public CountDownTimerImpl countDownTimer;
    /**
     * Minimum gap between two sends for the same type: 60000 ms, which is 60 seconds.
     */
    public final long resendIntervalMillis;

    /**
     * "mobile" and "email" choose the texts and which last-sent time startCountdown uses; any
     * other value gives an empty title and the default hint.
     */
    public String currentType;
    /**
     * Holds the other allowed type found in the bean's list and labels the negative button; it
     * keeps its earlier value when the list offers no other type.
     */
    public String secondaryType;

    /**
     * Keeps only the "mobile" and "email" entries of the bean's list, in list order, and is left
     * unchanged when the bean has no list.
     */
    public ArrayList availableTypes;
    /**
     * Filled from the bean in onViewCreated only when still null or empty, so a value set on this
     * field before then takes precedence; emailHint follows the same rule.
     */
    public String mobileHint;
    public String emailHint;
    public ResultCallback resultCallback;

    public OTPVerifyDialogFragment(MfaTypeBean mfaTypeBean) {
        Intrinsics.checkNotNullParameter(mfaTypeBean, "mfaType");
        this.mfaType = mfaTypeBean;
        // Both the store and the factory come from the hosting activity, so this is the same
        // MfaViewModel instance the activity and its other fragments get, not one owned by the
        // dialog.
        this.viewModel = FragmentViewModelLazyKt.createViewModelLazy(this,
                Reflection.getOrCreateKotlinClass(MfaViewModel.class),
                new ActivityViewModelStoreSupplier(this), () -> requireActivity().getDefaultViewModelCreationExtras(),
                new ActivityViewModelFactorySupplier(this));
        this.resendIntervalMillis = 60000L;
    }
    /**
     * Called with true from onDismiss each time the dialog closes.
     */
    public ResultCallback dismissCallback;
    /**
     * Resolved lazily on the first getValue, which happens in onViewCreated, so requireActivity is
     * not called while the fragment is still being constructed and unattached.
     */
    public final Lazy viewModel;
    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // setStyle has to run before the dialog is created, and DialogFragment creates it only
        // after onCreate.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.custom_dialog);
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup viewGroup, Bundle bundle) {
        Intrinsics.checkNotNullParameter(inflater, "inflater");
        Dialog dialog = getDialog();
        if (dialog != null) {
            // Window features have to be requested before
            // the dialog sets its content, which happens after this method returns.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        }
        // attachToRoot is false because the fragment attaches the returned root itself.
        View view = inflater.inflate(R.layout.dialog_otp_verify, viewGroup, false);
        // Each required child is looked up in turn; the id of the first missing one is reported
        int id = R.id.btn_devide;
        View btnDevide = ViewBindings.findChildViewById(view, R.id.btn_devide);
        if (btnDevide != null) {
            id = R.id.btn_negative;
            Button btnNegative = (Button) ViewBindings.findChildViewById(view, R.id.btn_negative);
            if (btnNegative != null) {
                id = R.id.btn_positive;
                Button btnPositive = (Button) ViewBindings.findChildViewById(view, R.id.btn_positive);
                if (btnPositive != null) {
                    id = R.id.et_code;
                    EditText etCode = (EditText) ViewBindings.findChildViewById(view, R.id.et_code);
                    if (etCode != null) {
                        id = R.id.iv_close;
                        ImageView ivClose = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_close);
                        if (ivClose != null) {
                            id = androidx.media.R.id.line1;
                            View line = ViewBindings.findChildViewById(view, androidx.media.R.id.line1);
                            if (line != null) {
                                id = R.id.tv_desp;
                                TextView tvDesp = (TextView) ViewBindings.findChildViewById(view, R.id.tv_desp);
                                if (tvDesp != null) {
                                    id = R.id.tv_timer;
                                    TextView tvTimer = (TextView) ViewBindings.findChildViewById(view, R.id.tv_timer);
                                    if (tvTimer != null) {
                                        id = R.id.tv_title;
                                        TextView tvTitle = (TextView) ViewBindings.findChildViewById(view, R.id.tv_title);
                                        if (tvTitle != null) {
                                            // The layout's root is cast to ConstraintLayout; any
                                            // other root type would throw ClassCastException here.
                                            ConstraintLayout root = (ConstraintLayout) view;
                                            this.binding = new DialogVpnSettingBinding(root, btnDevide, btnNegative,
                                                    btnPositive, etCode, ivClose, line, tvDesp, tvTimer, tvTitle);
                                            Intrinsics.checkNotNullExpressionValue(root, "getRoot(...)");
                                            return root;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        // Reached only when a lookup returned null; id then holds that view's id, and
        // getResourceName gives its full package:type/name form for the message.
        String resourceName = view.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(resourceName));
    }
    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        if (dialog != null) {
            // The metrics stay all zero when there is no activity, window manager or display, and
            // the window width computed below is then zero.
            DisplayMetrics displayMetrics = new DisplayMetrics();
            Activity activity = getActivity();
            if (activity != null) {
                WindowManager windowManager = activity.getWindowManager();
                if (windowManager != null) {
                    Display defaultDisplay = windowManager.getDefaultDisplay();
                    if (defaultDisplay != null) {
                        defaultDisplay.getMetrics(displayMetrics);
                    }
                }
            }
            // Example: on a screen 1080 pixels wide the window gets (int) (1080 × 0.85) = 918
            // pixels.
            Window window = dialog.getWindow();
            if (window != null) {
                // 85% of the screen width, height wraps the content
                window.setLayout((int) (displayMetrics.widthPixels * 0.85d), ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Posts a task built with this fragment to run 500 ms later, and does so on every resume,
        // not once per dialog.
        ThreadUtils.postDelayed(new FragmentTask(this, 16), 500L);
    }

    @Override
    public void onViewCreated(View view, Bundle bundle) {
        Intrinsics.checkNotNullParameter(view, "view");
        super.onViewCreated(view, bundle);
        ((MfaViewModel) this.viewModel.getValue()).getVerifyMfaCodeResult().observe(
                this, new UpdateHandler(1, new OtpCallback(this, 0)));
        ((MfaViewModel) this.viewModel.getValue()).getMfaSendResult().observe(
                this, new UpdateHandler(1, new OtpCallback(this, 1)));
        // The bean's own type becomes the primary type even when its list does not contain it.
        currentType = mfaType.type;
        ArrayList types = mfaType.types;
        if (types != null) {
            availableTypes = new ArrayList();
            Iterator it = types.iterator();
            Intrinsics.checkNotNullExpressionValue(it, "iterator(...)");
            while (it.hasNext()) {
                String type = (String) it.next();
                // Example: with primary "mobile" and list ["email", "mobile", "other"],
                // availableTypes becomes [email, mobile] and secondaryType becomes email; with a
                // primary outside these two values, the last allowed entry wins.
                if ("mobile".equals(type) || "email".equals(type)) {
                    ArrayList<String> typeList = availableTypes;
                    if (typeList != null) {
                        typeList.add(type);
                    }
                    if (!Intrinsics.areEqual(type, mfaType.type)) {
                        secondaryType = type;
                    }
                }
            }
        }
        if (mobileHint == null || mobileHint.length() == 0) {
            mobileHint = mfaType.mobile;
        }
        if (emailHint == null || emailHint.length() == 0) {
            emailHint = mfaType.email;
        }
        // Runs before any listener is attached; because it ends in startCountdown, showing the
        // dialog can already send a code.
        updateViews();
        // Each block below re-reads the field and fails in the same way if onCreateView never
        // assigned it.
        DialogVpnSettingBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The four click listeners differ only in the number passed along with the fragment, and
        // OtpClickListener decides which action each number triggers.
        OtpClickListener negativeClickListener = new OtpClickListener(this, 0);
        binding.btnNegative.setOnClickListener(negativeClickListener);

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        OtpClickListener timerClickListener = new OtpClickListener(this, 1);
        binding.tvTimer.setOnClickListener(timerClickListener);

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        OtpClickListener closeClickListener = new OtpClickListener(this, 2);
        binding.ivClose.setOnClickListener(closeClickListener);

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        OtpClickListener positiveClickListener = new OtpClickListener(this, 3);
        binding.btnPositive.setOnClickListener(positiveClickListener);

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.etCode.addTextChangedListener(new TextWatcherAdapter(this, 7));
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        Intrinsics.checkNotNullParameter(dialogInterface, "dialog");
        super.onDismiss(dialogInterface);
        // Cancelling here keeps the timer from ticking on after the dialog is gone.
        if (this.countDownTimer != null) {
            this.countDownTimer.cancel();
        }
        ResultCallback resultCallback = this.dismissCallback;
        if (resultCallback != null) {
            resultCallback.accept(true);
        }
    }
    public final void startCountdown() {
        // For a type other than mobile or email nothing is subtracted, so the value stays the raw
        // clock time, far above the interval, and the send branch runs.
        long currentTimeMillis = System.currentTimeMillis();
        // Time elapsed since a code was last sent for the current type
        if ("mobile".equals(this.currentType)) {
            currentTimeMillis -= TopGoApplication.lastMobileCodeTime;
        } else if ("email".equals(this.currentType)) {
            currentTimeMillis -= TopGoApplication.lastEmailCodeTime;
        }
        // The previous timer is cancelled first so that only one timer drives tvTimer.
        CountDownTimer countDownTimer = this.countDownTimer;
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        // Example: an SMS sent 20 s ago gives 20000 ≤ 60000, so a 40000 ms timer continues the
        // wait and nothing is sent. One sent 90 s ago gives 90000, so a new code is requested and
        // a full 60000 ms timer starts. At exactly 60000 a zero-length timer starts and nothing is
        // sent.
        if (currentTimeMillis <= this.resendIntervalMillis) {
            long remainingMillis = this.resendIntervalMillis - currentTimeMillis;
            DialogVpnSettingBinding binding = this.binding;
            if (binding == null) {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
            this.countDownTimer = new CountDownTimerImpl(binding.tvTimer, remainingMillis, 1);
        } else {
            // A null type skips the request but still starts the full countdown.
            if (this.currentType != null) {
                ((MfaViewModel) this.viewModel.getValue()).sendMfaCode("get_otp", this.currentType);
            }
            DialogVpnSettingBinding binding = this.binding;
            if (binding != null) {
                this.countDownTimer = new CountDownTimerImpl(binding.tvTimer, this.resendIntervalMillis, 1);
            } else {
                Intrinsics.throwUninitializedPropertyAccessException("binding");
                throw null;
            }
        }
        CountDownTimer runningTimer = this.countDownTimer;
        if (runningTimer != null) {
            runningTimer.start();
        }
        // The timer text stays disabled while the countdown runs; nothing in this method enables
        // it again.
        DialogVpnSettingBinding binding2 = this.binding;
        if (binding2 != null) {
            binding2.tvTimer.setEnabled(false);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
    }
    public final void submitCode() {
        DialogVpnSettingBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        String code = binding.etCode.getText().toString();
        // An empty code only shows a hint toast and returns, leaving the positive button enabled.
        if (TextUtils.isEmpty(code)) {
            ToastUtils.showToast(0, getString(R.string.login_mfa_input_hint));
            return;
        }
        // Disabling the button before the request stops repeated taps from sending the same code
        // again; this method never re-enables it.
        DialogVpnSettingBinding binding2 = this.binding;
        if (binding2 != null) {
            binding2.btnPositive.setEnabled(false);
        } else {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        // The check is sent only when a type is known, and the OtpCallback built with 2 is passed
        // to the view model for its outcome.
        if (this.currentType != null) {
            ((MfaViewModel) this.viewModel.getValue()).checkVerifyCode("get_otp", code, this.currentType, new OtpCallback(this, 2));
        }
    }
    /**
     * Fills the title, the negative button label and the
     * description from the current types. It then restarts the countdown, so each call may send a
     * new code once the interval has passed.
     */
    public final void updateViews() {
        String title;
        String negativeLabel;
        String message;

        // 判断标题
        String type = this.currentType;
        // Any type other than mobile or email leaves the title empty.
        if (Intrinsics.areEqual(type, "mobile")) {
            title = TopGoApplication.instance.getString(R.string.otp_mfa_title_sms);
        } else if (Intrinsics.areEqual(type, "email")) {
            title = TopGoApplication.instance.getString(R.string.otp_mfa_title_email);
        } else {
            title = "";
        }
        Intrinsics.checkNotNull(title);

        // 判断备份方式标题
        String secondaryType = this.secondaryType;
        // Names the alternative channel; with no secondary type the generic negative label is used
        // instead.
        if (Intrinsics.areEqual(secondaryType, "mobile")) {
            negativeLabel = TopGoApplication.instance.getString(R.string.account_mfa_sms);
        } else if (Intrinsics.areEqual(secondaryType, "email")) {
            negativeLabel = TopGoApplication.instance.getString(R.string.account_mfa_email);
        } else {
            negativeLabel = getString(R.string.alert_negative_btn);
        }
        Intrinsics.checkNotNull(negativeLabel);

        // 判断提示文本
        String currentType = this.currentType;
        // Example: type "email" with a non-empty emailHint formats otp_mfa_msg with that hint,
        // while an empty hint or any other type falls back to otp_mfa_msg_default.
        if (Intrinsics.areEqual(currentType, "mobile")) {
            String mobileHint = this.mobileHint;
            if (mobileHint == null || mobileHint.length() == 0) {
                message = getString(R.string.otp_mfa_msg_default);
            } else {
                message = getString(R.string.otp_mfa_msg, this.mobileHint);
            }
        } else if (Intrinsics.areEqual(currentType, "email")) {
            String emailHint = this.emailHint;
            if (emailHint == null || emailHint.length() == 0) {
                message = getString(R.string.otp_mfa_msg_default);
            } else {
                message = getString(R.string.otp_mfa_msg, this.emailHint);
            }
        } else {
            message = getString(R.string.otp_mfa_msg_default);
        }
        Intrinsics.checkNotNull(message);

        // 更新视图
        DialogVpnSettingBinding binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.tvTitle.setText(title);

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.btnNegative.setText(negativeLabel);

        binding = this.binding;
        if (binding == null) {
            Intrinsics.throwUninitializedPropertyAccessException("binding");
            throw null;
        }
        binding.tvDesp.setText(message);

        // 启动倒计时
        startCountdown();
    }

    /** Told when the dialog closes; the value is always true (see onDismiss). */
    public interface ResultCallback {
        void accept(boolean dismissed);
    }

    /** Binding of dialog_otp_verify: the views the dialog reads. */
    public static final class DialogVpnSettingBinding implements androidx.viewbinding.ViewBinding {
        public final ConstraintLayout root;
        public final View btnDevide;
        public final Button btnNegative;
        public final Button btnPositive;
        public final EditText etCode;
        public final ImageView ivClose;
        public final View line;
        public final TextView tvDesp;
        public final TextView tvTimer;
        public final TextView tvTitle;

        /**
         * Only stores references and checks nothing, so callers must pass views they have already
         * found non-null.
         */
        public DialogVpnSettingBinding(ConstraintLayout root, View btnDevide, Button btnNegative, Button btnPositive,
                                        EditText etCode, ImageView ivClose, View line, TextView tvDesp, TextView tvTimer,
                                        TextView tvTitle) {
            this.root = root;
            this.btnDevide = btnDevide;
            this.btnNegative = btnNegative;
            this.btnPositive = btnPositive;
            this.etCode = etCode;
            this.ivClose = ivClose;
            this.line = line;
            this.tvDesp = tvDesp;
            this.tvTimer = tvTimer;
            this.tvTitle = tvTitle;
        }

        @Override
        public ConstraintLayout getRoot() {
            return root;
        }
    }
}

/** The view model store of the dialog's activityViewModels: the activity's. */
final class ActivityViewModelStoreSupplier implements Function0<androidx.lifecycle.ViewModelStore> {
    private final androidx.fragment.app.Fragment fragment;

    ActivityViewModelStoreSupplier(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public androidx.lifecycle.ViewModelStore invoke() {
        // requireActivity throws IllegalStateException when the fragment is not attached, so this
        // may be invoked only after attachment, as the lazy view model does.
        return fragment.requireActivity().getViewModelStore();
    }
}

/** The view model factory of the dialog's activityViewModels: the activity's default one. */
final class ActivityViewModelFactorySupplier implements Function0<androidx.lifecycle.ViewModelProvider.Factory> {
    private final androidx.fragment.app.Fragment fragment;

    ActivityViewModelFactorySupplier(androidx.fragment.app.Fragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public androidx.lifecycle.ViewModelProvider.Factory invoke() {
        return fragment.requireActivity().getDefaultViewModelProviderFactory();
    }
}
