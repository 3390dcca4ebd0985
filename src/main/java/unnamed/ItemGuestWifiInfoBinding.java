package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.sanqihuyu.corplink.R;

/** Binding of item_guest_wifi_info, the visitor form of the guest Wi-Fi screen. */
public final class ItemGuestWifiInfoBinding {
    public final View root;
    public final EditText mobileText;

    private ItemGuestWifiInfoBinding(View root) {
        this.root = root;
        this.mobileText = root.findViewById(R.id.mobile_text);
    }

    public static ItemGuestWifiInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new ItemGuestWifiInfoBinding(inflater.inflate(R.layout.item_guest_wifi_info, parent, false));
    }
}
