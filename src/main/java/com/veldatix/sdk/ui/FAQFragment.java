/*
 * Shows a dialog with a vertical list of FAQ entries that CustomerServiceManager fetches
 * asynchronously. The entries land in a list held by both the fragment and the adapter. Tapping an
 * entry opens its link in a web view titled with this dialog's title. A treaty button appears only
 * when the default language is Japanese. The back key and the back view both just close this
 * dialog.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldatix.sdk.R;
import com.veldatix.sdk.adapter.FAQAdapter;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.customerservice.CustomerServiceManager;
import com.veldatix.sdk.ygbusinesslibs.customerservice.FAQItem;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.LocaleUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * FAQ主界面Dialog
 */
public class FAQFragment extends BaseDialogFragment implements View.OnClickListener, OnItemClickListener {

    public static String TAG = "FAQFragment";
    private View backView;
    private TextView titleTextView;
    private Button treatyButton;

    private RecyclerView faqRecyclerView;

    /**
     * This list is passed to the adapter and refilled in place when data arrives, so its reference
     * stays stable.
     */
    private ArrayList<FAQItem> faqData = new ArrayList<>();
    private FAQAdapter adapter;

    public static FAQFragment newInstance() {
        return new FAQFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable
    ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.com_veldatix_sdk_faq, container, false);

        backView = v.findViewById(R.id.view_back);
        titleTextView = v.findViewById(R.id.tv_title);
        treatyButton = v.findViewById(R.id.btn_treaty);
        faqRecyclerView = v.findViewById(R.id.rv_faq);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(R.string.com_veldatix_sdk_title_faq);
        treatyButton.setOnClickListener(this);
        backView.setOnClickListener(this);
        // Compares the default locale's language code against "ja"; in any other language the
        // treaty button is removed from the layout.
        if(!LocaleUtils.getDefaultLanguage(getActivity()).getLanguage().equals("ja")){
            treatyButton.setVisibility(View.GONE);
        }
        // 设置Item添加和移除的动画
        faqRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        faqRecyclerView.addItemDecoration(new IssuesDividerItemDecoration(LinearLayoutManager.VERTICAL, 20));
        faqRecyclerView.setItemAnimator(new DefaultItemAnimator());
        adapter = new FAQAdapter(getActivity(), faqData);
        adapter.setOnItemClickListener(this);
        faqRecyclerView.setAdapter(adapter);
        // The fetch starts only after the adapter is attached, so the callback can fill the list.
        loadData();

        // The back key on key-down closes only this dialog and consumes the event; key-up and
        // other keys return false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    dismiss();
                    handled = true;
                }
                return handled;
            }
        });
    }

    private void loadData() {
        CustomerServiceManager.getInstance().getFAQList(new OperateCallback<List<FAQItem>>() {

            @Override
            public void onSuccess(List<FAQItem> result) {
                onDataLoaded(result);
            }

            @Override
            public void onFailure(String msg) {
                // On failure the message is shown as a toast, and the list keeps its current
                // contents.
                showToast(msg);
            }
        });
    }

    /**
     * A null result is ignored. Otherwise the shared list is cleared and refilled, then the
     * adapter is told to redraw.
     */
    private void onDataLoaded(List<FAQItem> newData) {
        if (newData != null) {
            faqData.clear();
            faqData.addAll(newData);
            adapter.setDataArray(faqData);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            dismiss();
        } else if (v == treatyButton) {
            TreatyMainFragment.open(getActivity(), null);
        }
    }

    /**
     * Replaces any dialog under TAG and adds the transaction to the back stack. The caller's
     * dialog, if one is given, is dismissed first.
     */
    public static void open(Activity activity, DialogFragment currentFragment) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        FAQFragment dialogFragment = FAQFragment.newInstance();
        dialogFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        dialogFragment.show(ft, TAG);
    }


    @Override
    public void onItemClick(int action, View view, int position) {
        FAQItem faqItem;
        // An item view's tag, when set, is taken as its FAQItem; otherwise the entry is looked up
        // by position in faqData.
        if (view.getTag() == null) {
            faqItem = faqData.get(position);
        } else {
            faqItem = (FAQItem) view.getTag();
        }
        String url = faqItem.getLink();
        DisplayWebViewFragment.open(getActivity(), titleTextView.getText().toString(), url);
    }
}
