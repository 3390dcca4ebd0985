package com.bytedance.topgo.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sanqihuyu.corplink.R;

/**
 * A phone-number field with its country code (default +86) in front.
 */
public class PhoneInputLayout extends LinearLayout {
    private final TextView countryCodeView;
    private final EditText phoneEdit;

    public PhoneInputLayout(Context context) {
        this(context, null);
    }

    public PhoneInputLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        countryCodeView = new TextView(context);
        countryCodeView.setText("+86");
        addView(countryCodeView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        phoneEdit = new EditText(context);
        phoneEdit.setInputType(InputType.TYPE_CLASS_PHONE);
        phoneEdit.setHint(R.string.phone_input_hint);
        addView(phoneEdit, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
    }

    public String getCountryCode() {
        return countryCodeView.getText().toString();
    }

    public void setCountryCode(String countryCode) {
        countryCodeView.setText(countryCode);
    }

    /** The number as typed, trimmed, without the country code. */
    public String getPhoneNum() {
        return phoneEdit.getText().toString().trim();
    }

    /** Country code followed by the number. */
    public String getAllPhone() {
        return getCountryCode() + getPhoneNum();
    }
}
