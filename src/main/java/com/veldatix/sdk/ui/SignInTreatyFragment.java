/*
 * Shows the terms that must be accepted before the sign-in chooser. Agreeing opens
 * SignInMainFragment with the same callback and dismisses this dialog. Disagreeing swaps the main
 * panel for a confirmation panel. From there, the confirm button, the back view or the Back key
 * each report SIGN_IN_FAILURE through the callback and dismiss, which ends the flow. The terms
 * sentence is built the same way as the chooser's linked text, from its own string keys.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * 登录前显示条约，同意后进入登录主界面
 *
 */

public class SignInTreatyFragment extends BaseSignInFragment implements View.OnClickListener {

    public static final String TAG = "SignInTreatyFragment";

    private TextView titleTextView;
    private View backView;
    private TextView treatyTextView;
    private RelativeLayout contentMain;
    private Button agreedButton;
    private Button disagreedButton;
    private RelativeLayout contentDisagreed;
    private Button confirmButton;

    /**
     * Held only to pass on to SignInMainFragment or to report failure; it may be null, and each
     * failure path checks for that.
     */
    private SignInCallback mSignInCallback;

    public static SignInTreatyFragment newInstance(SignInCallback callback) {
        SignInTreatyFragment fragment = new SignInTreatyFragment();
        fragment.setSignInCallback(callback);
        return fragment;
    }

    @Override
    public void setSignInCallback(SignInCallback callback) {
        mSignInCallback = callback;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflateView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_sign_in_treaty"), container, false);
        titleTextView = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        backView = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        contentMain = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_main"));
        treatyTextView = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_treaty"));
        agreedButton = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_agreed"));
        contentDisagreed = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_disagreed"));
        disagreedButton = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_disagreed"));
        confirmButton = inflateView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_confirm"));

        // Listeners are attached here, before onViewCreated, and all four route to onClick.
        backView.setOnClickListener(this);
        agreedButton.setOnClickListener(this);
        disagreedButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);

        return inflateView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Uses the same title key that TreatyFragment shows for every document type.
        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_treaty"));
        // The five parts are joined in order, and parts 2 and 4 carry spans over their full length
        // that keep their positions once appended. For example, a 20-character part 1 puts the
        // start of the user-terms link at character 20.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_sign_in_treaty_part1"));
        SpannableString ss2 = new SpannableString(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_sign_in_treaty_part2"));
        SpannableString ss3 = new SpannableString(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_sign_in_treaty_part3"));
        SpannableString ss4 = new SpannableString(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_sign_in_treaty_part4"));
        SpannableString ss5 = new SpannableString(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_sign_in_treaty_part5"));
        ssb.append(ss1);
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Passing null leaves this terms dialog open beneath the document.
                TreatyFragment.open(getActivity(), null, TreatyFragment.TREATY_TYPE.USER_TREATY);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Underlined text in the fixed link color, the same styling as the chooser's
                // links.
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#FF3F56"));
            }
        }, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss2);
        ssb.append(ss3);
        ss4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Opens the privacy policy the same way the part-2 link opens the user terms.
                TreatyFragment.open(getActivity(), null, TreatyFragment.TREATY_TYPE.PRIVACY_POLICY);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#FF3F56"));
            }
        }, 0, ss4.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss4);
        ssb.append(ss5);

        // The movement method is needed for the spans to receive taps; the transparent highlight
        // hides the background behind a pressed link.
        treatyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        treatyTextView.setHighlightColor(Color.TRANSPARENT);
        treatyTextView.setText(ssb);

        // Relies on a dialog existing, which show in open provides. Because the dialog is
        // non-cancelable, Back is handled only here: key-down is consumed, and key-up and other
        // keys fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSignInCallback != null) {
                        // Same failure code and message as the confirm and back-view paths in
                        // onClick.
                        mSignInCallback.onFailure(SignInCallback.SIGN_IN_FAILURE,
                                ResourceUtils.getString(getActivity(),"com_veldatix_sdk_toast_sign_in_failed"));
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == agreedButton) {
            // Passing this as the current fragment lets SignInMainFragment.open dismiss this
            // dialog; the chooser opens with auto sign-in off.
            SignInMainFragment.open(getActivity(), this, mSignInCallback);
        } else if (v == disagreedButton) {
            // INVISIBLE hides the main panel, including the agree button, but keeps its space in
            // the layout while the disagree panel shows in its place. Nothing is reported yet.
            contentMain.setVisibility(View.INVISIBLE);
            contentDisagreed.setVisibility(View.VISIBLE);
        } else if (v == confirmButton || v == backView) {
            // Confirming the refusal and the back view both end the flow with a failure report.
            if (mSignInCallback != null) {
                mSignInCallback.onFailure(SignInCallback.SIGN_IN_FAILURE,
                        ResourceUtils.getString(getActivity(),"com_veldatix_sdk_toast_sign_in_failed"));
            }
            dismiss();
        }
    }

    /**
     * Replaces any fragment tagged TAG, adds the transaction to the back stack, makes the dialog
     * non-cancelable and dismisses currentFragment if it is non-null. It then shows with show,
     * whereas the chooser's open uses showAllowingStateLoss.
     */
    public static void open(Activity activity, DialogFragment currentFragment, SignInCallback callback) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SignInTreatyFragment newFragment = SignInTreatyFragment.newInstance(callback);
        newFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        newFragment.show(ft, TAG);
    }
}
