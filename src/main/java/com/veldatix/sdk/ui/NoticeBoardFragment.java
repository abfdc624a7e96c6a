/*
 * Shows the notice board as a list dialog and sends a tapped entry to an external app, a browser
 * or an in-SDK web view. onViewCreated wires the RecyclerView to noticeBoardData through
 * NoticeBoardAdapter and starts loadData. On success, onDataLoaded replaces the list contents; on
 * failure, only a toast is shown. onItemClick reads the entry's type: "2" goes to Twitter,
 * Facebook or a plain link, depending on the entry's app field; "1" opens DisplayWebViewFragment;
 * any other type does nothing. Both the back key and the back view dismiss the dialog.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatix.sdk.R;
import com.veldatix.sdk.adapter.NoticeBoardAdapter;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.customerservice.NoticeBoardItem;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class NoticeBoardFragment extends BaseDialogFragment implements View.OnClickListener,OnItemClickListener {
    public static String TAG = NoticeBoardFragment.class.getSimpleName();
    private View backView;
    private TextView titleTextView;
    private RecyclerView noticeBoardRecyclerView;
    private NoticeBoardAdapter adapter;
    /**
     * Owned by this fragment and handed to the adapter; onDataLoaded refills it in place, and
     * onItemClick indexes it by position.
     */
    private ArrayList<NoticeBoardItem> noticeBoardData = new ArrayList<>();



    public static NoticeBoardFragment newInstance() {
        return new NoticeBoardFragment();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = inflater.inflate(R.layout.com_veldatix_sdk_notice_board, container, false);
        backView = view.findViewById(R.id.view_back);
        titleTextView = view.findViewById(R.id.tv_title);
        noticeBoardRecyclerView = view.findViewById(R.id.rv_notice_board);
        titleTextView.setText(R.string.com_veldatix_sdk_title_notice_board);
        backView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        noticeBoardRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        noticeBoardRecyclerView.addItemDecoration(new IssuesDividerItemDecoration(
                IssuesDividerItemDecoration.VERTICAL, 20));
        noticeBoardRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new NoticeBoardAdapter(getActivity(),noticeBoardData);
        adapter.setOnItemClickListener(this);
        noticeBoardRecyclerView.setAdapter(adapter);

        // Loading starts after the adapter is attached, so the refresh in the callback reaches a
        // list already on screen; until the answer arrives, the list is empty.
        loadData();

        // open makes the dialog non-cancelable, so back would otherwise do nothing. Only the
        // key-down is acted on, and other keys return false so the dialog handles them.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener()
        {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event)
            {
                boolean handle = false;
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && event.getAction() == KeyEvent.ACTION_DOWN)
                {
                    dismiss();
                    handle =true;
                }
                return handle;
            }
        });
    }

    private void loadData() {
        CustomerServiceManager.getInstance().getNoticeBoardList(new OperateCallback<List<NoticeBoardItem>>() {
            @Override
            public void onSuccess(List<NoticeBoardItem> data) {
                onDataLoaded(data);
            }

            @Override
            public void onFailure(String message) {
                showToast(message);
            }
        });
    }

    /**
     * A null result keeps whatever is shown, while an empty list clears it.
     */
    private void onDataLoaded(List<NoticeBoardItem> newData){
        if(newData != null) {
            noticeBoardData.clear();
            noticeBoardData.addAll(newData);
            adapter.setDataArray(noticeBoardData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            dismiss();
        }
    }

    /**
     * Drops any instance tagged TAG, puts the transaction on the back stack, dismisses the
     * caller's dialog and shows a fresh non-cancelable board.
     */
    public static void open(Activity activity,DialogFragment currentFragment) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        NoticeBoardFragment nextFragment = NoticeBoardFragment.newInstance();
        nextFragment.setCancelable(false);
        if(currentFragment !=null){
            currentFragment.dismiss();
        }
        nextFragment.show(ft, TAG);

    }

    @Override
    public void onItemClick(int action, View view, int position) {
        NoticeBoardItem item;
        // When the view's tag is set, it is cast to the NoticeBoardItem and takes precedence over
        // position; the action argument is never consulted.
        if(view.getTag() == null){
            item = noticeBoardData.get(position);
        }else{
            item = (NoticeBoardItem) view.getTag();
        }

        String type = item.getType();
        if(TextUtils.equals(type,"2")){
            String externalLink = item.getExternalLink();
            String externalApp = item.getExternalApp();
            String userName = item.getUserName();
            String userId = item.getUserId();
            // The app name decides the route before the link is looked at, so a Twitter or
            // Facebook entry never uses externalLink.
            if(TextUtils.equals(externalApp,"twitter")){
                openTwitterHomePage(userId,userName);
            }else if(TextUtils.equals(externalApp,"facebook")){
                openFacebookHomePage(userId,userName);
            }else if(externalLink != null && !externalLink.isEmpty()) {
                Uri uri = Uri.parse(externalLink);
                Intent externalIntent = new Intent();
                externalIntent.setAction(Intent.ACTION_VIEW);
                externalIntent.setData(uri);
                // No installed app may handle the link's scheme.
                try {
                    getActivity().startActivity(externalIntent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }else if(TextUtils.equals(type,"1")){
            String internalLink = item.getInternalLink();
            // The web view is titled with the current title text, which onCreateView set to the
            // notice board title.
            DisplayWebViewFragment.open(getActivity(),titleTextView.getText().toString(),internalLink);
        }

    }

    /**
     * Opens the Facebook app's page URI built from the id. Any exception from the package lookup
     * or from that start falls back to the web page built from the name, and that fallback start
     * sits outside the try.
     */
    private void openFacebookHomePage(String id,String name) {
        String uriPrefix = "fb://page/";
        String web_uri = "https://www.facebook.com/" + name;
        String uri = uriPrefix +id;
        try {
            // throws if the Facebook app is not installed
            getActivity().getPackageManager().
                    getPackageInfo("com.facebook.katana",0);
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }catch (Exception e) {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_uri)));
        }
    }

    private void openTwitterHomePage(String id,String name){
        String uriPrefix = "twitter://user?user_id=";
        String uri = uriPrefix+id;
        String web_uri = "https://twitter.com/" + name;
        try
        {
            getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri)));
        }
        catch (ActivityNotFoundException e)
        {
            try {
                getActivity().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(web_uri)));
            } catch (Exception err) {
                err.printStackTrace();
            }
        }
    }
}
