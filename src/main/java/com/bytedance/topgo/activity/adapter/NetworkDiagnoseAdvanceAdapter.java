/*
 * Lists advanced diagnosis results; each row shows the check's name, a detail line, and either a
 * looping loading animation or a success or failure status image. submitList copies the results
 * into the adapter's own list and redraws everything. setItem updates a matching row in place
 * without notifying. Each view holder is built by looking up the required child views of the
 * inflated layout and wrapping them in a binding, and bind draws the row from the result's checked
 * flag and outcome.
 */
package com.bytedance.topgo.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.topgo.TopGoApplication;
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;
import com.bytedance.topgo.base.diagnose.DiagnoseResultType;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ItemDiagnoseAdvanceNetworkBinding;
import unnamed.LayoutInflaterUtil;

public final class NetworkDiagnoseAdvanceAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Adapter-owned list whose contents submitList replaces. The result objects in it are the
     * caller's own, so a copyFrom in setItem changes them for the caller as well.
     */
    private final ArrayList<DiagnoseItemResult> mList = new ArrayList<>();

    public final void submitList(List<? extends DiagnoseItemResult> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    /**
     * Finds the first row with the same check type and copies the new data into it. With a null
     * item the compared type is null, so only a row whose type is null could match. No notify call
     * is made here.
     */
    public final void setItem(DiagnoseItemResult item) {
        for (DiagnoseItemResult i : mList) {
            if (i.getType() == (item != null ? item.getType() : null)) {
                i.copyFrom(item);
                return;
            }
        }
    }

    /**
     * Placeholder detail for a pending row. Only the DNS and access self-checks have text; a null
     * type or any other type gives an empty string.
     */
    private final String getDefaultItemDesp(DiagnoseItemResult itemResult) {
        DiagnoseCheckType type = itemResult.getType();
        if (type == null) {
            return "";
        }

        switch (type) {
            case DNS_SELFCHECK:
                String dnsDesc = TopGoApplication.context.getString(R.string.diagnose_selfcheck_dns_desp);
                Intrinsics.checkNotNullExpressionValue(dnsDesc, "getString(...)");
                return dnsDesc;
            case ACCESS_SELFCHECK:
                String accessDesc = TopGoApplication.context.getString(R.string.diagnose_selfcheck_access_desp);
                Intrinsics.checkNotNullExpressionValue(accessDesc, "getString(...)");
                return accessDesc;
            default:
                return "";
        }
    }

    @Override
    public int getItemCount() {
        return this.mList.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Only the item holder type is bound; any other holder is left untouched.
        if (!(holder instanceof NetworkDiagnoseAdvanceItemViewHolder)) {
        } else {
            ArrayList<DiagnoseItemResult> items = this.mList;
            Object item = items.get(position);
            Intrinsics.checkNotNullExpressionValue(item, "get(...)");
            ((NetworkDiagnoseAdvanceItemViewHolder) holder).bind((DiagnoseItemResult) item);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Looks up the four required children in order. missingId always holds the id of the
        // lookup in progress, so the exception names the first view that is absent. For example, a
        // layout without tv_detail fails with that id after iv_status and iv_status_loading were
        // found.
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflaterUtil.inflate(parent, R.layout.item_diagnose_advance_network, parent, false);
        // id of the child view being looked up, reported if it is missing
        int missingId = R.id.iv_status;
        ImageView ivStatus = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_status);
        if (ivStatus != null) {
            missingId = R.id.iv_status_loading;
            LottieAnimationView ivStatusLoading = (LottieAnimationView) ViewBindings.findChildViewById(view,
                    R.id.iv_status_loading);
            if (ivStatusLoading != null) {
                missingId = R.id.tv_detail;
                TextView tvDetail = (TextView) ViewBindings.findChildViewById(view, R.id.tv_detail);
                if (tvDetail != null) {
                    missingId = R.id.tv_name;
                    TextView tvName = (TextView) ViewBindings.findChildViewById(view, R.id.tv_name);
                    if (tvName != null) {
                        // The layout root is cast to ConstraintLayout, so a root of any other type
                        // throws ClassCastException.
                        ConstraintLayout rootView = (ConstraintLayout) view;
                        ItemDiagnoseAdvanceNetworkBinding binding = new ItemDiagnoseAdvanceNetworkBinding(rootView,
                                ivStatus, ivStatusLoading, tvDetail, tvName);
                        return new NetworkDiagnoseAdvanceItemViewHolder(binding);
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    public final class NetworkDiagnoseAdvanceItemViewHolder extends RecyclerView.ViewHolder {
        private final ItemDiagnoseAdvanceNetworkBinding binding;

        public NetworkDiagnoseAdvanceItemViewHolder(ItemDiagnoseAdvanceNetworkBinding binding) {
            super(binding.rootView);
            this.binding = binding;
        }

        /**
         * Draws one row. An unchecked result hides the status image with INVISIBLE, so it keeps
         * its space, and loops the loading animation from progress 0. A checked result shows the
         * status image chosen by outcome, stops and removes the animation, and shows the result's
         * message.
         */
        public final void bind(DiagnoseItemResult diagnoseItemResult) {
            Intrinsics.checkNotNullParameter(diagnoseItemResult, "item");
            String label = diagnoseItemResult.getType().getTypeName(TopGoApplication.context);
            this.binding.tvName.setText(label);

            if (!diagnoseItemResult.isChecked) {
                this.binding.ivStatus.setVisibility(View.INVISIBLE);
                this.binding.tvDetail.setText(getDefaultItemDesp(diagnoseItemResult));
                this.binding.ivStatusLoading.setVisibility(View.VISIBLE);

                this.binding.ivStatusLoading.clearAnimation();
                this.binding.ivStatusLoading.setAnimation(R.raw.loading);
                this.binding.ivStatusLoading.setProgress(0f);
                this.binding.ivStatusLoading.setRepeatCount(-1);
                this.binding.ivStatusLoading.playAnimation();
                return;
            }
            this.binding.ivStatus.setVisibility(View.VISIBLE);
            // Anything other than ITEM_SUCCESS, including a not-diagnosed result, gets the failure
            // image.
            if (diagnoseItemResult.getResult() == DiagnoseResultType.ITEM_SUCCESS) {
                this.binding.ivStatus.setImageResource(R.drawable.shape_circle_green_6);
            } else {
                this.binding.ivStatus.setImageResource(R.drawable.shape_circle_red_6);
            }

            this.binding.ivStatusLoading.clearAnimation();
            this.binding.ivStatusLoading.setVisibility(View.GONE);
            this.binding.tvDetail.setText(diagnoseItemResult.getMsg());
        }
    }
}
