/*
 * Wraps an inflated binding (label, spinner, loading text) under one clickable root. startLoading
 * swaps the label for the spinner and blocks clicks, and stopLoading brings back the label and
 * clicks.
 */
package com.bytedance.topgo.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import unnamed.LoadingButtonBinding;

/**
 * A button that shows its label (android:text) or, while loading, a spinner and is not clickable.
 */
public class LoadingButton extends FrameLayout {
    public final LoadingButtonBinding binding;

    public LoadingButton(Context context) {
        this(context, null);
    }

    public LoadingButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        binding = LoadingButtonBinding.inflate(LayoutInflater.from(context), this, true);
        // Reads only android:text; when it is absent, getText gives null and the layout's own
        // label text stays.
        TypedArray a = context.obtainStyledAttributes(attrs, new int[]{android.R.attr.text});
        CharSequence label = a.getText(0);
        a.recycle();
        if (label != null) {
            binding.labelView.setText(label);
        }
    }

    public void setOnButtonClicked(View.OnClickListener listener) {
        binding.root.setOnClickListener(listener);
    }

    public void startLoading() {
        binding.labelView.setVisibility(GONE);
        binding.indicatorView.setVisibility(VISIBLE);
        binding.root.setClickable(false);
    }

    public void stopLoading() {
        binding.indicatorView.setVisibility(GONE);
        // Also hides the loading text, which startLoading leaves untouched, so a text shown
        // through the public binding is cleared as well.
        binding.loadingTextView.setVisibility(GONE);
        binding.labelView.setVisibility(VISIBLE);
        binding.root.setClickable(true);
    }
}
