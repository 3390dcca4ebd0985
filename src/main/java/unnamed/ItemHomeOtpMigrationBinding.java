/*
 * Holds the views of one OTP migration account row, as given by the caller: a selection icon and
 * the account's email text. getRoot returns the row's ConstraintLayout.
 */
package unnamed;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;

/** Binding of item_home_otp_migration, one account of an OTP migration. */
public final class ItemHomeOtpMigrationBinding implements ViewBinding {
    public final ConstraintLayout rootView;
    public final ImageView ivSelect;
    public final TextView tvOtpEmail;

    /**
     * Views come from the caller; nothing is looked up here.
     */
    public ItemHomeOtpMigrationBinding(ConstraintLayout rootView, ImageView ivSelect, TextView tvOtpEmail) {
        this.rootView = rootView;
        this.ivSelect = ivSelect;
        this.tvOtpEmail = tvOtpEmail;
    }

    @Override
    public ConstraintLayout getRoot() {
        return rootView;
    }
}
