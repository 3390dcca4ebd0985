package com.bytedance.topgo.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A spinning indicator that callers show after a delay (delayedShow) and hide (delayedHide).
 */
public class LoadingIndicatorView extends ProgressBar {
    /** When the indicator was shown, -1 when it is not. */
    public long startTime = -1L;
    /** Set once hiding was asked for; a pending delayed show then does nothing. */
    public boolean dismissed;
    /** Set while delayedShow is posted. */
    public boolean postedShow;

    public final Runnable delayedShow = () -> {
        postedShow = false;
        if (!dismissed) {
            startTime = System.currentTimeMillis();
            setVisibility(VISIBLE);
        }
    };

    public final Runnable delayedHide = () -> {
        startTime = -1L;
        setVisibility(GONE);
    };

    public LoadingIndicatorView(Context context) {
        super(context);
    }

    public LoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
