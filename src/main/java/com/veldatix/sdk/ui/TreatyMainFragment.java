/*
 * Presents a non-cancelable dialog that lists the service policy documents and opens the matching
 * TreatyFragment for the row tapped. Callers show it through open, which replaces any dialog
 * already registered under TAG and dismisses the caller's dialog first. onCreateView looks up the
 * layout, widgets and title by name through ResourceUtils and routes every row's clicks to
 * onClick. onClick picks the document type by comparing the clicked view with the stored fields.
 * Because setCancelable(false) stops the framework from cancelling on back, the key listener set
 * in onViewCreated dismisses the dialog itself.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public class TreatyMainFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Used both to register the dialog with the FragmentManager and to find a previous instance in
     * open.
     */
    public static String TAG = "TreatyMainFragment";

    private View backView;
    private TextView titleTextView;
    private View userTreatyView;
    private View privacyPolicyView;
    private View paymentServiceView;
    private View specialCommTransactionView;
    private View accountProtectionView;

    public static TreatyMainFragment newInstance() {
        return new TreatyMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // Resources are resolved by name at run time, not through generated R ids, so the layout
        // and each widget name below must exist exactly as spelled; onClick's comparisons depend
        // on each lookup finding its view.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_treaty_main"), container, false);

        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        userTreatyView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_user_treaty"));
        privacyPolicyView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_privacy_policy"));
        paymentServiceView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_payment_services_act"));
        specialCommTransactionView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_specified_commercial_transaction_act"));
        accountProtectionView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_account_protection"));

        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_service_policy"));

        backView.setOnClickListener(this);
        userTreatyView.setOnClickListener(this);
        privacyPolicyView.setOnClickListener(this);
        paymentServiceView.setOnClickListener(this);
        specialCommTransactionView.setOnClickListener(this);
        accountProtectionView.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The listener is attached here because getDialog() returns the dialog only once it
        // exists. Only the ACTION_DOWN of a back press dismisses and is consumed; the matching
        // ACTION_UP returns false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Views are matched by reference, and a click on any other view does nothing. The document
        // dialogs are opened with a null current fragment, so this list is not dismissed by them.
        if (v == backView) {
            TreatyMainFragment.this.dismiss();
        } else if (v == userTreatyView) {
            TreatyFragment.open(getActivity(), null, TreatyFragment.TREATY_TYPE.USER_TREATY);
        } else if (v == privacyPolicyView) {
            TreatyFragment.open(getActivity(), null, TreatyFragment.TREATY_TYPE.PRIVACY_POLICY);
        } else if (v == paymentServiceView) {
            TreatyFragment.open(getActivity(), null, TreatyFragment.TREATY_TYPE.PAYMENT_SERVICE);
        } else if (v == specialCommTransactionView) {
            TreatyFragment.open(getActivity(), null, TreatyFragment.TREATY_TYPE.SPECIAL_COMMERCIAL_TRANSACTION);
        } else if (v == accountProtectionView) {
            TreatyFragment.open(getActivity(), null, TreatyFragment.TREATY_TYPE.ACCOUNT_PROTECTION);
        }
    }

    /**
     * Removing a previous instance, adding the back-stack entry and showing all go into one
     * transaction, so the new dialog takes the place of any earlier one under TAG. currentFragment
     * may be null; otherwise it is dismissed before this dialog is shown.
     */
    public static void open(Activity activity, DialogFragment currentFragment) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TreatyMainFragment dialogFragment = newInstance();
        dialogFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        dialogFragment.show(ft, TAG);
    }
}
