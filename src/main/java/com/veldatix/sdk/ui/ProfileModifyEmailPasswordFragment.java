/*
 * Shows a non-cancelable dialog where a user signed in with email changes their password. The
 * email comes in through the fragment arguments and is displayed; the old password, new password
 * and confirmation are then checked locally before EmailAccount.modifyPassword is called. On
 * success the cached login details and login list are updated to the new password and the profile
 * screen is opened; on failure the form is restored. The back button, the back key and a
 * successful change all leave through ProfileFragment.open, which is handed this fragment.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.account.EmailAccount;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.ModifyPasswordCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public class ProfileModifyEmailPasswordFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Used as the transaction tag in open, so an earlier instance still held by the
     * FragmentManager is found and removed before a new one is shown.
     */
    public static final String TAG = ProfileModifyEmailPasswordFragment.class.getSimpleName();
    private TextView titleTextView;
    private View backView;
    private View contentView;
    private TextView emailTextView;
    private EditText oldPasswordEditText;
    private EditText newPasswordEditText;
    private EditText newPasswordConfirmEditText;
    private Button submitButton;
    private ProgressBar progressBar;
    SpannableStringBuilder emailBuilder = new SpannableStringBuilder();

    private String mEmail;

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentView() {
        contentView.setVisibility(View.VISIBLE);
    }

    private void hideContentView() {
        contentView.setVisibility(View.GONE);
    }

    private final int MAX_TIME = 60;

    /**
     * The email is stored under "email". onViewCreated reads it back with "" as the default, so a
     * missing or null email shows up as an empty string rather than null.
     */
    public static ProfileModifyEmailPasswordFragment newInstance(String email) {
        ProfileModifyEmailPasswordFragment fragment = new ProfileModifyEmailPasswordFragment();
        Bundle bundle = new Bundle();
        bundle.putString("email", email);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout and every widget are looked up by resource name through the base-class
        // helpers, so these names must match the layout file.
        View rootView = inflater.inflate(getLayoutId("com_veldatix_sdk_profile_modify_email_password"), container, false);
        titleTextView = rootView.findViewById(getWidgetId("tv_title"));
        backView = rootView.findViewById(getWidgetId("view_back"));
        contentView = rootView.findViewById(getWidgetId("content_view"));
        emailTextView = rootView.findViewById(getWidgetId("tv_binding_email"));
        oldPasswordEditText = rootView.findViewById(getWidgetId("et_old_password"));
        newPasswordEditText = rootView.findViewById(getWidgetId("et_new_password"));
        newPasswordConfirmEditText = rootView.findViewById(getWidgetId("et_new_password_confirm"));
        submitButton = rootView.findViewById(getWidgetId("btn_submit"));
        progressBar = rootView.findViewById(getWidgetId("progressBar"));
        // The progress bar starts INVISIBLE, which keeps its space. hideProgressBar uses GONE
        // instead, so after a failed request the layout can differ from the first display.
        progressBar.setVisibility(View.INVISIBLE);

        backView.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        titleTextView.setText(getResString("com_veldatix_sdk_title_email_modify"));
        mEmail = getArguments().getString("email", "");
        emailTextView.setText(ResourceUtils.getString(getActivity(),
                "com_veldatix_sdk_text_email_desplay", mEmail));

        // Only the BACK key's ACTION_DOWN is consumed: it opens the profile screen and returns
        // true. Every other key event, including the matching ACTION_UP, returns false and goes on
        // to the dialog.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                if
                        (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    ProfileFragment.open(getActivity(), ProfileModifyEmailPasswordFragment.this);
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * Clears EmailAccount's handler queue before dismissing. dismissAllowingStateLoss is used so
     * that dismissing after the activity has saved its state does not throw.
     */
    @Override
    public void dismiss() {
        EmailAccount.getInstance().clearHandlerQueue();
        super.dismissAllowingStateLoss();
    }

    /**
     * Order matters. Any old instance is removed and the transaction is put on the back stack
     * first. The new fragment is made non-cancelable, the caller's dialog is dismissed, and only
     * then is the new one shown with the same transaction. A null currentFragment just skips the
     * dismiss.
     */
    public static void open(Activity activity, final String email, DialogFragment currentFragment) {
        FragmentManager fm = activity.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final ProfileModifyEmailPasswordFragment fragment = ProfileModifyEmailPasswordFragment.newInstance(email);
        fragment.setCancelable(false);
        if(currentFragment != null) {
            currentFragment.dismiss();
        }
        fragment.showAllowingStateLoss(ft, TAG);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            ProfileFragment.open(getActivity(), this);
        } else if (v == submitButton) {
            final String oldPasswordStr = oldPasswordEditText.getText().toString();
            final String newPasswordStr = newPasswordEditText.getText().toString();
            final String passwordConfirmStr = newPasswordConfirmEditText.getText().toString();
            // Each field is format-checked in turn and the first failure returns early with the
            // same toast. The match between new password and confirmation is only tested once all
            // three pass.
            if (!CommonFunctionUtils.checkPassword(oldPasswordStr)) {
                showToast(getResString("com_veldatix_sdk_toast_password_format_error"));
                return;
            }
            if (!CommonFunctionUtils.checkPassword(newPasswordStr)) {
                showToast(getResString("com_veldatix_sdk_toast_password_format_error"));
                return;
            }
            if (!CommonFunctionUtils.checkPassword(passwordConfirmStr)) {
                showToast(getResString("com_veldatix_sdk_toast_password_format_error"));
                return;
            }
            if (!TextUtils.equals(newPasswordStr, passwordConfirmStr)) {
                showToast(getResString("com_veldatix_sdk_toast_password_confirm_error"));
                return;
            }

            // 验证成功
            showProgressBar();
            // The form and the back view are hidden while the request runs, so the user can
            // neither submit again nor navigate away mid-request. onFailure reverses all three
            // changes.
            hideContentView();
            backView.setVisibility(View.INVISIBLE);
            EmailAccount.getInstance().modifyPassword(getActivity(),
                    mEmail,
                    oldPasswordStr,
                    newPasswordStr,
                    new ModifyPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            // 更新用户信息
                            BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                            // Writes the email and new password into the global login info and the
                            // saved login list, so the cached credentials match the password just
                            // set on the server.
                            baseInfo.login.setU(mEmail);
                            baseInfo.login.setP(newPasswordStr);
                            CommonFunctionUtils.update_loginList(getActivity(), baseInfo.loginList, mEmail, newPasswordStr);
                            // 提示修改成功
                            showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_modify_password_success"));
                            // 界面跳转
                            ProfileFragment.open(getActivity(), ProfileModifyEmailPasswordFragment.this);      // 进入个人中心
                        }

                        @Override
                        public void onFailure(String msg) {
                            // The failure message is shown as given, with no resource lookup, and
                            // the form comes back with its entered text still in place.
                            showToast(msg);
                            showContentView();
                            hideProgressBar();
                            backView.setVisibility(View.VISIBLE);
                        }
                    });
        }
    }
}
