/*
 * Inflates the guest account page without attaching it. It wraps the block under the content id in
 * a ContentBinding, which callers reach through the content field.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.sanqihuyu.corplink.R;

/** Binding of fragment_guest_wifi_no_info: the guest account block. */
public final class GuestWifiNoInfoBinding {
    public final View root;
    public final ContentBinding content;

    private GuestWifiNoInfoBinding(View root) {
        this.root = root;
        this.content = ContentBinding.bind(root.findViewById(R.id.content));
    }

    /**
     * parent supplies only layout params here; the caller must add root to it.
     */
    public static GuestWifiNoInfoBinding inflate(LayoutInflater inflater, ViewGroup parent) {
        return new GuestWifiNoInfoBinding(inflater.inflate(R.layout.fragment_guest_wifi_no_info, parent, false));
    }
}
