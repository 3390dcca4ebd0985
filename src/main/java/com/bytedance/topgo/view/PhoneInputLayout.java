package com.bytedance.topgo.view;

import android.content.Context;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.sanqihuyu.corplink.R;

import unnamed.ValueConsumer;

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

    /** The listener hears each tap on the country code (to pick another). */
    public void setOnCountryCodeClickListener(View.OnClickListener listener) {
        countryCodeView.setOnClickListener(listener);
    }

    /** The listener hears the number (without the country code) after each change. */
    public void setOnPhoneChangedListener(ValueConsumer<String> listener) {
        phoneEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                listener.accept(getPhoneNum());
            }
        });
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
