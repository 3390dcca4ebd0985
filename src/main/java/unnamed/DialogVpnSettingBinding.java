/*
 * Stores the views of the VPN setting dialog: the full and split mode layouts with their icons,
 * labels and selected marks, and the server layout with the node name and the auto and node icons.
 * Nothing is looked up or changed here; other code fills and reads these fields.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/**
 * Binding of dialog_vpn_setting, the VPN mode and node dialog of the home page (built in
 * HomeClickListener, filled by HomeFragment).
 */
public final class DialogVpnSettingBinding implements ViewBinding {
    public final LinearLayout root;
    public final ImageView ivFullSelected;
    public final ImageView ivVpnModeFull;
    public final ImageView ivSplitSelected;
    public final ImageView ivVpnModeSplit;
    public final ImageView ivVpnAuto;
    public final ImageView ivVpnNode;
    public final ConstraintLayout layoutFull;
    public final ConstraintLayout layoutServer;
    public final ConstraintLayout layoutSplit;
    public final TextView tvVpnModeFull;
    public final TextView tvVpnNodeName;
    public final TextView tvVpnModeSplit;

    /**
     * Every view arrives already found. No argument is checked, so a null one stays null in its
     * field, and code that reads that field must allow for it.
     */
    public DialogVpnSettingBinding(LinearLayout root, ImageView ivFullSelected, ImageView ivVpnModeFull,
                                    ImageView ivSplitSelected, ImageView ivVpnModeSplit, ImageView ivVpnAuto,
                                    ImageView ivVpnNode, ConstraintLayout layoutFull, ConstraintLayout layoutServer,
                                    ConstraintLayout layoutSplit, TextView tvVpnModeFull, TextView tvVpnNodeName,
                                    TextView tvVpnModeSplit) {
        this.root = root;
        this.ivFullSelected = ivFullSelected;
        this.ivVpnModeFull = ivVpnModeFull;
        this.ivSplitSelected = ivSplitSelected;
        this.ivVpnModeSplit = ivVpnModeSplit;
        this.ivVpnAuto = ivVpnAuto;
        this.ivVpnNode = ivVpnNode;
        this.layoutFull = layoutFull;
        this.layoutServer = layoutServer;
        this.layoutSplit = layoutSplit;
        this.tvVpnModeFull = tvVpnModeFull;
        this.tvVpnNodeName = tvVpnNodeName;
        this.tvVpnModeSplit = tvVpnModeSplit;
    }

    /**
     * getRoot is the ViewBinding entry point and returns the LinearLayout passed in as root.
     */
    @Override
    public LinearLayout getRoot() {
        return root;
    }
}
