package com.bytedance.topgo.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;

import com.bytedance.topgo.bean.AgreementItemBean;
import com.sanqihuyu.corplink.R;

import unnamed.AgreementLinks;

import java.util.ArrayList;
import java.util.List;

import kotlin.Pair;
import unnamed.Callback;

/**
 * One checkbox per agreement; the i-th checkbox child belongs to the i-th agreement item.
 */
public class PrivacyCheckboxGroupLayout extends LinearLayout {
    private final List<AgreementItemBean> items = new ArrayList<>();

    public PrivacyCheckboxGroupLayout(Context context) {
        this(context, null);
    }

    public PrivacyCheckboxGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /**
     * Shows one checkbox per item (checked when the item is agreed); a change goes to listener as
     * Pair(index, checked), or without a listener updates the item. A null list shows none.
     */
    public void setAgreements(List<AgreementItemBean> agreements, Callback listener) {
        removeAllViews();
        items.clear();
        if (agreements == null) {
            return;
        }
        items.addAll(agreements);
        for (int i = 0; i < items.size(); i++) {
            AgreementItemBean item = items.get(i);
            int index = i;
            CheckBox checkBox = new CheckBox(getContext());
            String text = getContext().getString(R.string.login_privacy_item, item.getCopy());
            Activity activity = activity();
            // The agreement's name links to the agreement.
            checkBox.setText(activity == null ? text : AgreementLinks.link(activity, text, item.getCopy(), item.getLink()));
            checkBox.setMovementMethod(LinkMovementMethod.getInstance());
            checkBox.setChecked(item.isAgreed());
            checkBox.setOnCheckedChangeListener((button, checked) -> {
                if (listener != null) {
                    listener.onResult(new Pair<>(index, checked));
                } else {
                    item.setAgreed(checked);
                }
            });
            addView(checkBox);
        }
    }

    /**
     * Copies each checkbox's state into its agreement item.
     */
    public void syncState() {
        int index = 0;
        for (int i = 0; i < getChildCount() && index < items.size(); i++) {
            View child = getChildAt(i);
            if (child instanceof CheckBox) {
                items.get(index).setAgreed(((CheckBox) child).isChecked());
                index++;
            }
        }
    }

    private Activity activity() {
        Context context = getContext();
        while (context instanceof ContextWrapper && !(context instanceof Activity)) {
            context = ((ContextWrapper) context).getBaseContext();
        }
        return context instanceof Activity ? (Activity) context : null;
    }

    /** The item at index, or null when there is none. */
    public AgreementItemBean agreementItemAt(int index) {
        return index >= 0 && index < items.size() ? items.get(index) : null;
    }
}
