/*
 * Holds the views of the guest Wi-Fi card, as given by the caller: the network name, account and
 * password with a copy icon, the status, expiry and show texts, the apply button, a View vLine and
 * a Space spaceBottom. getRoot returns rootLayout; layoutGuestWifiPwd is a separate
 * ConstraintLayout field.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.Space;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatTextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of layout_guest_card, the guest Wi-Fi card included in fragment_home.
 */
public final class LayoutGuestCardBinding implements ViewBinding {
    public final ConstraintLayout rootLayout;
    public final TextView btnGuestWifiApply;
    public final ImageView ivCopyPassword;
    public final ConstraintLayout layoutGuestWifiPwd;
    public final Space spaceBottom;
    public final TextView tvExpire;
    public final AppCompatTextView tvGuestWifiAccount;
    public final AppCompatTextView tvGuestWifiPwd;
    public final TextView tvShow;
    public final TextView tvStatus;
    public final AppCompatTextView tvWifiName;
    public final View vLine;

    /**
     * Only stores the twelve views and looks none up. Four TextView and three AppCompatTextView
     * parameters accept any text view, so a swapped argument still compiles but shows text in the
     * wrong place.
     */
    public LayoutGuestCardBinding(ConstraintLayout rootLayout, TextView btnGuestWifiApply, ImageView ivCopyPassword,
                                  ConstraintLayout layoutGuestWifiPwd, Space spaceBottom, TextView tvExpire,
                                  AppCompatTextView tvGuestWifiAccount, AppCompatTextView tvGuestWifiPwd,
                                  TextView tvShow, TextView tvStatus, AppCompatTextView tvWifiName, View vLine) {
        this.rootLayout = rootLayout;
        this.btnGuestWifiApply = btnGuestWifiApply;
        this.ivCopyPassword = ivCopyPassword;
        this.layoutGuestWifiPwd = layoutGuestWifiPwd;
        this.spaceBottom = spaceBottom;
        this.tvExpire = tvExpire;
        this.tvGuestWifiAccount = tvGuestWifiAccount;
        this.tvGuestWifiPwd = tvGuestWifiPwd;
        this.tvShow = tvShow;
        this.tvStatus = tvStatus;
        this.tvWifiName = tvWifiName;
        this.vLine = vLine;
    }

    /**
     * The ViewBinding root is rootLayout, not the other ConstraintLayout, layoutGuestWifiPwd.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
