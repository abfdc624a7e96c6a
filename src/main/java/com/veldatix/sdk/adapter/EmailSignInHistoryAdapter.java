/*
 * Lists saved email sign-in records for a ListView, with the newest record at the top, by reading
 * the backing list from its end. Each row shows the record's getU text and a delete icon. A tap on
 * either one goes to the item click listener as a select or delete action, together with the row's
 * display position. The constructor sets the activity, and the inflater comes from that activity,
 * so getView relies on it being set. A null list gives an empty adapter.
 */
package com.veldatix.sdk.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.account.LoginInfo;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.List;

public class EmailSignInHistoryAdapter extends BaseAdapter {

    /**
     * Held by reference and never reordered here. getItem reverses the order on read, so the last
     * element appears in row 0.
     */
    private List<LoginInfo>   loginInfoList;
    private Activity          activity;
    private LayoutInflater    inflater;
    private OnItemClickListener itemClickListener;

    public EmailSignInHistoryAdapter(Activity activity) {
        setActivity(activity);
    }

    @Override
    public int getCount() {
        return getLoginInfoList() == null ? 0 : getLoginInfoList().size();
    }

    @Override
    public LoginInfo getItem(int i) {
        List<LoginInfo> _loginInfoList = getLoginInfoList();
        if (_loginInfoList == null) return null;
        // newest entry first
        int index = _loginInfoList.size() - 1 - i;
        // With three entries, row 0 reads index 2 and row 2 reads index 0. A row number outside 0
        // to count-1 makes get throw.
        return _loginInfoList.get(index);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),
            "com_veldatix_sdk_lv_item_email_history"), null);
            holder.accountTextView = convertView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_account"));
            holder.deleteImageView = convertView.findViewById(ResourceUtils.getWidgetId(getActivity(), "iv_delete"));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Both listeners are set again on every bind, so a recycled row reports the position it
        // now shows and not the one it was created for.
        holder.deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    // This is the display position, not a list index. getItem(position), which
                    // reads index size-1-position, returns the matching record.
                    getItemClickListener().onItemClick(OnItemClickListener.ACTION_DELETE, v, position);
                }
            }
        });
        holder.accountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getItemClickListener() != null) {
                    getItemClickListener().onItemClick(OnItemClickListener.ACTION_SELECT, v, position);
                }
            }
        });
        LoginInfo loginInfo = getItem(position);
        if (loginInfo != null) {
            if (loginInfo.getU() != null) {
                holder.accountTextView.setText(loginInfo.getU());
            }
        }


        return convertView;
    }

    public OnItemClickListener getItemClickListener() {
        return itemClickListener;
    }

    public void setItemClickListener(OnItemClickListener itemClickListener) {
        this.itemClickListener = itemClickListener;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
        // The inflater is rebuilt here, so replacing the activity also changes the inflater that
        // getView uses.
        inflater = LayoutInflater.from(activity);
    }

    public List<LoginInfo> getLoginInfoList() {
        return loginInfoList;
    }

    public void setLoginInfoList(List<LoginInfo> loginInfoList) {
        // This does not notify the ListView. The caller must call notifyDataSetChanged before the
        // rows redraw.
        this.loginInfoList = loginInfoList;
    }

    private static class ViewHolder {
        TextView  accountTextView;
        ImageView deleteImageView;
    }
}
