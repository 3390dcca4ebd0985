/*
 * Shows a list of network diagnosis results in a RecyclerView, one row per DiagnoseItemResult,
 * with each row drawn as pending with a looping animation, as interrupted, or as finished. The
 * adapter keeps the caller's list by reference. The setItem overloads that take results either
 * copy new data into existing rows, by check type or by position, or swap the whole list. None of
 * them notifies the RecyclerView, so the caller must trigger a redraw afterwards. setInterrupted
 * likewise only flips a flag that later binds read. A failed public or private network check gets
 * a nested NetworkDiagnoseItemAdapter listing its failed entries.
 */
package com.bytedance.topgo.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.bytedance.topgo.base.diagnose.CheckPrivateNetworkItem;
import com.bytedance.topgo.base.diagnose.CheckPublicNetworkItem;
import com.bytedance.topgo.base.diagnose.DiagnoseCheckType;
import com.bytedance.topgo.base.diagnose.DiagnoseItemResult;
import com.bytedance.topgo.base.diagnose.DiagnoseResultType;
import com.bytedance.topgo.base.diagnose.IItemResult;
import com.sanqihuyu.corplink.R;

import java.util.List;
import java.util.Objects;

import unnamed.LayoutInflaterUtil;
import unnamed.Logger;

public class NetworkDiagnoseAdapter extends RecyclerView.Adapter<NetworkDiagnoseAdapter.DiagnoseHolder> {
    /**
     * Used for every string and drawable lookup, and passed to getTypeName to build row labels.
     */
    private Context ctx;
    /**
     * Backing list, held as the same reference the caller passed to the constructor or to
     * setItem(List); row count and binding read it directly.
     */
    private List<DiagnoseItemResult> diagnoseItemResults;
    /**
     * When true, rows not yet checked are drawn in the interrupted state instead of the loading
     * state; it takes effect only on the next bind.
     */
    private boolean isInterrupted = false;

    public static class DiagnoseHolder extends RecyclerView.ViewHolder {
        public TextView tv_label;
        public TextView tv_desp;
        public ImageView iv_status;
        public LottieAnimationView iv_status_loading;
        public FrameLayout cover;
        public RecyclerView rvResult;
        public TextView tvNotDiagnose;

        /**
         * Looks up every row view once so that later binds can reuse them; all ids come from the
         * item_diagnose_process layout inflated in onCreateViewHolder.
         */
        public DiagnoseHolder(@NonNull View itemView) {
            super(itemView);

            tv_label = itemView.findViewById(R.id.tv_label);
            tv_desp = itemView.findViewById(R.id.tv_desp);
            iv_status = itemView.findViewById(R.id.iv_status);
            iv_status_loading = itemView.findViewById(R.id.iv_status_loading);
            cover = itemView.findViewById(R.id.cover_frame);
            rvResult = itemView.findViewById(R.id.rv_result);
            tvNotDiagnose = itemView.findViewById(R.id.tv_not_diagnose);
        }
    }

    public NetworkDiagnoseAdapter(Context context, List<DiagnoseItemResult> currItemDiagnoseResults) {
        ctx = context;
        diagnoseItemResults = currItemDiagnoseResults;
    }

    /**
     * Picks the placeholder description shown under a pending row by its check type; any type not
     * listed falls back to the generic default text.
     */
    private String getDefaultItemDesp(DiagnoseItemResult itemResult) {
        switch (itemResult.getType()) {
            case NET_CHECK:
                return ctx.getString(R.string.diagnose_check_net_desp);
            case VPN_CHECK:
                return ctx.getString(R.string.diagnose_check_vpn_desp);
            case DNS_SELFCHECK:
                return ctx.getString(R.string.diagnose_selfcheck_dns_desp);
            case ACCESS_SELFCHECK:
                return ctx.getString(R.string.diagnose_selfcheck_access_desp);
            case PROXY_CHECK:
                return ctx.getString(R.string.diagnose_proxy_access_desp);
            case PUBLIC_NETWORK_CHECK:
                return ctx.getString(R.string.diagnose_public_network_access_desp);
            case PRIVATE_NETWORK_CHECK:
                return ctx.getString(R.string.diagnose_private_network_access_desp);
            default:
                return ctx.getString(R.string.diagnose_item_desp_default);
        }
    }

    private int positionMap(DiagnoseItemResult itemResult) {
        return itemResult.getType().ordinal() % 5;
    }

    /**
     * Draws one row from its result in one of three states: pending, interrupted or finished.
     * Holders are recycled, so each branch resets the visibility of the views it uses to keep a
     * previous row's state from showing through.
     */
    private void setItem(DiagnoseHolder holder, DiagnoseItemResult itemResult) {
        String label = itemResult.getType().getTypeName(ctx);

        if (!itemResult.isChecked) {
            holder.tvNotDiagnose.setVisibility(View.GONE);
            holder.rvResult.setVisibility(View.GONE);
            // Pending row after an interruption: the loading animation is stopped and hidden, a
            // static status icon replaces it, the cover overlay is removed, and the description
            // switches to the interrupted text.
            if (isInterrupted) {
                holder.iv_status_loading.clearAnimation();
                holder.iv_status_loading.setVisibility(View.GONE);
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.iv_status.setImageResource(R.drawable.risk_low);
                holder.cover.setForeground(null);
                holder.tv_label.setText(label);
                holder.tv_desp.setText(ctx.getString(R.string.diagnose_item_desp_interrupt));
                holder.tv_label.setTextColor(Color.parseColor("#FFFFBA30"));
            } else {
                holder.tv_label.setText(label);
                holder.tv_label.setTextColor(Color.parseColor("#FF1D2129"));
                holder.tv_desp.setText(getDefaultItemDesp(itemResult));
                holder.tv_desp.setTextColor(Color.parseColor("#FFAFB4BB"));
                holder.iv_status.setVisibility(View.GONE);
                holder.iv_status_loading.setVisibility(View.VISIBLE);

                // The cover drawable is drawn as a foreground over a pending row; the other
                // branches clear it with setForeground(null).
                holder.cover.setForeground(ctx.getDrawable(R.drawable.cover_diagnose_item));

                // Clearing first, then resetting progress to 0 and setting a repeat count of -1
                // (Lottie's infinite value), restarts the loop from the beginning each time a
                // recycled holder is rebound.
                holder.iv_status_loading.clearAnimation();
                holder.iv_status_loading.setAnimation(R.raw.loading);
                holder.iv_status_loading.setProgress(0f);
                holder.iv_status_loading.setRepeatCount(-1);
                holder.iv_status_loading.playAnimation();
            }
        } else {
            holder.iv_status_loading.clearAnimation();
            holder.cover.setForeground(null);
            holder.tv_label.setText(label);
            holder.tv_label.setTextColor(Color.parseColor("#FF1D2129"));
            holder.tv_desp.setText(itemResult.getMsg());
            holder.iv_status_loading.setVisibility(View.GONE);
            holder.iv_status.setVisibility(View.VISIBLE);
            holder.tvNotDiagnose.setVisibility(View.GONE);

            // Finished row: success shows the ok icon, ITEM_NOT_DIAGNOSE hides the icon and shows
            // the not-diagnosed text, and any other result is treated as a failure.
            if (itemResult.getResult() == DiagnoseResultType.ITEM_SUCCESS) {
                holder.iv_status.setImageResource(R.drawable.risk_ok);
                holder.rvResult.setVisibility(View.GONE);
            } else  if (itemResult.getResult() == DiagnoseResultType.ITEM_NOT_DIAGNOSE) {
                holder.tvNotDiagnose.setVisibility(View.VISIBLE);
                holder.iv_status.setVisibility(View.GONE);
                holder.rvResult.setVisibility(View.GONE);
            } else {
                holder.iv_status.setImageResource(R.drawable.risk_high);
                holder.tv_label.setTextColor(Color.parseColor("#FFF53F3F"));

                // Only the public and private network checks carry a failure list to show; every
                // other failed check hides the nested list.
                if (itemResult.getType() == DiagnoseCheckType.PUBLIC_NETWORK_CHECK ||
                    itemResult.getType() == DiagnoseCheckType.PRIVATE_NETWORK_CHECK) {
                    holder.rvResult.setVisibility(View.VISIBLE);
                    // A fresh nested adapter is built on every bind. If info is neither result
                    // type, or its fail list is null and requireNonNull throws, the error is
                    // logged and the empty adapter is still attached, which leaves the nested list
                    // blank.
                    NetworkDiagnoseItemAdapter adapter = new NetworkDiagnoseItemAdapter();
                    IItemResult info = itemResult.getInfo();
                    try {
                        if (info instanceof CheckPublicNetworkItem.DiagnoseResultPublicNetwork) {
                            adapter.submitList(Objects.requireNonNull(
                                    ((CheckPublicNetworkItem.DiagnoseResultPublicNetwork) info).getFailList()));
                        } else if (info instanceof CheckPrivateNetworkItem.DiagnoseResultPrivateNetwork) {
                            adapter.submitList(Objects.requireNonNull(
                                    ((CheckPrivateNetworkItem.DiagnoseResultPrivateNetwork) info).getFailList()));
                        }
                    } catch (Exception e) {
                        Logger.e("NetworkDiagnoseAdapter", "show network failed list error", e);
                    }

                    holder.rvResult.setAdapter(adapter);
                } else {
                    holder.rvResult.setVisibility(View.GONE);
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return diagnoseItemResults.size();
    }

    @NonNull
    @Override
    public DiagnoseHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflaterUtil.inflate(parent, R.layout.item_diagnose_process, parent, false);
        return new DiagnoseHolder(itemView);
    }

    public void setInterrupted(boolean interrupted) {
        isInterrupted = interrupted;
    }

    @Override
    public void onBindViewHolder(@NonNull DiagnoseHolder holder, int position) {
        // The position indexes straight into the shared list, so that list must not change size
        // unless the adapter is notified.
        DiagnoseItemResult item = diagnoseItemResults.get(position);
       setItem(holder, item);
    }


    /**
     * Copies the given result into the first row whose check type matches, then stops; if no row
     * matches, nothing changes.
     */
    public void setItem(DiagnoseItemResult item) {
        for (DiagnoseItemResult row : diagnoseItemResults) {
            if (row.getType() == item.getType()) {
                row.copyFrom(item);

                return;
            }
        }
    }

    /**
     * Overwrites the row at pos in place; a pos out of range throws from List.get.
     */
    public void setItem(int pos, DiagnoseItemResult item) {
        DiagnoseItemResult result = diagnoseItemResults.get(pos);
        result.copyFrom(item);
    }

    /**
     * Replaces the backing list reference without notifying, and the caller's list is used
     * directly.
     */
    public void setItem(List<DiagnoseItemResult> newList) {
        diagnoseItemResults = newList;
    }
}
