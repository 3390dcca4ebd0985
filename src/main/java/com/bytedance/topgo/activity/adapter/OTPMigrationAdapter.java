/*
 * Shows OTP entries as a selectable list for migration; each row shows the issuer and email with a
 * selected or unselected mark. A tap on a row flips the bound entry's selected flag and redraws
 * the whole list, and getSelectedOtp then collects the entries currently flagged. updateData
 * copies new entries into the adapter's list. getData hands out that same list object, so changes
 * made through it show up on the adapter's next redraw.
 */
package com.bytedance.topgo.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.bean.OTPBean;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;
import java.util.Collection;

import unnamed.ClickDispatcher;
import kotlin.jvm.internal.Intrinsics;
import unnamed.ItemHomeOtpMigrationBinding;
import unnamed.LayoutInflaterUtil;

public final class OTPMigrationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final ArrayList<OTPBean> data = new ArrayList<>();

    public final ArrayList<OTPBean> getData() {
        return this.data;
    }

    /**
     * Keeps the entries of data whose isSelected is true, in list order, in a new list; an empty
     * or fully unselected list gives an empty result. For example, three entries with only the
     * second selected return a one-element list holding that entry.
     */
    public final ArrayList<OTPBean> getSelectedOtp() {
        ArrayList<OTPBean> selectedOtp = new ArrayList<>();
        Collection items = this.data;
        Collection selected = new ArrayList();
        for (Object element : items) {
            if (((OTPBean) element).isSelected()) {
                selected.add(element);
            }
        }
        selectedOtp.addAll((Collection) selected);
        return selectedOtp;
    }

    @Override
    public int getItemCount() {
        return this.data.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // The holder is cast without a type check; this holds because onCreateViewHolder only ever
        // creates HomeOtpMigrationViewHolder.
        ArrayList<OTPBean> items = this.data;
        Object item = items.get(position);
        Intrinsics.checkNotNullExpressionValue(item, "get(...)");
        ((HomeOtpMigrationViewHolder) holder).bind((OTPBean) item);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // iv_otp_pwd must be present in the layout but is not kept in the binding. missingId
        // tracks the lookup in progress, so the exception names the first child that is absent.
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflaterUtil.inflate(parent, R.layout.item_home_otp_migration, parent, false);
        // id of the child view being looked up, reported if it is missing
        int missingId = R.id.iv_otp_pwd;
        if ((ImageView) ViewBindings.findChildViewById(view, R.id.iv_otp_pwd) != null) {
            missingId = R.id.iv_select;
            ImageView ivSelect = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_select);
            if (ivSelect != null) {
                missingId = R.id.tv_otp_email;
                TextView tvOtpEmail = (TextView) ViewBindings.findChildViewById(view, R.id.tv_otp_email);
                if (tvOtpEmail != null) {
                    ConstraintLayout rootView = (ConstraintLayout) view;
                    ItemHomeOtpMigrationBinding binding = new ItemHomeOtpMigrationBinding(rootView, ivSelect,
                            tvOtpEmail);
                    return new HomeOtpMigrationViewHolder(binding);
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    public final void updateData(ArrayList<OTPBean> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        this.data.clear();
        this.data.addAll(list);
        notifyDataSetChanged();
    }

    public final class HomeOtpMigrationViewHolder extends RecyclerView.ViewHolder {
        private final ItemHomeOtpMigrationBinding itemBinding;
        /**
         * The entry last bound to this holder; it is null until the first bind, and the click
         * handling reads it to know which entry to toggle.
         */
        private OTPBean mItem;

        public HomeOtpMigrationViewHolder(ItemHomeOtpMigrationBinding itemBinding) {
            super(itemBinding.rootView);
            this.itemBinding = itemBinding;
            // The root view's click listener is created with both this holder and the enclosing
            // adapter, so a tap has what toggleSelected needs.
            this.itemBinding.rootView.setOnClickListener(
                new ClickDispatcher(25, this, OTPMigrationAdapter.this)
            );
        }

        // Toggles the selection of the bound item and refreshes the list
        private static final void toggleSelected(HomeOtpMigrationViewHolder viewHolder, OTPMigrationAdapter adapter,
                View view) {
            // A click that arrives before any bind finds mItem null and does nothing. Otherwise
            // the flag is flipped on the shared OTPBean and every row is redrawn, so
            // getSelectedOtp sees the change at once.
            OTPBean item = viewHolder.mItem;
            if (item != null) {
                item.setSelected(!item.isSelected());
                adapter.notifyDataSetChanged();
            }
        }

        public static void onItemClick(HomeOtpMigrationViewHolder viewHolder, OTPMigrationAdapter adapter, View view) {
            toggleSelected(viewHolder, adapter, view);
        }

        /**
         * Stores the item for click handling, then shows the issuer and email joined by a space,
         * and the mark that matches the current selected flag.
         */
        public final void bind(OTPBean item) {
            Intrinsics.checkNotNullParameter(item, "item");
            this.mItem = item;
            this.itemBinding.tvOtpEmail.setText(item.getIssuer() + " " + item.getEmail());
            this.itemBinding.ivSelect.setImageResource(item.isSelected() ? R.drawable.ic_node_selected : R.drawable.ic_node_not_select);
        }

        public final OTPBean getMItem() {
            return this.mItem;
        }

        public final void setMItem(OTPBean item) {
            this.mItem = item;
        }
    }
}
