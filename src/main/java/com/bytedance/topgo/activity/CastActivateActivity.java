package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.bean.CastRoomBean;

import kotlin.Unit;
import unnamed.ToastUtils;

public class CastActivateActivity extends PlaceholderActivity {
    /** The loaded meeting room names the screen. */
    public static void onCastRoomLoaded(CastActivateActivity activity, CastRoomBean room) {
        activity.setTitle(room.getFullNameStrForShow());
    }

    /** A failed activation shows its message. */
    public static Object onActivateError(CastActivateActivity activity, Throwable error) {
        ToastUtils.showToast(0, error.getMessage());
        return Unit.INSTANCE;
    }
}
