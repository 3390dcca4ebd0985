/*
 * Keeps its own copy of the checked-change listener, so setCheckedNoEvent can detach it, change
 * the state and reattach it without a callback.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * An on/off switch whose state can also be set without notifying its listener.
 */
public class SwitchButton extends Switch {
    private OnCheckedChangeListener listener;

    public SwitchButton(Context context) {
        super(context);
    }

    public SwitchButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        this.listener = listener;
        super.setOnCheckedChangeListener(listener);
    }

    public void setCheckedNoEvent(boolean checked) {
        super.setOnCheckedChangeListener(null);
        // setChecked would notify a listener here; with it detached just above, only the state and
        // look change.
        setChecked(checked);
        super.setOnCheckedChangeListener(listener);
    }
}
