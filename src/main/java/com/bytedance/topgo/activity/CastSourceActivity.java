package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.bean.CastConfigBean;

import kotlin.Unit;

/** Casting to a meeting room's screen by its PIN. */
public class CastSourceActivity extends PlaceholderActivity {
    /** The cast configuration the SDK is initialised with. */
    public CastConfigBean castConfig;

    public static Object onCastConfig(CastSourceActivity activity, CastConfigBean config) {
        activity.castConfig = config;
        return Unit.INSTANCE;
    }
}
