/*
 * Shows support issues in a RecyclerView, or a single placeholder row when the list is null or
 * empty. In that case getItemCount returns 1 and getItemViewType returns TYPE_EMPTY, so
 * onCreateViewHolder inflates the empty layout and the holder looks up only the hint text.
 * Otherwise every row shows a type label from a string array, a coloured status badge, the issue
 * id, the title and the formatted creation time. The view type depends only on the list size, not
 * on the position, so all rows share one type at any time. Layouts, widgets, strings and drawables
 * are resolved by name through ResourceUtils with the activity.
 */
package com.veldatix.sdk.adapter;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Issues;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class IssuesAdapter extends RecyclerView.Adapter<IssuesAdapter.IssuesViewHolder> {

    /**
     * These two values choose both the layout and the holder fields that get filled in.
     */
    static final int TYPE_EMPTY = 0;
    static final int TYPE_ITEM  = 1;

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

    private List<Issues> dataArray;
    /**
     * Labels indexed by the item's issue type, loaded once in the constructor.
     */
    private String[]     issuesTypeArray;
    private DateFormat   dateFormat;

    @SuppressLint("SimpleDateFormat")
    public IssuesAdapter(Activity activity, List<Issues> issuesList) {
        this.activity = activity;
        this.layoutInflater = LayoutInflater.from(activity);
        // "HH" is the hour in day from 0 to 23, so midnight prints as 00. The time zone and locale
        // are the device defaults.
        this.dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        this.issuesTypeArray = ResourceUtils.getArray(getActivity(), "com_veldatix_sdk_issues_type");
        if (issuesList == null)
            this.dataArray = new ArrayList<>();
        else
            this.dataArray = issuesList;
    }

    public void setDataArray(List<Issues> dataArray) {
        this.dataArray = dataArray;
    }

    public void addData(List<Issues> newData) {
    }

    @Override
    public int getItemViewType(int position) {

        // An empty list gives a count of 1, and position 0 then gets TYPE_EMPTY. With 4 issues,
        // every position gets TYPE_ITEM.
        return dataArray == null || dataArray.size() == 0 ? TYPE_EMPTY : TYPE_ITEM;
    }

    class IssuesViewHolder extends RecyclerView.ViewHolder {

        TextView issuesTypeTextView;
        TextView createTimeTextView;
        TextView issuesProcessTextView;

        TextView emptyTextView;
        TextView orderIdTextView;
        TextView titleTextView;

        /**
         * Only the fields for the given type are looked up, and the rest stay null. Binding must
         * therefore check the view type before touching any field.
         */
        IssuesViewHolder(View itemView, int viewType) {
            super(itemView);
            if (viewType == TYPE_ITEM) {
                issuesTypeTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_issues_type"));
                orderIdTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_order_id"));
                titleTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
                createTimeTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_create_time"));
                issuesProcessTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_issues_process"));
            } else if (viewType == TYPE_EMPTY) {
                emptyTextView = itemView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_hint_empty"));
            }
        }
    }

    @Override
    public IssuesViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // This stays 0 for any other viewType, but getItemViewType only returns the two handled
        // values.
        int layoutId = 0;
        if (viewType == TYPE_EMPTY) {
            layoutId = ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_rv_item_empty");
        } else if (viewType == TYPE_ITEM) {
            layoutId = ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_rv_item_issues");
        }
        return new IssuesViewHolder(layoutInflater.inflate(layoutId, parent, false), viewType);
    }

    @Override
    public void onBindViewHolder(final IssuesViewHolder holder, int position) {
        // For TYPE_EMPTY nothing is bound, so the hint text from the empty layout shows as it is.
        int  viewType = getItemViewType(position);
        if (viewType == TYPE_ITEM) {
            Issues item         = dataArray.get(position);
            int    issuesType   = item.getIssuesType();
            // Issue type 2 shows the third label. A type outside the array's bounds throws
            // ArrayIndexOutOfBoundsException.
            holder.issuesTypeTextView.setText(issuesTypeArray[issuesType]);
            // Status comes as a string. A null or non-numeric value throws NumberFormatException.
            int issuesStatus = Integer.parseInt(item.getStatus());
            // Values other than 0, 1 and 2 set neither the text nor the background of the badge.
            if (issuesStatus == 0) {
                holder.issuesProcessTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_issues_status_solving"));
                holder.issuesProcessTextView.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "com_veldatix_sdk_bg_rc_solid_green"));
            } else if (issuesStatus == 1) {
                holder.issuesProcessTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_issues_status_replied"));
                holder.issuesProcessTextView.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "com_veldatix_sdk_bg_rc_solid_blue"));
            } else if (issuesStatus == 2) {
                holder.issuesProcessTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_issues_status_finished"));
                holder.issuesProcessTextView.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(), "com_veldatix_sdk_bg_rc_solid_deep_indigo"));
            }
            // The resource string is a format pattern that takes the issue id as its argument.
            holder.orderIdTextView.setText(String.format(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_issues_order_id"), item.getIssuesId()));
            holder.titleTextView.setText(item.getTitle());
            // create time is in seconds
            Date curDate =  new Date(Long.parseLong(item.getCreateTime()) * 1000);
            // For example, "90" becomes 90000 ms after the epoch, shown in the device's default
            // zone. A non-numeric value throws NumberFormatException.
            String timeStr = dateFormat.format(curDate);
            holder.createTimeTextView.setText(timeStr);
            // The listener is captured only when it is set at bind time. Rows bound before
            // setOnItemClickListener get no click handler until they are bound again.
            if (onItemClickListener != null) {
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The layout position is read at click time, so it stays correct if rows
                        // shift after binding.
                        onItemClickListener.onItemClick(OnItemClickListener.ACTION_DEFAULT, v, holder.getLayoutPosition());
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // One row for the placeholder when there are no issues.
        if (dataArray == null || dataArray.size() == 0) {
            return 1;
        } else {
            return dataArray.size();
        }
    }

}
