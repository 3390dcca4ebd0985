/*
 * Builds a weighted numeric code field beside a get-code text button in code, with no layout file.
 * The bound type reaches the click listener at tap time, and startCountdown locks the button and
 * shows the seconds left. While a countdown runs, setGetCodeEnabled only records the wanted state,
 * which onFinish then applies; detaching cancels the timer.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sanqihuyu.corplink.R;

import unnamed.Callback;

/**
 * A verification-code field with a "get code" button that counts down 60 s after a code was sent.
 */
public class CodeInputLayout extends LinearLayout {
    private static final long COUNTDOWN_MILLIS = 60_000L;

    private final EditText codeEdit;
    private final TextView getCodeView;
    private String type;
    private CountDownTimer timer;
    private boolean getCodeEnabled = true;

    public CodeInputLayout(Context context) {
        this(context, null);
    }

    public CodeInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        codeEdit = new EditText(context);
        codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        codeEdit.setHint(R.string.code_input_hint);
        // Width 0 with weight 1 gives the field all the width the button leaves.
        addView(codeEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        getCodeView = new TextView(context);
        getCodeView.setText(R.string.code_input_get_code);
        addView(getCodeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * type is where the code goes: "mobile" or "email".
     */
    public void bindMobile(String type) {
        this.type = type;
        // Any type other than exactly "email", null included, gets the mobile hint.
        codeEdit.setHint("email".equals(type) ? R.string.code_input_hint_email : R.string.code_input_hint_mobile);
    }

    public void setGetCodeEnabled(boolean enabled) {
        getCodeEnabled = enabled;
        // While a countdown runs the button stays disabled; onFinish applies the stored flag
        // instead.
        if (timer == null) {
            getCodeView.setEnabled(enabled);
        }
    }

    /** The listener hears each tap on "get code", with the type bound by bindMobile. */
    public void setOnCodeClickListener(Callback listener) {
        // type is read at tap time, so a later bindMobile call still counts; it is null if
        // bindMobile was never called.
        getCodeView.setOnClickListener(v -> listener.onResult(type));
    }

    /** The code typed in. */
    public String getCode() {
        return codeEdit.getText().toString();
    }

    /**
     * Disables "get code" for 60 s, showing the seconds left.
     */
    public void startCountdown() {
        if (timer != null) {
            // A second call restarts the full 60 s rather than leaving two timers both writing the
            // label.
            timer.cancel();
        }
        getCodeView.setEnabled(false);
        timer = new CountDownTimer(COUNTDOWN_MILLIS, 1000L) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Integer division floors, so 59 400 ms left shows 59.
                getCodeView.setText(getContext().getString(R.string.code_input_countdown, (int) (millisUntilFinished / 1000L)));
            }

            @Override
            public void onFinish() {
                // Cleared first, so setGetCodeEnabled changes the button directly again.
                timer = null;
                getCodeView.setText(R.string.code_input_get_code);
                getCodeView.setEnabled(getCodeEnabled);
            }
        }.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Without the cancel the timer would keep ticking and writing to a detached view.
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
        super.onDetachedFromWindow();
    }
}
