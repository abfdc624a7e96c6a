/*
 * Shows one legal document in a scrollable dialog. The type passed to open goes into the
 * fragment's arguments, is read back in onCreate, and is used in onCreateView to choose the title
 * key and an asset file. The file is read as text and rendered as HTML. The back view, the confirm
 * button and the Back key only dismiss the dialog, and no callback is involved. Because the
 * sign-in screens pass null as currentFragment, the dialog that opened the document remains
 * underneath.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.utils.LocaleUtils;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * 条约fragment
 *
 */

public class TreatyFragment extends BaseDialogFragment implements View.OnClickListener {

    public static String TAG = "TreatyFragment";

    /**
     * Package-private; each value maps to one asset file name in getTreatyFileName.
     */
    enum TREATY_TYPE {
        USER_TREATY,                          // 用户条约
        PRIVACY_POLICY,                       // 隐私策略
        SPECIAL_COMMERCIAL_TRANSACTION,       // 特殊商务交易
        PAYMENT_SERVICE,                   // 支付服务
        ACCOUNT_PROTECTION                    // 账户保护

    }

    /**
     * Read back from the arguments in onCreate, so a fragment the system recreates keeps its type.
     */
    private TREATY_TYPE treatyType;
    private View backView;
    private TextView titleTextView;
    private TextView treatyTextView;
    private Button confirmButton;

    public void setTreatyType(TREATY_TYPE treatyType) {
        this.treatyType = treatyType;
    }

    public static TreatyFragment newInstance(TREATY_TYPE treatyType) {
        TreatyFragment fragment = new TreatyFragment();
        // Setting the field directly also makes the type available before onCreate runs.
        fragment.setTreatyType(treatyType);
        // Kept in the arguments as well, for the fragment that the system recreates.
        Bundle arguments = new Bundle();
        arguments.putSerializable("treatyType", treatyType);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the arguments that newInstance sets. It overwrites the field with the same
        // value, or with the restored value after the system recreates the fragment.
        treatyType = (TREATY_TYPE) getArguments().getSerializable("treatyType");
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflateView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_dialog_treaty"), container, false);
        backView = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        treatyTextView = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_treaty"));
        confirmButton = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_confirm"));

        // Title and body are filled here, not in onViewCreated, so treatyType must already have
        // been read in onCreate.
        titleTextView.setText(ResourceUtils.getString(getActivity(), getTitleResString()));
        // Html.fromHtml turns the asset's markup into styled text, and ScrollingMovementMethod
        // lets the TextView scroll a long document by itself.
        treatyTextView.setText(Html.fromHtml(getTreatyContent()));
        treatyTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return inflateView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Relies on a dialog existing. It consumes Back key-down to log and dismiss, and lets
        // key-up and other keys through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    YGLog.e("TreatyKeyDown");
                    TreatyFragment.this.dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Every branch, including the fallback for a null type, returns the same key, so all types
     * share one title.
     */
    private String getTitleResString() {
        if (treatyType == TREATY_TYPE.USER_TREATY
                || treatyType == TREATY_TYPE.PRIVACY_POLICY
                || treatyType == TREATY_TYPE.PAYMENT_SERVICE
                || treatyType == TREATY_TYPE.SPECIAL_COMMERCIAL_TRANSACTION) {
            return "com_veldatix_sdk_title_treaty";
        } else if (treatyType == TREATY_TYPE.ACCOUNT_PROTECTION) {
            return "com_veldatix_sdk_title_treaty";
        }
        return "com_veldatix_sdk_title_treaty";
    }

    private String getTreatyFileName() {
        // A null type matches no branch and leaves the name empty, so the path built in
        // getTreatyContent ends right after the '/'.
        String result = "";
        if (treatyType == TREATY_TYPE.USER_TREATY) {
            result = "UserTreaty";
        } else if (treatyType == TREATY_TYPE.PRIVACY_POLICY) {
            result = "PrivacyPolicy";
        } else if (treatyType == TREATY_TYPE.PAYMENT_SERVICE) {
            result = "PaymentServicesAct";
        } else if (treatyType == TREATY_TYPE.SPECIAL_COMMERCIAL_TRANSACTION) {
            result = "TheSpecifiedCommercialTransactionAct";
        } else if (treatyType == TREATY_TYPE.ACCOUNT_PROTECTION) {
            result = "AccountProtection";
        }
        return result;
    }
    private String getTreatyContent() {
        // The language folder and file name are joined with '/'. For example, if the default
        // language is "ja", PRIVACY_POLICY reads "ja/PrivacyPolicy" from assets.
        String fileName = LocaleUtils.getDefaultLanguage(getActivity()).getLanguage() + '/' + getTreatyFileName();
        return CommonFunctionUtils.readAssetsTxt(getActivity(), fileName);
    }

    @Override
    public void onClick(View v) {
        // The back view and the confirm button both just dismiss; any other view is ignored.
        if (v == backView || v == confirmButton) {
            dismiss();
        }
    }

    /**
     * Removes any earlier TreatyFragment under TAG first, so only the new document shows.
     * currentFragment is dismissed only when it is non-null, and the sign-in screens pass null, so
     * they stay open beneath.
     */
    public static void open(Activity activity, DialogFragment currentFragment, TREATY_TYPE treatyType) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TreatyFragment newFragment = TreatyFragment.newInstance(treatyType);
        newFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        newFragment.show(ft, TAG);
    }
}
