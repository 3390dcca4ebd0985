/*
 * Holds the views of one failed-site row of a network check, as passed in by the caller: the
 * site's logo, its name and a detail line. getRoot returns the row's ConstraintLayout.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Binding of item_diagnose_network_result, one failed site of a network check. */
public final class ItemDiagnoseNetworkResultBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView ivLogo;
    public final TextView tvDetail;
    public final TextView tvNetworkName;

    /**
     * No view lookup happens here; the caller supplies views from one inflated row.
     */
    public ItemDiagnoseNetworkResultBinding(ConstraintLayout rootView, ImageView ivLogo, TextView tvDetail, TextView tvNetworkName) {
        this.rootView = rootView;
        this.ivLogo = ivLogo;
        this.tvDetail = tvDetail;
        this.tvNetworkName = tvNetworkName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
