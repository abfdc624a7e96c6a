/*
 * Shows up to MAX_SIZE picked images plus a trailing "add" tile. setDataArray builds
 * wrapperDataArray from each LocalMedia path and appends an empty path while there are fewer than
 * MAX_SIZE entries. getItemCount counts the wrapper, while onBindViewHolder compares the position
 * with the media list size to choose an add tile or an image tile. Glide loads each tile's path.
 * Clicks go through onItemClick to the listener as ADD, DELETE or REVIEW, with the layout
 * position.
 */
package com.veldatix.sdk.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.luck.picture.lib.entity.LocalMedia;
import com.veldatix.sdk.R;
import com.veldatix.sdk.view.OnItemClickListener;

import java.util.ArrayList;
import java.util.List;

public class IssuesImageAdapter extends RecyclerView.Adapter<IssuesImageAdapter.FeedbackImageViewHolder> {
    /**
     * At this many images no add tile is appended.
     */
    public static final int MAX_SIZE = 3;

    private OnItemClickListener onItemClickListener;

    private List<LocalMedia> dataArray;

    /**
     * Holds the paths in the same order as dataArray, plus an optional trailing "" for the add
     * tile.
     */
    private List<String> wrapperDataArray = new ArrayList<>();


    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * The add-image drawable is both the placeholder and the error image, so a tile whose load
     * yields no picture shows the add icon.
     */
    RequestOptions options = new RequestOptions().centerCrop()
            .placeholder(R.drawable.com_veldatix_sdk_pic_add)
            .error(R.drawable.com_veldatix_sdk_pic_add)
            .priority(Priority.HIGH);

    public List<LocalMedia> getDataArray() {
        return dataArray;
    }

    public void setDataArray(List<LocalMedia> dataArray) {
        // dataArray must not be null, because reading its size throws otherwise.
        this.dataArray = dataArray;
        // Clearing first keeps repeated calls from piling up entries.
        wrapperDataArray.clear();
        // Two images give [p0, p1, ""] and a count of 3. Three images give [p0, p1, p2] with no
        // add tile.
        for (int i = 0; i < dataArray.size(); i++) {
            wrapperDataArray.add(dataArray.get(i).getPath());
        }
        // empty path is the "add image" slot
        if (wrapperDataArray.size() < MAX_SIZE) {
            wrapperDataArray.add("");
        }
    }

    public List<String> getWrapperDataArray() {
        return wrapperDataArray;
    }

    class FeedbackImageViewHolder extends RecyclerView.ViewHolder {

        ImageView feedbackImageView;
        ImageView closeImageView;

        FeedbackImageViewHolder(View itemView) {
            super(itemView);
            feedbackImageView = itemView.findViewById(R.id.iv_feedback);
            closeImageView = itemView.findViewById(R.id.iv_close);
        }
    }

    private Activity activity;

    public Activity getActivity() {
        return activity;
    }

    public IssuesImageAdapter(Activity activity, List<LocalMedia> dataArray) {
        this.activity = activity;
        // Going through setDataArray builds the wrapper list before the first count is asked for.
        this.setDataArray(dataArray);

    }

    @Override
    public FeedbackImageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater layoutInflater = LayoutInflater.from(getActivity());
        return new FeedbackImageViewHolder(layoutInflater.inflate(R.layout.com_veldatix_sdk_rv_item_issues_image, parent, false));
    }

    /**
     * The listener is read at click time, so one set after binding still gets the clicks. With no
     * listener the click is dropped.
     */
    private void onItemClick(int action, View v, int position) {
        if (onItemClickListener != null) {
            onItemClickListener.onItemClick(action, v, position);
        }
    }

    @Override
    public void onBindViewHolder(final FeedbackImageViewHolder holder, int position) {

        // With two images, position 2 is the add tile.
        if (position >= getDataArray().size()) {
            // INVISIBLE hides the close icon but keeps its space in the layout.
            holder.closeImageView.setVisibility(View.INVISIBLE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IssuesImageAdapter.this.onItemClick(OnItemClickListener.ACTION_ADD, v, holder.getLayoutPosition());
                }
            });
        } else {
            holder.closeImageView.setVisibility(View.VISIBLE);
            // The close icon deletes the image, and a tap elsewhere on the tile opens it for
            // review.
            holder.closeImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IssuesImageAdapter.this.onItemClick(OnItemClickListener.ACTION_DELETE, v, holder.getLayoutPosition());
                }
            });
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    IssuesImageAdapter.this.onItemClick(OnItemClickListener.ACTION_REVIEW, v, holder.getLayoutPosition());
                }
            });
        }


        // The add tile loads the empty path, so it relies on the placeholder and error image set
        // in options.
        Glide.with(getActivity())
                .load(getWrapperDataArray().get(position))
                .apply(options)
                .into(holder.feedbackImageView);


    }

    @Override
    public int getItemCount() {
        //1 for add
        return wrapperDataArray == null ? 0 : wrapperDataArray.size();
    }
}
