package com.bytedance.topgo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import com.sanqihuyu.corplink.R;

/**
 * A field of a new password (its hint from android:hint) whose background tells a refused entry
 * (bg_set_password_wrong) from a normal one.
 */
public class SetPasswordInputLayout extends FrameLayout {
    private final PasswordEditText editText;

    public SetPasswordInputLayout(Context context) {
        this(context, null);
    }

    public SetPasswordInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        editText = new PasswordEditText(context);
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.hint});
        editText.setHint(a.getText(0));
        a.recycle();
        addView(editText, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        setPwdBackground(R.drawable.bg_set_password_normal);
    }

    /** The password typed in. */
    public String getText() {
        return editText.getText().toString();
    }

    public void setPwdBackground(int resId) {
        setBackgroundResource(resId);
    }
}
