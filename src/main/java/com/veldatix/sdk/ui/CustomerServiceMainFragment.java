/*
 * Shows the user's support issues as a paged list in a dialog, with pull-to-refresh at the top and
 * load-more at the bottom, and opens the reply screen or the new-issue screen from it.
 * onViewCreated wires the views and starts the first load. Each swipe sets loadDataAction and then
 * calls loadData, whose callback hands the result to onDataLoaded. loadDataAction must be set
 * before loadData runs, because onDataLoaded reads it when the result arrives to decide between
 * replacing the list and appending to it and how to advance pageNumber.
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
import com.veldatix.sdk.R;
import com.veldatix.sdk.adapter.IssuesAdapter;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.customerservice.Issues;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;

import java.util.ArrayList;
import java.util.List;

public class CustomerServiceMainFragment extends BaseDialogFragment implements View.OnClickListener, OnItemClickListener, SwipyRefreshLayout.OnRefreshListener {

    public static String TAG = CustomerServiceMainFragment.class.getSimpleName();

    private static final int ACTION_REFRESH = 1;
    private static final int ACTION_LOAD_MORE = 2;

    private View backView;
    private TextView titleTextView;
    private RecyclerView issuesRecycleView;
    private IssuesAdapter adapter;

    private List<Issues> issuesList = new ArrayList<>();
    /**
     * The next page a bottom swipe will request. It starts at 1, becomes 2 after a refresh returns
     * data, and grows by one after each non-empty load-more.
     */
    private int pageNumber = 1;
    /**
     * Holds ACTION_REFRESH or ACTION_LOAD_MORE for the request in flight. It is read only in
     * onDataLoaded.
     */
    private int loadDataAction;
    private Button newIssuesButton;

    SwipyRefreshLayout refreshLayout;


    public static CustomerServiceMainFragment newInstance() {
        return new CustomerServiceMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.com_veldatix_sdk_customer_service_main, container, false);
        backView = rootView.findViewById(R.id.view_back);
        titleTextView = rootView.findViewById(R.id.tv_title);
        refreshLayout = rootView.findViewById(R.id.view_refresh);
        issuesRecycleView = rootView.findViewById(R.id.rv_issues);
        newIssuesButton = rootView.findViewById(R.id.btn_new_issues);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(R.string.com_veldatix_sdk_title_customer_service);
        backView.setOnClickListener(this);
        newIssuesButton.setOnClickListener(this);
        refreshLayout.setOnRefreshListener(this);

        issuesRecycleView.setLayoutManager(new LinearLayoutManager(getActivity()));
        issuesRecycleView.addItemDecoration(new IssuesDividerItemDecoration(IssuesDividerItemDecoration.VERTICAL, 20));
        issuesRecycleView.setItemAnimator(new DefaultItemAnimator());
        adapter = new IssuesAdapter(getActivity(), issuesList);
        adapter.setOnItemClickListener(this);
        issuesRecycleView.setAdapter(adapter);

        // The first load counts as a refresh, so its result replaces the empty list and pageNumber
        // becomes 2.
        loadDataAction = ACTION_REFRESH;
        loadData(pageNumber);
    }


    @Override
    public void onClick(View v) {
        if (v == backView) {
            dismiss();
        } else if (v == newIssuesButton) {
            NewIssuesFragment.open(getActivity(), this);
        }
    }

    private void loadData(int page) {
        // The spinner stays on until the callback runs, and both the success and the failure
        // branch turn it off.
        refreshLayout.setRefreshing(true);
        CustomerServiceManager.getInstance().loadIssuesList(page, new OperateCallback<List<Issues>>() {
            @Override
            public void onSuccess(List<Issues> result) {
                refreshLayout.setRefreshing(false);
                onDataLoaded(result);
            }

            @Override
            public void onFailure(String msg) {
                refreshLayout.setRefreshing(false);
                showToast(msg);
            }
        });
    }

    private void onDataLoaded(List<Issues> newData) {
        // A null or empty page changes nothing: the list, the adapter and pageNumber stay as they
        // were. After a refresh returns 10 issues, pageNumber is 2. A bottom swipe that then
        // brings 5 issues makes the list 15 long and pageNumber 3.
        if (newData == null || newData.size() == 0) {
            return;
        } else {
            // A refresh that brings its first page starts the count again.
            pageNumber = loadDataAction == ACTION_REFRESH ? 2 : pageNumber + 1;
        }
        if (loadDataAction == ACTION_REFRESH) {
            // A refresh swaps in the returned list object, and later load-mores append to that
            // object. setDataArray below hands the new reference to the adapter so it stays in
            // step.
            issuesList = newData;
        } else if (loadDataAction == ACTION_LOAD_MORE) {
            issuesList.addAll(newData);
        }
        adapter.setDataArray(issuesList);
        adapter.notifyDataSetChanged();

        if (loadDataAction == ACTION_LOAD_MORE) {
            // After an append the list scrolls to its last item, for example position 14 when
            // there are 15 issues.
            issuesRecycleView.scrollToPosition(issuesRecycleView.getLayoutManager().getItemCount() - 1);
        }
    }


    public static void open(Activity activity, DialogFragment currentFragment) {
        // Any dialog already tagged TAG is removed in the same transaction that shows the new one,
        // so only one copy is on screen.
        final android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        CustomerServiceMainFragment nextFragment = newInstance();
        // A non-cancelable dialog ignores the system back key and outside touches, so it closes
        // only through backView.
        nextFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        nextFragment.show(ft, TAG);
    }

    @Override
    public void onItemClick(int action, View view, int position) {
        // position indexes issuesList, which is the same list the adapter was last given, so the
        // clicked row and the issue passed on match.
        CustomerServiceReplyFragment.open(getActivity(), this, issuesList.get(position));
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
