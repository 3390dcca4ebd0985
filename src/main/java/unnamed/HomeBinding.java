/*
 * Collects the home page's views for its fragment. Most arrive through the constructor from the
 * caller and are stored as given, while getRoot returns the root ConstraintLayout. The guest card
 * comes in as a LayoutGuestCardBinding rather than a view, so its children are reached through
 * that nested binding and not through fields here.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;

import com.bytedance.topgo.view.DrawableCenterTextView;
import com.bytedance.topgo.widget.HomeBannerLayout;
import com.bytedance.topgo.widget.HomeNotifyInfoLayout;
import com.bytedance.topgo.widget.HomeOtpLayout;
import com.bytedance.topgo.widget.HomeWifiCardLayout;
import com.sanqihuyu.corplink.R;

/**
 * Binding of fragment_home; HomeFragment looks the views up itself, the banner and the employee
 * Wi-Fi card are looked up here.
 */
public final class HomeBinding implements ViewBinding {
    public final ConstraintLayout root;
    public final ImageView ivBg;
    public final ImageView ivHead;
    public final ImageView ivScan;
    public final ConstraintLayout layoutApps;
    public final LayoutGuestCardBinding layoutGuestCard;
    public final LinearLayout layoutHome;
    public final HomeNotifyInfoLayout layoutNotifyInfo;
    public final HomeOtpLayout layoutOtp;
    public final ConstraintLayout layoutToolbar;
    public final LinearLayout layoutToolbox;
    public final RecyclerView rvApps;
    public final RecyclerView rvToolbox;
    public final Space spaceTop;
    public final TextView tvEmail;
    public final TextView tvHiredate;
    public final TextView tvShowAllApps;
    public final DrawableCenterTextView tvTips;
    public final TextView tvWelcome;
    public final HomeBannerLayout bannerLayout;
    public final HomeWifiCardLayout wifiCard;

    /**
     * Arguments are stored in the order received, with no null checks. Several share a type, so
     * swapping two of them, such as rvApps and rvToolbox, still compiles but binds the wrong list
     * or text.
     */
    public HomeBinding(ConstraintLayout root, ImageView ivBg, ImageView ivHead, ImageView ivScan,
                       ConstraintLayout layoutApps, LayoutGuestCardBinding layoutGuestCard, LinearLayout layoutHome,
                       HomeNotifyInfoLayout layoutNotifyInfo, HomeOtpLayout layoutOtp, ConstraintLayout layoutToolbar,
                       LinearLayout layoutToolbox, RecyclerView rvApps, RecyclerView rvToolbox, Space spaceTop,
                       TextView tvEmail, TextView tvHiredate, TextView tvShowAllApps, DrawableCenterTextView tvTips,
                       TextView tvWelcome) {
        this.root = root;
        this.ivBg = ivBg;
        this.ivHead = ivHead;
        this.ivScan = ivScan;
        this.layoutApps = layoutApps;
        this.layoutGuestCard = layoutGuestCard;
        this.layoutHome = layoutHome;
        this.layoutNotifyInfo = layoutNotifyInfo;
        this.layoutOtp = layoutOtp;
        this.layoutToolbar = layoutToolbar;
        this.layoutToolbox = layoutToolbox;
        this.rvApps = rvApps;
        this.rvToolbox = rvToolbox;
        this.spaceTop = spaceTop;
        this.tvEmail = tvEmail;
        this.tvHiredate = tvHiredate;
        this.tvShowAllApps = tvShowAllApps;
        this.tvTips = tvTips;
        this.tvWelcome = tvWelcome;
        // findViewById searches root and its descendants and returns null for an id that is not
        // there, so either of these two fields can be null if the layout lacks the view.
        this.bannerLayout = root.findViewById(R.id.layout_banner);
        this.wifiCard = root.findViewById(R.id.wifi_card);
    }

    @Override
    public ConstraintLayout getRoot() {
        return root;
    }
}
