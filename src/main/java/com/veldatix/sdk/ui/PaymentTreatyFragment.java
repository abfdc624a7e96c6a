/*
 * Shows the payment terms, read as HTML from the PaymentTreaty asset, in a non-cancelable dialog
 * and reports agreement through a FragmentCloseCallback. The callback arrives through open and
 * newInstance. Views and strings are looked up by resource name through ResourceUtils in
 * onCreateView and onViewCreated. Agreeing calls the callback if one is set, then dismisses.
 * Disagreeing swaps the terms panel for a disagreement panel, whose confirm button dismisses
 * without calling the callback, as do the back view and the back key.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.interfaces.FragmentCloseCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public class PaymentTreatyFragment extends BaseSignInFragment implements View.OnClickListener {

    /**
     * open uses this tag both to find an earlier instance and to show the new one.
     */
    public static final String TAG = "SignInTreatyFragment";

    private View backView;
    private TextView titleTextView;
    private TextView treatyTextView;
    private Button agreedButton;
    private Button disagreedButton;
    private Button confirmButton;
    private RelativeLayout contentDisagreed;
    private RelativeLayout contentMain;
    private SignInCallback mSignInCallback;
    /**
     * Held only in this field and not in the arguments, so a fragment the system recreates has no
     * callback, and agreeing then only dismisses.
     */
    private FragmentCloseCallback fragmentCloseCallback;

    public FragmentCloseCallback getFragmentCloseCallback() {
        return fragmentCloseCallback;
    }

    public void setFragmentCloseCallback(FragmentCloseCallback fragmentCloseCallback) {
        this.fragmentCloseCallback = fragmentCloseCallback;
    }

    public static PaymentTreatyFragment newInstance(FragmentCloseCallback callback) {
        PaymentTreatyFragment fragment = new PaymentTreatyFragment();
        fragment.setFragmentCloseCallback(callback);
        return fragment;
    }

    @Override
    public void setSignInCallback(SignInCallback callback) {
        mSignInCallback = callback;
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Layout and widget ids are resolved by name at runtime, so every name here must match a
        // resource name exactly.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),
                "com_veldatix_sdk_payment_treaty"), container, false);
        titleTextView = view.findViewById(ResourceUtils
                .getWidgetId(getActivity(),"tv_title"));
        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(),"view_back"));
        contentMain = view.findViewById(ResourceUtils
                .getWidgetId(getActivity(),"content_main"));
        treatyTextView = view.findViewById(ResourceUtils
                .getWidgetId(getActivity(),"tv_treaty"));
        agreedButton = view.findViewById(ResourceUtils
                .getWidgetId(getActivity(),"btn_agreed"));
        contentDisagreed = view.findViewById(ResourceUtils
                .getWidgetId(getActivity(),"content_disagreed"));
        disagreedButton = view.findViewById(ResourceUtils
                .getWidgetId(getActivity(),"btn_disagreed"));
        confirmButton = view.findViewById(ResourceUtils
                .getWidgetId(getActivity(),"btn_confirm"));
        backView.setOnClickListener(this);
        agreedButton.setOnClickListener(this);
        disagreedButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(ResourceUtils.getString(getActivity(),
                "com_veldatix_sdk_title_payment_treaty"));
        // The asset text is parsed as HTML, and the scrolling movement method lets the text view
        // scroll its own content.
        treatyTextView.setText(Html.fromHtml(CommonFunctionUtils.readAssetsTxt(getActivity(),
                "PaymentTreaty")));
        treatyTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // Back only dismisses, so leaving this way never counts as agreement; other keys return
        // false.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onClick(View v) {
        if (v == agreedButton) {
           // The callback runs before dismiss is called.
           if(fragmentCloseCallback != null){
               fragmentCloseCallback.onClose();
           }
            dismiss();
        } else if (v == disagreedButton) {
            // INVISIBLE keeps the terms panel's space in the layout. No click in this class shows
            // the terms panel again; confirm and back both dismiss.
            contentMain.setVisibility(View.INVISIBLE);
            contentDisagreed.setVisibility(View.VISIBLE);
        } else if(v == confirmButton || v == backView){
            dismiss();
        }
    }


    /**
     * Replaces any dialog under TAG, adds the transaction to the back stack, dismisses the caller
     * and shows a new non-cancelable instance that carries callback.
     */
    public static void open(Activity activity,DialogFragment currentFragment, FragmentCloseCallback callback) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        PaymentTreatyFragment nextFragment = PaymentTreatyFragment.newInstance(callback);
        nextFragment.setCancelable(false);
        if(currentFragment !=null){
            currentFragment.dismiss();
        }
        nextFragment.show(ft, TAG);


    }
}
