/*
 * Supplies minute labels for a guest Wi-Fi time picker. With multiOption there are two items, "00"
 * at position 0 and "30" at position 1. Without it there is one item, "30", returned for any
 * position.
 */
package unnamed;

import kotlin.jvm.internal.Intrinsics;
import com.bytedance.topgo.TopGoApplication;
import com.sanqihuyu.corplink.R;

public final class GuestWifiMinuteAdapter implements CountedItemSource {
    public final boolean multiOption;

    public GuestWifiMinuteAdapter(boolean multiOption) {
        this.multiOption = multiOption;
    }

    @Override
    public final int getItemCount() {
        return this.multiOption ? 2 : 1;
    }

    @Override
    public final Object getItem(int position) {
        String string;
        String zeroLabel;
        if (!this.multiOption) {
            // In single-option mode the position is ignored, so even position 0 gives the "30"
            // label.
            string = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "30");
            Intrinsics.checkNotNullExpressionValue(string, "getString(...)");
        } else {
            if (position != 0) {
                if (position == 1) {
                    String thirtyLabel = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "30");
                    Intrinsics.checkNotNull(thirtyLabel);
                    return thirtyLabel;
                }
                // In multi-option mode, positions other than 0 and 1 fall through to the "00"
                // label; for example, position 5 returns the same text as position 0.
                zeroLabel = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "00");
                Intrinsics.checkNotNullExpressionValue(zeroLabel, "getString(...)");
                return zeroLabel;
            }
            string = TopGoApplication.instance.getString(R.string.guest_wifi_label_minute, "00");
            Intrinsics.checkNotNull(string);
        }
        return string;
    }
}
