/*
 * Holds the views of one self-check diagnosis row, as given by the caller: a status icon with a
 * Lottie loading animation, the check's name and its detail text. getRoot returns the row's
 * ConstraintLayout.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

import com.airbnb.lottie.LottieAnimationView;

/** Binding of item_diagnose_advance_network, one row of the advanced (self-check) diagnosis. */
public final class ItemDiagnoseAdvanceNetworkBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView ivStatus;
    public final LottieAnimationView ivStatusLoading;
    public final TextView tvDetail;
    public final TextView tvName;

    /**
     * Only stores the views and looks none up, so every argument must come from the same inflated
     * row.
     */
    public ItemDiagnoseAdvanceNetworkBinding(ConstraintLayout rootView, ImageView ivStatus, LottieAnimationView ivStatusLoading,
                                             TextView tvDetail, TextView tvName) {
        this.rootView = rootView;
        this.ivStatus = ivStatus;
        this.ivStatusLoading = ivStatusLoading;
        this.tvDetail = tvDetail;
        this.tvName = tvName;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
