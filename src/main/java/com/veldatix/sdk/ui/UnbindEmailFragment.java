/*
 * Dialog that unbinds the email bound to the current account after the user has typed and
 * confirmed its password. The email comes in through open and newInstance and is kept in a field.
 * onClick routes the button to unBindEmail, which validates locally and then chains a password
 * check with the unbind request. Success shows a toast and returns to BindEmailMainFragment;
 * either failure puts the form back in place of the progress bar. The back key, the back view and
 * success all leave through BindEmailMainFragment.open with this dialog as the one to replace.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.R;
import com.veldatix.sdk.ygbusinesslibs.account.EmailAccount;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * Email unbinding
 */
public class UnbindEmailFragment extends BaseDialogFragment implements View.OnClickListener {
    public static String TAG = "UnbindEmailFragment";

    /**
     * Set through setBindingEmail in newInstance; unBindEmail passes it to verifyPassword as the
     * account whose password is checked.
     */
    private String bindingEmailStr;

    private View backView;
    private TextView titleTextView;
    private View contentView;
    private TextView passwordEditText;
    private TextView passwordConfirmEditText;
    private Button unbindButton;
    private ProgressBar progressBar;

    public void setBindingEmail(String email) {
        bindingEmailStr = email;
    }

    public static UnbindEmailFragment newInstance(String email) {
        UnbindEmailFragment fragment = new UnbindEmailFragment();
        fragment.setBindingEmail(email);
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

        // This dialog takes its resources from the generated R class instead of name lookups, so
        // every layout, id and string referenced must exist when the module builds.
        View view = inflater.inflate(R.layout.com_veldatix_sdk_unbind_email, container, false);

        backView = view.findViewById(R.id.view_back);
        titleTextView = view.findViewById(R.id.tv_title);
        contentView = view.findViewById(R.id.content_unbinding);
        passwordEditText = view.findViewById(R.id.et_password);
        passwordConfirmEditText = view.findViewById(R.id.et_password_confirm);
        unbindButton = view.findViewById(R.id.btn_unbind);
        progressBar = view.findViewById(R.id.progressBar);

        titleTextView.setText(R.string.com_veldatix_sdk_title_email_unbinding);

        backView.setOnClickListener(this);
        unbindButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Back is handled here because the dialog is non-cancelable. Its ACTION_DOWN returns to
        // the binding menu, the same as the back view, and is consumed.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BindEmailMainFragment.open(getActivity(), UnbindEmailFragment.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Checks run in order and stop at the first failure: password format, confirmation format,
     * then equality. Both format checks show the same toast. Nothing is sent until all three pass;
     * then the password is verified for the bound email before the email is unbound.
     */
    private void unBindEmail() {
        String passwordStr = passwordEditText.getText().toString();
        String passwordConfirmStr = passwordConfirmEditText.getText().toString();

        // Example: an invalid password stops here even if the confirmation is also wrong. A valid
        // password with a different valid confirmation reaches the third branch and shows the
        // confirm-error toast.
        if (!CommonFunctionUtils.checkPassword(passwordStr)) {
            showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_password_format_error));
        } else if (!CommonFunctionUtils.checkPassword(passwordConfirmStr)) {
            showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_password_format_error));
        } else if (!TextUtils.equals(passwordStr, passwordConfirmStr)) {
            showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_password_confirm_error));
        } else {
            // The form is hidden before the request, so the unbind button cannot be tapped again
            // while it runs.
            hideContentBinding();
            showProgressBar();
            EmailAccount.getInstance().verifyPassword(getActivity(), bindingEmailStr, passwordStr, new OperateCallback<String>() {
                @Override
                public void onSuccess(String verified) {
                    // Unbinding starts only inside verifyPassword's success callback, so a wrong
                    // password never reaches unbindEmail; the verified value itself is not used.
                    EmailAccount.getInstance().unbindEmail(new OperateCallback<String>() {
                        @Override
                        public void onSuccess(String result) {
                            onUnbindingSuccess();
                        }

                        @Override
                        public void onFailure(String message) {
                            onUnbindingFailure();
                        }
                    });
                }

                @Override
                public void onFailure(String message) {
                    // A failed verification shows the message it returned and then restores the
                    // form for another attempt; a failed unbind restores the form without a toast.
                    showToast(message);
                    onUnbindingFailure();
                }
            });
        }
    }

    private void onUnbindingSuccess() {
        showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_unbind_email_success));
        // The binding menu is opened with this dialog as currentFragment, so it replaces this one.
        BindEmailMainFragment.open(getActivity(), this);
    }

    private void onUnbindingFailure() {
        hideProgressBar();
        showContentBinding();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            BindEmailMainFragment.open(getActivity(), this);
        } else if (v == unbindButton) {
            unBindEmail();
        }
    }

    @Override
    public void dismiss() {
        // Open methods such as this class's open call currentFragment.dismiss(), so this override
        // also runs when another dialog replaces this one. EmailAccount's handler queue is
        // therefore cleared on that path as well.
        super.dismiss();
        EmailAccount.getInstance().clearHandlerQueue();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentBinding() {
        contentView.setVisibility(View.VISIBLE);
    }

    private void hideContentBinding() {
        contentView.setVisibility(View.GONE);
    }

    /**
     * The email is handed to newInstance before showing. A previous instance under TAG is removed
     * in the same transaction, and currentFragment, when given, is dismissed first.
     */
    public static void open(Activity activity, DialogFragment currentFragment, String email) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        UnbindEmailFragment dialogFragment = newInstance(email);
        dialogFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        dialogFragment.show(ft, TAG);
    }
}
