/*
 * Holds direct references to the VPN card's views so HomeFragment and its listeners can update the
 * switch, progress bars, traffic texts and chart without lookups; unlike TitleBarBinding it has no
 * bind method, so whoever builds it supplies every view.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.SwitchButton;
import com.bytedance.topgo.view.spark.SparkView;

/**
 * Binding of layout_vpn_card, the VPN card HomeFragment adds to the home page.
 */
public final class VpnCardBinding implements ViewBinding {
    public final ConstraintLayout rootLayout;
    public final ImageView ivVpnAuto;
    public final ImageView ivVpnNode;
    public final LinearLayout layoutBg;
    /**
     * SwitchListener makes pbRight visible when the switch turns on and pbLeft when it turns off.
     */
    public final ProgressBar pbLeft;
    public final ProgressBar pbRight;
    public final SwitchButton switchVpn;
    public final TextView tvVpnDownload;
    public final TextView tvVpnDuration;
    public final TextView tvVpnMode;
    public final TextView tvVpnUpload;
    public final View vBgLine;
    public final SparkView vChart;
    public final ConstraintLayout vVpnSet;

    /**
     * Arguments bind by position and several share a type (two ProgressBars, four TextViews, two
     * ConstraintLayouts), so a swapped pair still compiles but wires the wrong view.
     */
    public VpnCardBinding(ConstraintLayout rootLayout, ImageView ivVpnAuto, ImageView ivVpnNode, LinearLayout layoutBg,
                          ProgressBar pbLeft, ProgressBar pbRight, SwitchButton switchVpn, TextView tvVpnDownload,
                          TextView tvVpnDuration, TextView tvVpnMode, TextView tvVpnUpload, View vBgLine,
                          SparkView vChart, ConstraintLayout vVpnSet) {
        this.rootLayout = rootLayout;
        this.ivVpnAuto = ivVpnAuto;
        this.ivVpnNode = ivVpnNode;
        this.layoutBg = layoutBg;
        this.pbLeft = pbLeft;
        this.pbRight = pbRight;
        this.switchVpn = switchVpn;
        this.tvVpnDownload = tvVpnDownload;
        this.tvVpnDuration = tvVpnDuration;
        this.tvVpnMode = tvVpnMode;
        this.tvVpnUpload = tvVpnUpload;
        this.vBgLine = vBgLine;
        this.vChart = vChart;
        this.vVpnSet = vVpnSet;
    }

    /**
     * The root is rootLayout, not vVpnSet, though both are ConstraintLayouts.
     */
    @Override
    public ConstraintLayout getRoot() {
        return rootLayout;
    }
}
