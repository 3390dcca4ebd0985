/*
 * Shows the failed network targets of one diagnosis item: each row has a name, a failure reason
 * and a logo picked from the target's URL. submitList copies the entries into the adapter's own
 * list and redraws. onCreateViewHolder checks the inflated layout for its required children before
 * wrapping them in a binding, and the holder's bind fills the row. NetworkDiagnoseAdapter creates
 * one of these adapters for each failed public or private network row.
 */
package com.bytedance.topgo.activity.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBindings;

import com.bytedance.topgo.bean.DiagnoseNetworkItem;
import com.sanqihuyu.corplink.R;

import java.util.ArrayList;
import java.util.List;

import kotlin.jvm.internal.Intrinsics;
import unnamed.ItemDiagnoseNetworkResultBinding;
import kotlin.text.StringsKt;
import unnamed.LayoutInflaterUtil;

public final class NetworkDiagnoseItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * The adapter's own list of entries, replaced as a whole on each submitList call.
     */
    private final ArrayList<DiagnoseNetworkItem> mList = new ArrayList<>();

    public final void submitList(List<DiagnoseNetworkItem> list) {
        Intrinsics.checkNotNullParameter(list, "list");
        mList.clear();
        mList.addAll(list);
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Checks each required child in order and updates missingId before each lookup, so the
        // thrown message names the first view that is absent.
        Intrinsics.checkNotNullParameter(parent, "parent");
        View view = LayoutInflaterUtil.inflate(parent, R.layout.item_diagnose_network_result, parent, false);
        // id of the child view being looked up, reported if it is missing
        int missingId = R.id.iv_logo;
        ImageView ivLogo = (ImageView) ViewBindings.findChildViewById(view, R.id.iv_logo);
        if (ivLogo != null) {
            missingId = R.id.tv_detail;
            TextView tvDetail = (TextView) ViewBindings.findChildViewById(view, R.id.tv_detail);
            if (tvDetail != null) {
                missingId = R.id.tv_network_name;
                TextView tvNetworkName = (TextView) ViewBindings.findChildViewById(view, R.id.tv_network_name);
                if (tvNetworkName != null) {
                    missingId = R.id.tv_result;
                    // tv_result must exist in the layout, but it is not passed into the binding,
                    // so nothing in this adapter writes to it.
                    if ((TextView) ViewBindings.findChildViewById(view, R.id.tv_result) != null) {
                        ConstraintLayout rootView = (ConstraintLayout) view;
                        ItemDiagnoseNetworkResultBinding binding = new ItemDiagnoseNetworkResultBinding(rootView,
                                ivLogo, tvDetail, tvNetworkName);
                        return new NetworkDiagnoseItemViewHolder(binding);
                    }
                }
            }
        }
        String message = "Missing required view with ID: ".concat(view.getResources().getResourceName(missingId));
        throw new NullPointerException(message);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        Intrinsics.checkNotNullParameter(holder, "holder");
        // Only holders of the item type are bound; any other holder is skipped.
        if (!(holder instanceof NetworkDiagnoseItemViewHolder)) {
        } else {
            ArrayList<DiagnoseNetworkItem> items = this.mList;
            Object item = items.get(position);
            Intrinsics.checkNotNullExpressionValue(item, "get(...)");
            ((NetworkDiagnoseItemViewHolder) holder).bind((DiagnoseNetworkItem) item);
        }
    }

    public final class NetworkDiagnoseItemViewHolder extends RecyclerView.ViewHolder {
        private final ItemDiagnoseNetworkResultBinding binding;

        public NetworkDiagnoseItemViewHolder(ItemDiagnoseNetworkResultBinding binding) {
            super(binding.rootView);
            this.binding = binding;
        }

        /**
         * Fills in the name and the failure reason, then picks the logo by the URL's prefix. The
         * prefixes are tried in a fixed order with a case-sensitive match, and the first one that
         * matches wins.
         */
        public final void bind(DiagnoseNetworkItem item) {
            Intrinsics.checkNotNullParameter(item, "item");
            this.binding.tvNetworkName.setText(item.getName());
            this.binding.tvDetail.setText(item.getFailReason());

            // A null URL, or one that matches none of the five prefixes, leaves the logo view
            // unchanged, so it keeps whatever image the layout or an earlier bind gave it.
            if(item.getUrl() != null &&
                StringsKt.startsWith(item.getUrl(), "https://www.toutiao.com", false)) {
                this.binding.ivLogo.setImageResource(R.drawable.ic_logo_toutiao);
            } else if (item.getUrl() != null &&
                StringsKt.startsWith(item.getUrl(), "https://www.baidu.com", false)) {
                this.binding.ivLogo.setImageResource(R.drawable.ic_logo_baidu);
            } else if (item.getUrl() != null &&
                StringsKt.startsWith(item.getUrl(), "https://www.taobao.com", false)) {
                this.binding.ivLogo.setImageResource(R.drawable.ic_logo_alibaba);
            } else if (item.getUrl() != null &&
                StringsKt.startsWith(item.getUrl(), "https://www.qq.com", false)) {
                this.binding.ivLogo.setImageResource(R.drawable.ic_logo_tencent);
            } else if (item.getUrl() != null &&
                StringsKt.startsWith(item.getUrl(), "https://www.volcengine.com", false)) {
                this.binding.ivLogo.setImageResource(R.drawable.ic_logo_volcengine);
            }
        }
    }
}
