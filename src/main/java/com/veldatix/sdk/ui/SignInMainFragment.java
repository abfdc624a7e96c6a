/*
 * Shows the sign-in chooser dialog: a set of provider entries, a terms checkbox, and a terms
 * sentence whose two linked parts open TreatyFragment. The static open methods build the fragment
 * and store the callback and auto flag. They then dismiss whichever dialog is passed in and show
 * this one under TAG. A tap goes through onClick, which requires the checkbox and then hands the
 * same callback to the chosen provider fragment. onResume can instead jump straight to a provider
 * when auto sign-in is on and a login type is stored, and the Back key reports a cancelled sign-in
 * through the callback and dismisses.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.DeviceUtil;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public class SignInMainFragment extends BaseSignInFragment implements View.OnClickListener {

    public static final String TAG = "SignInMainFragment";

    private View visitorSignInView;
    private View googleSignInView;
    private View emailSignInView;
    private View facebookSignInView;
    private View twitterSignInView;
    private CheckBox treatyCheckBox;
    private TextView treatyTextView;

    /**
     * Handed unchanged to every provider fragment opened from here and used by the Back handler;
     * it may be null, which the Back handler checks before calling it.
     */
    private SignInCallback mSignInCallback;

    /**
     * Set by open before the dialog is shown and read on each onResume, so while it is true every
     * return to this dialog tries the stored login type again.
     */
    private boolean autoSignIn;

    public void setAutoSignIn(boolean value) {
        this.autoSignIn = value;
    }

    public boolean isAutoSignIn() {
        return autoSignIn;
    }

    /**
     * Only stores the callback; open sets the auto flag and the non-cancelable state afterwards.
     */
    public static SignInMainFragment newInstance(SignInCallback callback) {
        SignInMainFragment fragment = new SignInMainFragment();
        fragment.setSignInCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // getDialog is null when the fragment is not shown as a dialog, and then no window sizing
        // happens.
        Dialog dialog = getDialog();
        if (dialog != null) {
            DisplayMetrics dm = new DisplayMetrics();
            getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
            // Any non-portrait orientation widens the window to 450dp, converted through
            // DeviceUtil.dp2px, with wrapped height; portrait keeps the dialog's default width.
            if (getResources().getConfiguration().orientation != Configuration.ORIENTATION_PORTRAIT) {
                if (dialog.getWindow()!=null) {
                    dialog.getWindow().setLayout(DeviceUtil.dp2px(getActivity(),450), ViewGroup.LayoutParams.WRAP_CONTENT);
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View inflateView = inflater.inflate(ResourceUtils.getLayoutId(
                getActivity(), "com_veldatix_sdk_sign_in_main"), container, false);
        // These 450 by 280 values go to LayoutParams as they are, so they are pixels, not dp; the
        // window size set in onStart is separate from them.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(450, 280);
        inflateView.setLayoutParams(layoutParams);
        // Widgets are found by resource name through ResourceUtils, so each name must exist in the
        // layout, or the field is null when onViewCreated attaches listeners.
        visitorSignInView = inflateView.findViewById(ResourceUtils
                .getWidgetId(getActivity(), "view_sign_in_visitor"));
        googleSignInView = inflateView.findViewById(ResourceUtils
                .getWidgetId(getActivity(), "view_sign_in_google"));
        emailSignInView = inflateView.findViewById(ResourceUtils
                .getWidgetId(getActivity(), "view_sign_in_email"));
        facebookSignInView = inflateView.findViewById(ResourceUtils
                .getWidgetId(getActivity(), "view_sign_in_facebook"));
        twitterSignInView = inflateView.findViewById(ResourceUtils
                .getWidgetId(getActivity(), "view_sign_in_twitter"));
        treatyCheckBox = inflateView.findViewById(ResourceUtils
                .getWidgetId(getActivity(), "checkbox_treaty"));
        treatyTextView = inflateView.findViewById(ResourceUtils
                .getWidgetId(getActivity(), "tv_treaty"));
        return inflateView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starts agreed, so the provider entries work at once; unchecking it makes onClick show
        // the disagree toast instead of opening anything.
        treatyCheckBox.setChecked(true);
        visitorSignInView.setOnClickListener(this);
        googleSignInView.setOnClickListener(this);
        emailSignInView.setOnClickListener(this);
        facebookSignInView.setOnClickListener(this);
        twitterSignInView.setOnClickListener(this);
        // The Twitter entry has a listener but is hidden, so a tap cannot reach it; only a stored
        // twitter login type in checkAutoSignIn opens that provider.
        twitterSignInView.setVisibility(View.GONE);
        // The sentence is built from five string parts, and parts 2 and 4 become links. Each span
        // covers its whole part from 0 to its length and keeps its place when appended: if part 1
        // is 12 characters and part 2 is 8, the user-terms link covers characters 12 to 19 of the
        // result.
        SpannableStringBuilder ssb = new SpannableStringBuilder();
        SpannableString ss1 = new SpannableString(ResourceUtils.getString(
                getActivity(), "com_veldatix_sdk_text_sign_in_main_treaty_part1"));
        SpannableString ss2 = new SpannableString(ResourceUtils.getString(
                getActivity(), "com_veldatix_sdk_text_sign_in_main_treaty_part2"));
        SpannableString ss3 = new SpannableString(ResourceUtils.getString(
                getActivity(), "com_veldatix_sdk_text_sign_in_main_treaty_part3"));
        SpannableString ss4 = new SpannableString(ResourceUtils.getString(
                getActivity(), "com_veldatix_sdk_text_sign_in_main_treaty_part4"));
        SpannableString ss5 = new SpannableString(ResourceUtils.getString(
                getActivity(), "com_veldatix_sdk_text_sign_in_main_treaty_part5"));
        ssb.append(ss1);
        ss2.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Passes null as the current fragment, so the terms dialog opens on top and this
                // chooser stays open beneath it.
                TreatyFragment.open(getActivity(), null,
                        TreatyFragment.TREATY_TYPE.USER_TREATY);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Underlines the link and paints it in a fixed link color, whatever the TextView's
                // own text color is.
                ds.setUnderlineText(true);
                ds.setColor(Color.parseColor("#FF3F56"));
            }
        }, 0, ss2.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ssb.append(ss2);
        ssb.append(ss3);
        ss4.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Same as the part-2 link, but it opens the privacy policy.
                TreatyFragment.open(getActivity(), null,
                        TreatyFragment.TREATY_TYPE.PRIVACY_POLICY);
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

        // LinkMovementMethod is what delivers taps to the ClickableSpans; the transparent
        // highlight keeps a colored box from showing behind a pressed link.
        treatyTextView.setMovementMethod(LinkMovementMethod.getInstance());
        treatyTextView.setHighlightColor(Color.TRANSPARENT);
        treatyTextView.setText(ssb);

        // Calls getDialog without a null check, so this relies on the fragment being shown as a
        // dialog, as open does. Because open makes the dialog non-cancelable, this listener is
        // what handles Back.
        getDialog().setOnKeyListener(new Dialog.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acts on key-down only and consumes it; the matching key-up and all other keys
                // return false and keep their default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (mSignInCallback != null) {
                        // A cancel is reported as SIGN_IN_FAILURE with the cancel message before
                        // the dialog is dismissed.
                        mSignInCallback.onFailure(SignInCallback.SIGN_IN_FAILURE,
                                ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_sign_in_cancel"));
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, including when a provider dialog closes and this one is visible
        // again, not only on the first show.
        checkAutoSignIn();
    }

    /**
     * Opens the provider for the stored login type directly and skips the checkbox check that
     * onClick makes. An empty or unrecognised type opens nothing. The visitor type still needs a
     * non-empty advertising ID, as the visitor entry does. The email type opens
     * EmailSignInFragment, while the email entry in onClick opens EmailSignInMainFragment.
     */
    private void checkAutoSignIn() {
        if (isAutoSignIn()) {
            String loginType = CommonFunctionUtils.getStringKeyForValue(getActivity(), "loginType");
            if (!TextUtils.isEmpty(loginType)){
                if (loginType.equals("visitor")){
                    String advertisingId = GlobalSettings.getInstance().getBaseInfo().advertisingId;
                    if (TextUtils.isEmpty(advertisingId)) {
                        showToast(ResourceUtils.getString(getActivity(),
                                "com_veldatix_sdk_toast_sign_in_visitor_failure"));
                    } else {
                        VisitorSignInFragment.open(getActivity(), this, mSignInCallback);
                    }
                }else if (loginType.equals("facebook")){
                    FacebookSignInFragment.open(getActivity(), this, mSignInCallback);
                }else if (loginType.equals("google")){
                    GoogleSignInFragment.open(getActivity(), this, mSignInCallback);
                }else if (loginType.equals("twitter")){
                    TwitterSignInFragment.open(getActivity(), this, mSignInCallback);
                }else if (loginType.equals("email")){
                    EmailSignInFragment.open(getActivity(), this, mSignInCallback);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The checkbox is checked first: while it is unchecked, every tap shows the disagree toast
        // and nothing opens. Otherwise the tapped view is matched by identity against the stored
        // entries.
        if (!treatyCheckBox.isChecked()) {
            showToast(ResourceUtils.getString(getActivity(),
                    "com_veldatix_sdk_toast_disagree_treaty"));
        } else if (v == visitorSignInView) {
            // Visitor sign-in needs the advertising ID from GlobalSettings; when it is empty, a
            // failure toast appears and the chooser stays open.
            String advertisingId = GlobalSettings.getInstance().getBaseInfo().advertisingId;
            if (TextUtils.isEmpty(advertisingId)) {
                showToast(ResourceUtils.getString(getActivity(),
                        "com_veldatix_sdk_toast_sign_in_visitor_failure"));
            } else {
                VisitorSignInFragment.open(getActivity(), this, mSignInCallback);
            }
        } else if (v == googleSignInView) {
            // Each provider open receives this fragment as the current one to dismiss, along with
            // the same callback.
            GoogleSignInFragment.open(getActivity(), this, mSignInCallback);
        } else if (v == emailSignInView) {
            EmailSignInMainFragment.open(getActivity(), this, mSignInCallback);
        } else if (v == facebookSignInView) {
            FacebookSignInFragment.open(getActivity(), this, mSignInCallback);
        } else if (v == twitterSignInView) {
            TwitterSignInFragment.open(getActivity(), this, mSignInCallback);
        }
    }

    @Override
    public void setSignInCallback(SignInCallback callback) {
        this.mSignInCallback = callback;
    }

    /**
     * Removes any fragment already under TAG in the same transaction, so the new chooser replaces
     * it instead of stacking. It adds the transaction to the back stack and makes the dialog
     * non-cancelable, so Back reaches only the key listener. It dismisses currentFragment when one
     * is given, then shows with showAllowingStateLoss instead of show.
     */
    public static void open(boolean auto, Activity activity, DialogFragment currentFragment,
        SignInCallback callback) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        SignInMainFragment newFragment = SignInMainFragment.newInstance(callback);
        newFragment.setAutoSignIn(auto);
        newFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        newFragment.showAllowingStateLoss(ft, TAG);
    }

    /**
     * Form with auto sign-in off, used by the terms screen's agree button.
     */
    public static void open(Activity activity, DialogFragment currentFragment, SignInCallback callback){
        open(false, activity, currentFragment, callback);
    }
}
