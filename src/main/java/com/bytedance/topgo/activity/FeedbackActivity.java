package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.network.BaseResponse;

import kotlin.Unit;

public class FeedbackActivity extends PlaceholderActivity {
    /** The server took the feedback: the screen closes. */
    public static Object onFeedbackResponse(FeedbackActivity activity, BaseResponse<?> response) {
        activity.finish();
        return Unit.INSTANCE;
    }
}
