/*
 * Holds the views of one VPN node row, as given by the caller: the selection mark, the node icon
 * and name, its delay text, the export text with its label, a vExportHot view and tvDeticated.
 * getRoot returns the row's ConstraintLayout.
 */
package unnamed;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Binding of item_vpn_node, one row of the VPN node list. */
public final class ItemVpnNodeBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView ivSelect;
    public final ImageView ivVpnNode;
    public final TextView tvDelay;
    public final TextView tvDeticated;
    public final TextView tvExport;
    public final TextView tvExportLabel;
    public final TextView tvNode;
    public final View vExportHot;

    /**
     * Only stores the nine views and looks none up. Five of them are TextViews, so a swapped
     * argument still compiles but puts text in the wrong place.
     */
    public ItemVpnNodeBinding(ConstraintLayout rootView, ImageView ivSelect, ImageView ivVpnNode, TextView tvDelay,
                              TextView tvDeticated, TextView tvExport, TextView tvExportLabel, TextView tvNode,
                              View vExportHot) {
        this.rootView = rootView;
        this.ivSelect = ivSelect;
        this.ivVpnNode = ivVpnNode;
        this.tvDelay = tvDelay;
        this.tvDeticated = tvDeticated;
        this.tvExport = tvExport;
        this.tvExportLabel = tvExportLabel;
        this.tvNode = tvNode;
        this.vExportHot = vExportHot;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
