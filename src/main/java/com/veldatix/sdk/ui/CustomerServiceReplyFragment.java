/*
 * Shows the replies to one issue as a paged pull-to-refresh list, and opens the new-reply screen
 * or goes back to the issue list. The Issues object is put into the arguments bundle by
 * newInstance and read back in onCreate. Its id scopes every loadReplyList call. Paging works
 * through shared state: loadDataAction is set before loadData, and onDataLoaded reads it to
 * replace or append the replies and to advance pageNumber. Layouts, views and strings are looked
 * up by resource name through ResourceUtils, so a renamed resource shows up only at run time.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.veldatix.sdk.adapter.ReplyAdapter;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Issues;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Reply;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.ui.PhotoView;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceReplyFragment extends BaseDialogFragment implements View.OnClickListener, SwipyRefreshLayout.OnRefreshListener {
    public static String TAG = CustomerServiceReplyFragment.class.getSimpleName();

    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;

    private View backView;
    private TextView titleTextView;
    private RecyclerView replyRecyclerView;
    private ReplyAdapter adapter;
    /**
     * Set by setIssues and also stored in the arguments. onCreate overwrites it with the arguments
     * copy, so a value from setIssues alone does not survive onCreate.
     */
    private Issues issues;
    private Button newReplyButton;
    private SwipyRefreshLayout refreshLayout;

    private List<Reply> replyData = new ArrayList<>();
    /**
     * The next page a bottom swipe requests. It is reset to 1 whenever the view is created.
     */
    private int pageNumber = 1;
    private int loadDataAction;


    private View bigPhotoContent;
    private PhotoView bigPhotoView;

    public void setIssues(Issues issues) {
        this.issues = issues;
    }

    public static CustomerServiceReplyFragment newInstance(Issues issues) {
        CustomerServiceReplyFragment fragment = new CustomerServiceReplyFragment();
        fragment.setIssues(issues);
        // Kept in the arguments as well, for the fragment that the system recreates.
        Bundle arguments = new Bundle();
        arguments.putSerializable("issues", issues);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needs the arguments that newInstance sets: without them getArguments() returns null.
        issues = (Issues) getArguments().getSerializable("issues");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_customer_service_reply"), container, false);
        backView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        refreshLayout = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_refresh"));
        replyRecyclerView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "rv_reply"));
        newReplyButton = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_new_reply"));
        bigPhotoView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "big_photo_view"));
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_customer_service"));
        backView.setOnClickListener(this);
        newReplyButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        replyRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        replyRecyclerView.addItemDecoration(new IssuesDividerItemDecoration(IssuesDividerItemDecoration.VERTICAL, 20));
        replyRecyclerView.setItemAnimator(new DefaultItemAnimator());
        // The adapter gets replyData and bigPhotoView. replyData is later replaced by reference,
        // so each update passes the current list back through setDataArray.
        adapter = new ReplyAdapter(getActivity(), replyData, bigPhotoView);
        replyRecyclerView.setAdapter(adapter);

        pageNumber = 1;
        loadDataAction = ACTION_REFRESH;
        // The first load counts as a refresh, so a recreated view always starts again from page 1.
        loadData(pageNumber);
    }

    private void loadData(int page) {
        refreshLayout.setRefreshing(true);
        // issues must be non-null here, because its id selects whose replies come back.
        CustomerServiceManager.getInstance().loadReplyList(issues.getIssuesId(), page, new OperateCallback<List<Reply>>() {
            @Override
            public void onSuccess(List<Reply> result) {
                onDataLoaded(result);
                refreshLayout.setRefreshing(false);
            }

            @Override
            public void onFailure(String msg) {
                refreshLayout.setRefreshing(false);
                showToast(msg);
            }
        });
    }

    private void onDataLoaded(List<Reply> newData) {
        // A null or empty page leaves the replies, the adapter and pageNumber unchanged. A refresh
        // of 8 replies sets pageNumber to 2, and a load-more of 8 more makes 16 replies with
        // pageNumber 3.
        if (newData == null || newData.size() == 0) {
            return;
        } else {
            // A refresh that brings its first page starts the count again.
            pageNumber = loadDataAction == ACTION_REFRESH ? 2 : pageNumber + 1;
        }
        if (loadDataAction == ACTION_REFRESH) {
            // A refresh adopts the returned list object itself, and later load-mores append to it.
            replyData = newData;
        } else if (loadDataAction == ACTION_LOAD_MORE) {
            replyData.addAll(newData);
        }
        adapter.setDataArray(replyData);
        adapter.notifyDataSetChanged();

        if (loadDataAction == ACTION_LOAD_MORE) {
            RecyclerView.LayoutManager layoutManager = replyRecyclerView.getLayoutManager();
            // The scroll to the last reply is skipped when the RecyclerView has no layout manager.
            if (layoutManager != null) {
                replyRecyclerView.scrollToPosition(layoutManager.getItemCount() - 1);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Back does not just close this dialog. Through CustomerServiceMainFragment.open it
            // dismisses this one and shows a new issue list, which loads again from page 1.
            CustomerServiceMainFragment.open(getActivity(), this);
        } else if (v == newReplyButton) {
            // The current issue is passed on so the new reply is attached to it.
            NewReplyFragment.open(getActivity(), this, issues);
        }
    }


    public static void open(Activity activity, DialogFragment currentFragment, Issues issues) {
        // Any dialog already tagged TAG is removed in the same transaction, and the calling dialog
        // is dismissed before the new one is shown.
        final android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        CustomerServiceReplyFragment nextFragment = newInstance(issues);
        // Non-cancelable, so the back key and outside touches do nothing and only backView leaves
        // the screen.
        nextFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        nextFragment.show(ft, TAG);
    }


    @Override
    public void onRefresh(SwipyRefreshLayoutDirection direction) {
        if (direction == SwipyRefreshLayoutDirection.TOP) {
            // pageNumber is reset only when the first page arrives, so a refresh that fails or
            // brings nothing leaves the next page to load as it was.
            loadDataAction = ACTION_REFRESH;
            loadData(1);
        } else if (direction == SwipyRefreshLayoutDirection.BOTTOM) {
            loadDataAction = ACTION_LOAD_MORE;
            loadData(pageNumber);
        }
    }
}
