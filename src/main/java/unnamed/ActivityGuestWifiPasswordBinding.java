/*
 * Holds the guest Wi-Fi password screen's views as final fields, each set once by the constructor
 * and never changed afterwards.
 */
package unnamed;

import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;

/** Binding of activity_guest_wifi_password: the password card and the title bar. */
public final class ActivityGuestWifiPasswordBinding {
    public final ConstraintLayout root;
    public final ImageView ivWatermark;
    /**
     * The content card and the title bar are included layouts, so they are reached through their
     * own binding objects rather than as plain views.
     */
    public final GuestWifiContentBinding layoutContent;
    public final TitleBarBinding layoutTitleBar;

    public ActivityGuestWifiPasswordBinding(ConstraintLayout root, ImageView ivWatermark,
            GuestWifiContentBinding layoutContent, TitleBarBinding layoutTitleBar) {
        this.root = root;
        this.ivWatermark = ivWatermark;
        this.layoutContent = layoutContent;
        this.layoutTitleBar = layoutTitleBar;
    }
}
