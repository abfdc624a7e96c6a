/*
 * Shows notices as image previews in a RecyclerView. Each row loads the item's image URL through
 * Glide with shared options, or clears the image view when there is no URL. Each row is tagged
 * with its NoticeBoardItem, and a tap reports ACTION_DEFAULT with the current layout position. A
 * null list in the constructor becomes an empty list. setDataArray replaces the list by reference
 * without notifying, and a null list there gives a count of zero.
 */
package com.veldatix.sdk.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.veldatix.sdk.R;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.NoticeBoardItem;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class NoticeBoardAdapter extends RecyclerView.Adapter<NoticeBoardAdapter.NoticeBoardViewHolder> {

    private OnItemClickListener onItemClickListener;

    public OnItemClickListener getOnItemClickListener() {
        return onItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Shared by every row: centre-cropped, with the picture drawable shown while loading and on
     * failure, at high priority.
     */
    RequestOptions options = new RequestOptions().centerCrop()
            .placeholder(R.drawable.com_veldatix_sdk_pic_image)
            .error(R.drawable.com_veldatix_sdk_pic_image)
            .priority(Priority.HIGH);

    private LayoutInflater layoutInflater;
    private Activity       activity;

    public Activity getActivity() {
        return activity;
    }

    private List<NoticeBoardItem> dataArray;
    private DateFormat            dateFormat;

    public NoticeBoardAdapter(Activity activity, List<NoticeBoardItem> noticeBoardList) {
        this.layoutInflater = LayoutInflater.from(activity);
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.activity = activity;
        if (noticeBoardList == null)
            this.dataArray = new ArrayList<>();
        else
            this.dataArray = noticeBoardList;
    }

    public void setDataArray(List<NoticeBoardItem> dataArray) {
        // The caller must notify the RecyclerView after replacing the list.
        this.dataArray = dataArray;
    }

    public void addData(List<NoticeBoardItem> newData) {
    }

    @Override
    public int getItemViewType(int position) {

        return 1;
    }

    class NoticeBoardViewHolder extends RecyclerView.ViewHolder {

        ImageView previewImageView;

        NoticeBoardViewHolder(View itemView) {
            super(itemView);
            previewImageView = itemView.findViewById(R.id.iv_preview);
        }
    }

    @Override
    public NoticeBoardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new NoticeBoardViewHolder(layoutInflater.inflate(R.layout.com_veldatix_sdk_rv_item_notice_board, parent, false));
    }

    @Override
    public void onBindViewHolder(final NoticeBoardViewHolder holder, int position) {
        // Only positions below getItemCount reach this, so the list is non-null here.
        NoticeBoardItem item   = dataArray.get(position);
        String          imgUrl = item.getImage();
        // TextUtils.isEmpty treats null and "" the same, so both take the clear branch.
        if (!TextUtils.isEmpty(imgUrl)) {
            Glide.with(getActivity())
                    .load(imgUrl)
                    .apply(options)
                    .into(holder.previewImageView);
        } else {
            // A recycled row may still show, or still be loading, another notice's picture.
            Glide.with(getActivity()).clear(holder.previewImageView);
        }
        // The listener gets the clicked view, whose tag gives the NoticeBoardItem directly.
        holder.itemView.setTag(item);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener field is read at click time, unlike a check made at bind, so a
                // listener set after binding still gets the taps.
                if (onItemClickListener != null) {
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
