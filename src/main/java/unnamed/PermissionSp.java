package unnamed;

import com.tencent.mmkv.MMKV;

/** One-time permission tips already shown (camera_tips_showed, ...). */
public final class PermissionSp {
    public final MMKV sp = MMKV.mmkvWithID("permission_sp");
}
