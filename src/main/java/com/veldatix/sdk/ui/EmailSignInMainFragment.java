/*
 * Shows the email sign-in dialog and drives one sign-in attempt from the filled-in fields to the
 * caller's callback. The email and password fields are pre-filled from the stored login in
 * GlobalSettings' BaseInfo. A popup of stored accounts, anchored under the email field, lets the
 * user pick an entry to fill both fields, or delete it after a confirm dialog. The sign-in button
 * checks both formats, then calls EmailAccount, hiding the form and showing progress until the
 * result arrives. On success the dialog closes and the result, tagged as an email account, goes to
 * the callback; on failure the form comes back and the error is shown. The back view and back key
 * replace this dialog with SignInMainFragment.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListPopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.adapter.EmailSignInHistoryAdapter;
import com.veldatix.sdk.view.OnItemClickListener;
import com.veldatix.sdk.ygbusinesslibs.account.EmailAccount;
import com.veldatix.sdk.ygbusinesslibs.account.LoginInfo;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.ArrayList;

/**
 *  * 邮箱登录主页
 */
public class EmailSignInMainFragment extends BaseSignInFragment implements View.OnClickListener {
    public static final String TAG = EmailSignInMainFragment.class.getSimpleName();
    /**
     * After onViewCreated this holds the same list object as BaseInfo.loginList, not a copy. The
     * adapter counts positions from the end of this list, so both click paths map a position back
     * to an index.
     */
    ArrayList<LoginInfo> accountData = new ArrayList<>();
    ListPopupWindow accountPopWindow;
    EmailSignInHistoryAdapter accountHistoryAdapter;
    private EditText emailEditText;
    private EditText passwordEditText;
    private ImageView moreAccountImageView;
    private Button signInButton;
    private Button registerButton;
    private TextView resetPasswordTextView;
    private ProgressBar progressBar;

    private SignInCallback mSignInCallback;
    private TextView modifyPasswordTextView;
    private View contentEmailSignIn;
    private View backView;
    /**
     * When true, onViewCreated tries to sign in at once with the pre-filled credentials; it is
     * held only in a field.
     */
    private boolean autoSignIn;
    private TextView titleTextView;

    public void setAutoSignIn(boolean autoSignIn) {
        this.autoSignIn = autoSignIn;
    }

    public static EmailSignInMainFragment newInstance(SignInCallback callback) {
        return newInstance(false, callback);
    }

    /**
     * The callback and flag are set as plain fields before the dialog is shown, not passed through
     * a Bundle.
     */
    public static EmailSignInMainFragment newInstance(boolean autoSignIn, SignInCallback callback) {
        EmailSignInMainFragment f = new EmailSignInMainFragment();
        f.setSignInCallback(callback);
        f.setAutoSignIn(autoSignIn);
        return f;
    }

    @Override

    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable
            ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Layout and widget ids are looked up by resource name through ResourceUtils rather than
        // through R constants.
        View v = inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"com_veldatix_sdk_sign_in_email_main"), container, false);
        titleTextView = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"tv_title"));
        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_email_sign_in"));
        backView = v.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        contentEmailSignIn = v.findViewById(ResourceUtils.getWidgetId(getActivity(), "content"));
        emailEditText = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"et_email"));
        passwordEditText = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"et_password"));
        moreAccountImageView = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"iv_arrow_down"));
        resetPasswordTextView = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"tv_reset_password"));
        modifyPasswordTextView = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"tv_modify_password"));
        signInButton = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"btn_sign_in"));
        registerButton = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"tv_register"));
        progressBar = v.findViewById(ResourceUtils.getWidgetId(getActivity(),"progressBar"));
        // INVISIBLE keeps the bar's space in the layout, while hideProgressBar later uses GONE.
        progressBar.setVisibility(View.INVISIBLE);
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        // Any saved credentials from the stored login fill both fields, so a returning user can
        // sign in with one tap.
        emailEditText.setText(baseInfo.login.getU());
        passwordEditText.setText(baseInfo.login.getP());
        // Every clickable view routes to onClick, which tells them apart by identity.
        backView.setOnClickListener(this);
        emailEditText.setOnClickListener(this);
        passwordEditText.setOnClickListener(this);
        moreAccountImageView.setOnClickListener(this);
        resetPasswordTextView.setOnClickListener(this);
        registerButton.setOnClickListener(this);
        modifyPasswordTextView.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        return v;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Everything in the popup setup depends on emailEditText, which onCreateView must already
        // have set, because it serves as the popup's anchor.
        accountData = GlobalSettings.getInstance().getBaseInfo().loginList;
        accountPopWindow = new ListPopupWindow(getActivity());
        accountHistoryAdapter = new EmailSignInHistoryAdapter(getActivity());
        accountHistoryAdapter.setLoginInfoList(accountData);
        accountHistoryAdapter.setItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int action, View view, final int position) {
                switch (action) {
                    case OnItemClickListener.ACTION_DELETE:
                        new AlertDialog.Builder(getActivity())
                                .setMessage(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_text_del_account_history_confirm")).setCancelable(false)
                                .setPositiveButton(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_confirm"), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The position is captured when the row is tapped but read
                                        // only when Confirm is pressed. With three entries,
                                        // position 0 maps to index 2 and position 2 maps to index
                                        // 0.
                                        LoginInfo deleteLoginInfo = accountData.get(accountData.size() - 1 - position);
                                        // Deletion works on the global list by account name. If
                                        // the deleted account is the one now in the email field,
                                        // both fields are cleared so it cannot be submitted.
                                        CommonFunctionUtils.delete_loginList(getActivity(), GlobalSettings.getInstance().getBaseInfo().loginList, deleteLoginInfo.getU());
                                        if (TextUtils.equals(deleteLoginInfo.getU(), emailEditText.getText())) {
                                            emailEditText.setText("");
                                            passwordEditText.setText("");
                                        }
                                        // The list is re-read and handed to the adapter again; an
                                        // empty list closes the popup instead of showing an empty
                                        // one.
                                        accountData = GlobalSettings.getInstance().getBaseInfo().loginList;
                                        accountHistoryAdapter.setLoginInfoList(accountData);
                                        if (accountData.isEmpty()) {
                                            accountPopWindow.dismiss();
                                        } else {
                                            accountHistoryAdapter.notifyDataSetChanged();
                                        }
                                    }
                                })
                                .setNegativeButton(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_cancel"), null).create().show();
                        break;
                    case OnItemClickListener.ACTION_SELECT:
                        // Selecting an entry uses the same reversed index as deletion, then fills
                        // both fields and closes the popup.
                        LoginInfo loginInfo = accountData.get(accountData.size() - 1 - position);
                        emailEditText.setText(loginInfo.getU());
                        passwordEditText.setText(loginInfo.getP());
                        accountPopWindow.dismiss();
                        break;
                }
            }
        });
        accountPopWindow.setAdapter(accountHistoryAdapter);
        accountPopWindow.setAnchorView(emailEditText);
        accountPopWindow.setModal(true);
        // This runs once per view creation. If either stored value fails its format check, nothing
        // happens and the form stays visible.
        if (autoSignIn) {
            String email = emailEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();
            // Only sign in automatically when the stored credentials are valid
            if (CommonFunctionUtils.checkEmail(email) && CommonFunctionUtils.checkPassword(password)) {
                signIn(email, password);
            }
        }

        // The dialog is made non-cancelable in open, so this handler owns the back key. On
        // key-down it swaps to the main sign-in dialog and consumes the event. Key-up and other
        // keys return false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean handled = false;
                if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                    SignInMainFragment.open(getActivity(), EmailSignInMainFragment.this, mSignInCallback);
                    handled = true;
                }
                return handled;
            }
        });
    }

    /**
     * While the request is pending, the form and back view are hidden so the user cannot start a
     * second attempt or navigate away.
     */
    private void signIn(String email, String password) {
        showProgressBar();
        hideContentEmailSignIn();
        backView.setVisibility(View.INVISIBLE);
        EmailAccount.getInstance().signIn(getActivity(), email, password, new SignInCallback() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                // The dialog is dismissed before the result is marked as EMAIL and forwarded.
                dismiss();
                signInResult.accountType = SignInResult.TYPE_ACCOUNT.EMAIL;
                if (mSignInCallback != null) {
                    mSignInCallback.onSuccess(signInResult);
                }
            }

            @Override
            public void onFailure(int code, String msg) {
                backView.setVisibility(View.VISIBLE);
                hideProgressBar();
                showContentEmailSignIn();
                // The failure message is first treated as a string resource name. If the lookup
                // yields an empty string, the raw message is shown and forwarded instead.
                String errorMsg = ResourceUtils.getString(getActivity(), msg);
                if (errorMsg.isEmpty()) {
                    errorMsg = msg;
                }
                showToast(errorMsg);
                if (mSignInCallback != null) {
                    mSignInCallback.onFailure(code, errorMsg);
                }
            }
        });
    }

    @Override
    public void setSignInCallback(SignInCallback signInCallback) {
        this.mSignInCallback = signInCallback;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            SignInMainFragment.open(getActivity(), this, mSignInCallback);
        } else if (v == signInButton) {
            String email = emailEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString().trim();

            // Email is checked before password, and only the first failing check shows a toast.
            if (!CommonFunctionUtils.checkEmail(email)) {
                showToast(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_toast_email_format_error"));
            } else if (!CommonFunctionUtils.checkPassword(password)) {
                showToast(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_toast_password_format_error"));
            } else {
                showProgressBar();
                hideContentEmailSignIn();
                signIn(email, password);
            }
        } else if (v == resetPasswordTextView) {
            ResetPasswordFragment.open(this, mSignInCallback);
        } else if (v == registerButton) {
            EmailRegisterFragment.open(this, mSignInCallback);
        } else if (v == modifyPasswordTextView) {
            ModifyPasswordFragment.open(this, mSignInCallback);
        } else if (v == moreAccountImageView) {
            toggleAccountPopWindow();
        }
    }

    /**
     * With no stored accounts the arrow does nothing. Otherwise each tap flips the popup between
     * shown and hidden.
     */
    private void toggleAccountPopWindow() {
        BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
        if (baseInfo.loginList == null || baseInfo.loginList.size() < 1) {
            return;
        }
        if (accountPopWindow.isShowing()) {
            accountPopWindow.dismiss();
        } else {
            accountPopWindow.show();
        }
    }

    @Override
    public void dismiss() {
        super.dismissAllowingStateLoss();
        EmailAccount.getInstance().clearHandlerQueue();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentEmailSignIn() {
        contentEmailSignIn.setVisibility(View.VISIBLE);
    }

    private void hideContentEmailSignIn() {
        contentEmailSignIn.setVisibility(View.GONE);
    }

    public static void open(Activity activity, DialogFragment currentFragment, SignInCallback callback) {
        open(false, activity, currentFragment, callback);
    }

    /**
     * Any existing dialog under TAG is removed in the same transaction that shows the new one, so
     * only one instance is on screen. The calling dialog is dismissed just before the new one is
     * shown.
     */
    public static void open(boolean autoSignIn, Activity activity, DialogFragment currentFragment, SignInCallback callback) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        EmailSignInMainFragment dialogFragment = EmailSignInMainFragment.newInstance(autoSignIn, callback);
        dialogFragment.setCancelable(false);
        currentFragment.dismiss();
        dialogFragment.show(ft, TAG);
    }

}
