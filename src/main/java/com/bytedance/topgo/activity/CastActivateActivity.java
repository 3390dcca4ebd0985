package com.bytedance.topgo.activity;

import com.bytedance.topgo.base.PlaceholderActivity;
import com.bytedance.topgo.bean.CastRoomBean;

public class CastActivateActivity extends PlaceholderActivity {
    /** The loaded meeting room names the screen. */
    public static void onCastRoomLoaded(CastActivateActivity activity, CastRoomBean room) {
        activity.setTitle(room.getFullNameStrForShow());
    }
}
