/*
 * Inflates the visitor form layout and looks up each of its views by id once, so the guest Wi-Fi
 * screen can reach them through fields. The root is never attached here. Three wheel views take
 * the day, hour and minute of the validity's start, and three month labels sit beside them.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.contrarywind.view.WheelView;
import com.sanqihuyu.corplink.R;

/**
 * Binding of item_guest_wifi_info, the visitor form of the guest Wi-Fi screen: mobile with its
 * country code, reason, the start of the validity (month, day, hour, minute) and the apply button.
 */
public final class ItemGuestWifiInfoBinding {
    public final View root;
    public final TextView tvCountryCode;
    public final EditText mobileText;
    public final Spinner spReason;
    public final TextView tvPrevMonth;
    public final TextView tvMonth;
    public final TextView tvNextMonth;
    public final WheelView wvDay;
    public final WheelView wvHour;
    public final WheelView wvMinute;
    public final Button btnApply;

    /**
     * findViewById returns null for an id that is missing from the inflated layout, so a field
     * stays null here rather than failing at once.
     */
    private ItemGuestWifiInfoBinding(View root) {
        this.root = root;
        this.tvCountryCode = root.findViewById(R.id.tv_country_code);
        this.mobileText = root.findViewById(R.id.mobile_text);
        this.spReason = root.findViewById(R.id.sp_reason);
        this.tvPrevMonth = root.findViewById(R.id.tv_prev_month);
        this.tvMonth = root.findViewById(R.id.tv_month);
        this.tvNextMonth = root.findViewById(R.id.tv_next_month);
        this.wvDay = root.findViewById(R.id.wv_day);
        this.wvHour = root.findViewById(R.id.wv_hour);
        this.wvMinute = root.findViewById(R.id.wv_minute);
        this.btnApply = root.findViewById(R.id.btn_apply);
    }

    public static ItemGuestWifiInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        // attachToRoot is false, so parent only supplies the root's layout params and the view
        // comes back unattached; whoever uses the binding must add root to a container itself.
        return new ItemGuestWifiInfoBinding(inflater.inflate(R.layout.item_guest_wifi_info, parent, false));
    }
}
