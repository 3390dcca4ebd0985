/*
 * Adds nothing to EditText yet: its two constructors just forward, so it can be built in code or
 * inflated from XML.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * A text field (the app's clearable input).
 */
public class ClearIconEditText extends EditText {
    public ClearIconEditText(Context context) {
        super(context);
    }

    public ClearIconEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
