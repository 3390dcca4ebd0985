package unnamed;

import com.tencent.mmkv.MMKV;

/** The guest Wi-Fi card's state (guest_card_show: -1 never chosen, 1 expanded, 0 folded). */
public final class GuestCardPreferences {
    public final MMKV prefs = MMKV.mmkvWithID("guest_card");
}
