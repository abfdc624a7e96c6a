/*
 * Shows one title per FAQ item in a RecyclerView, using a single fixed row layout. Each row's view
 * is tagged with its FAQItem. A tap reports ACTION_DEFAULT along with the row's current layout
 * position. The list comes from the constructor, where null becomes an empty list, or from
 * setDataArray. A null list set later gives a count of zero, so onBindViewHolder is not called on
 * it.
 */
package com.veldatix.sdk.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatix.sdk.R;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.FAQItem;

import java.util.ArrayList;
import java.util.List;

public class FAQAdapter extends RecyclerView.Adapter<FAQAdapter.FAQViewHolder> {

    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    private LayoutInflater layoutInflater;
    private Activity       activity;

    public Activity getActivity() {
        return activity;
    }

    private List<FAQItem> dataArray;

    public FAQAdapter(Activity activity, List<FAQItem> faqList) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.activity = activity;
        if (faqList == null)
            this.dataArray = new ArrayList<>();
        else
            this.dataArray = faqList;
    }

    public void setDataArray(List<FAQItem> dataArray) {
        // Replaces the list by reference without notifying the RecyclerView. The caller must do
        // that.
        this.dataArray = dataArray;
    }

    public void addData(List<FAQItem> newData) {
    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    class FAQViewHolder extends RecyclerView.ViewHolder {

        TextView titleTextView;

        FAQViewHolder(View itemView) {
            super(itemView);
            titleTextView = itemView.findViewById(R.id.tv_title);
        }
    }

    @Override
    public FAQViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FAQViewHolder(layoutInflater.inflate(R.layout.com_veldatix_sdk_rv_item_faq, parent, false));
    }

    @Override
    public void onBindViewHolder(final FAQViewHolder holder, int position) {
        // The position is always below getItemCount, so the list is non-null whenever this runs.
        FAQItem item = dataArray.get(position);
        holder.titleTextView.setText(item.getTitle());
        // The clicked view is passed to the listener, and its tag gives the FAQItem without
        // indexing into the list.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    // The position is read when the click happens, so it follows the row if items
                    // move after binding.
                    onItemClickListener.onItemClick(OnItemClickListener.ACTION_DEFAULT, v, holder.getLayoutPosition());
                }
            }
        });

    }

    @Override
    public int getItemCount() {
        return dataArray == null ? 0 : dataArray.size();

    }

}
