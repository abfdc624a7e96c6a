/*
 * Binds customer-service reply records to rows of a RecyclerView. Each row shows a name, a
 * formatted time, the message text and up to three thumbnail images. Tapping a thumbnail loads the
 * same URL into a full-size PhotoView that the caller supplies; tapping that view hides it again.
 * The view type comes from whether the user replied, and it decides whether a row with images
 * shows its thumbnails or gets an orange highlight instead. Every view in a row is looked up by
 * resource name through ResourceUtils, so the layout must use exactly those widget ids.
 */
package com.veldatix.sdk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.request.RequestOptions;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Reply;
import com.veldatix.sdk.ygcommonlibs.ui.PhotoView;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ReplyAdapter extends RecyclerView.Adapter<ReplyAdapter.ReplyViewHolder> {
    private Activity activity;
    public Activity getActivity(){
        return activity;
    }
    private LayoutInflater layoutInflater;
    private RequestOptions options;
    private DateFormat dateFormat;
    private List<Reply> dataArray;
    private String[] issuesTypeArray;
    /**
     * A single viewer shared by every row, so opening a second image replaces the first one
     * instead of stacking.
     */
    private PhotoView bigPhotoView;

    private OnItemClickListener onItemClickListener;
    public OnItemClickListener getOnItemClickListener(){
        return onItemClickListener;
    }
    public void setOnItemClickListener(OnItemClickListener clickListener){
        this.onItemClickListener = clickListener;
    }

    @SuppressLint("SimpleDateFormat")
    public ReplyAdapter(Activity activity, List<Reply> replyList,PhotoView bigPhotoView) {
        this.activity = activity;
        this.bigPhotoView = bigPhotoView;
        this.issuesTypeArray = ResourceUtils.getArray(getActivity(),"com_veldatix_sdk_issues_type");
        layoutInflater = LayoutInflater.from(activity);
        // "HH" is the 0-23 hour, so a time just after midnight prints as 00.
        dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A null list becomes an empty one, so getItemViewType and onBindViewHolder can index the
        // list without a null check.
        if (replyList == null) {
            dataArray = new ArrayList<>();
        } else {
            dataArray = replyList;
        }
        // Thumbnails and the full-size viewer both load with these options, so they share one
        // placeholder and one error drawable.
        options = new RequestOptions()
                .centerInside()//通过调用该函数保证加载的缩略图尺寸与原始尺寸的比例一致
                .placeholder(ResourceUtils.getDrawableId(getActivity(), "com_veldatix_sdk_pic_image"))//占位图
                .error(ResourceUtils.getDrawableId(getActivity(), "com_veldatix_sdk_pic_image"))//加载出错图
                .priority(Priority.HIGH);
    }

    public void setDataArray(List<Reply> dataArray) {
        this.dataArray = dataArray;
    }

    public void addData(List<Reply> data) {
    }

    @Override
    public int getItemViewType(int position) {
        // Rows where the user replied are type 1 and all others are type 2. onBindViewHolder
        // compares against 2 to pick the orange style.
        return dataArray.get(position).isUserReplied() ? 1 : 2;
    }

    @NonNull
    @Override
    public ReplyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Both view types inflate the same layout. The type only changes what onBindViewHolder
        // does with it.
        return new ReplyViewHolder(layoutInflater.inflate(
                ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_rv_item_reply"), parent, false));
    }

    @SuppressLint("DefaultLocale")
    @Override
    public void onBindViewHolder(ReplyViewHolder holder, final int position) {
        Reply reply = dataArray.get(position);
        holder.userNameTextView.setText(reply.getName());
        // The green name colour is set again on every bind because the orange branch below changes
        // it on recycled holders.
        holder.userNameTextView.setTextColor(Color.parseColor("#59D30F"));
        // A recycled holder may still have the orange background of another row.
        holder.messageContent.setBackgroundResource(0);
        // 普通文本
        holder.msgTextView.setText(reply.getMessage());
        //标记时间
        holder.timestampTextView.setText(reply.getTimestamp());
        // The timestamp is read as whole seconds and scaled to milliseconds, so "1600000000"
        // becomes 1600000000000L. A non-numeric string makes Long.parseLong throw
        // NumberFormatException.
        Date curDate = new Date(Long.parseLong(reply.getTimestamp())*1000L);
        String time = dateFormat.format(curDate);
        holder.timestampTextView.setText(time);
        List<String> imgList = dataArray.get(position).getImgList();
        if (imgList != null) {
            int imgListSize = imgList.size();
            if (imgListSize != 0) {
                // A type-2 row that has images but is not the first row gets the orange name and
                // background, and its images stay hidden. Row 0 and type-1 rows show their images.
                if (position != 0 && getItemViewType(position) == 2) {
                    // 更改局部 颜色
                    holder.userNameTextView.setTextColor(Color.parseColor("#FFA200"));

                    holder.messageContent.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"com_veldatix_sdk_pic_bg_reply_orange"));
                    holder.hideImageViews();
                } else {
                    // This resets all three thumbnails to INVISIBLE first, so a recycled holder
                    // shows no image left over from an earlier row.
                    holder.showImageViews();
                    // Index i addresses imageViewArray directly, so the list is expected to hold
                    // no more than three URLs.
                    for (int i = 0; i < imgListSize; i++) {
                        final String url = imgList.get(i);
                        // An empty URL leaves its slot invisible, but it still holds its place in
                        // the row, which keeps the slots in order.
                        if (!TextUtils.isEmpty(url)) {
                            holder.imageViewArray[i].setVisibility(View.VISIBLE);
                            // thumbnail(0.1f) shows a tenth-size version first while the full
                            // image loads.
                            Glide.with(getActivity())
                                    .load(url)
                                    .apply(options)
                                    .thumbnail(0.1f)
                                    .into(holder.imageViewArray[i]);
                            // The listener captures this row's URL, so rebinding a recycled holder
                            // replaces the listener and the old URL goes with it.
                            holder.imageViewArray[i].setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    registerPhotoClick(v,url);
                                }
                            });
                        }
                    }
                }
            } else {
                holder.hideImageViews();
            }
        } else{
            holder.hideImageViews();
        }
    }

    private void registerPhotoClick(View view,String url){
        // The viewer is made visible before the load starts, so the placeholder from options shows
        // until the image arrives.
        bigPhotoView.setVisibility(View.VISIBLE);
        Glide.with(getActivity())
                .load(url)
                .apply(options)
                .into(bigPhotoView);
        bigPhotoView.enable();
        // The listener is set again on every tap. Only the latest one is kept, and all it does is
        // hide the viewer.
        bigPhotoView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigPhotoView.setVisibility(View.GONE);
            }
        });
    }


    @Override
    public int getItemCount() {
        // setDataArray can store null, so the count falls back to 0 rather than throwing.
        return dataArray == null ? 0 : dataArray.size();
    }

    class ReplyViewHolder extends RecyclerView.ViewHolder {
        // 头部视图 用户名 时间戳
        TextView userNameTextView;
        TextView timestampTextView;
        // 内容 消息
        RelativeLayout messageContent;
        TextView msgTextView;
        // 内容 图片
        View imageContent;
        PhotoView issues1ImageView;
        PhotoView issues2ImageView;
        PhotoView issues3ImageView;
        /**
         * The three image views in order, so URL index 0..2 maps to iv_img1..iv_img3.
         */
        private PhotoView[] imageViewArray = new PhotoView[3];

        ReplyViewHolder(View itemView) {
            super(itemView);
            // 获取 头部视图 用户名 时间戳
            userNameTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_user_name"));
            timestampTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_timestamp"));
            // 获取 内容视图
            messageContent = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "rv_message_content"));
            msgTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_msg"));
            // 获取 图片布局
            imageContent = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_image"));
            issues1ImageView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "iv_img1"));
            issues2ImageView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "iv_img2"));
            issues3ImageView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "iv_img3"));
            imageViewArray[0] = issues1ImageView;
            imageViewArray[1] = issues2ImageView;
            imageViewArray[2] = issues3ImageView;
            // Thumbnails start invisible, and binding reveals only the slots that have a non-empty
            // URL.
            for (PhotoView photoView : imageViewArray) {
                photoView.setVisibility(View.INVISIBLE);
            }
        }

        private void hideImageViews() {
            // GONE on the container removes the whole image area from the layout. Each image's own
            // visibility is left as it was until showImageViews resets it.
            imageContent.setVisibility(View.GONE);
        }

        private void showImageViews() {
            for (PhotoView imageView : imageViewArray) {
                imageView.setVisibility(View.INVISIBLE);
            }
            imageContent.setVisibility(View.VISIBLE);
        }


    }
}
