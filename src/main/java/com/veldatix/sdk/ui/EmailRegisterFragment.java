/*
 * Runs email registration in a dialog as two panels shown one at a time: the email panel requests
 * an auth code and verifies it, then the password panel submits the account through EmailAccount.
 * A Timer thread counts the code-request cooldown from 60 down to 0 and posts each value to
 * WorkHandler, which sets the request button text on the main thread and re-enables the button at
 * 0. The address stored in mEmail at verify time is the one registered. The back key, the back
 * view and a successful registration all hand over to EmailSignInMainFragment. dismiss stops the
 * timer and drops queued ticks before the dialog closes.
 */
package com.veldatix.sdk.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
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
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.interfaces.AccountRegisterCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.CheckAuthCodeCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class EmailRegisterFragment extends BaseSignInFragment implements View.OnClickListener {

    public static final String TAG = "EmailRegisterFragment";

    private View backView;
    private TextView titleTextView;
    private EditText emailEditText;
    private EditText authCodeEditText;
    private Button requestAuthCodeButton;
    private Button startVerifyingButton;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private Button submitButton;
    private ProgressBar progressBar;
    private View contentEmailVerifying;
    private View contentPasswordInput;

    /**
     * Created in onCreate on the main thread, so the ticks the Timer thread sends are handled
     * there; that is why the button is only touched through this handler.
     */
    private WorkHandler mHandler;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left in the cooldown; each timer run sends the value and then decrements it, so it
     * goes MAX_TIME, MAX_TIME-1, … 0, and -1 makes the task cancel itself.
     */
    private long curTime = 0;
    /**
     * Cooldown length in seconds, because the task runs once every 1000 ms.
     */
    private final int MAX_TIME = 60;
    /**
     * Set from the trimmed email field on both the request click and the verify click; register
     * sends the value stored at verify time, since the email panel stays hidden from then on.
     */
    private String mEmail;

    private SignInCallback mSignInCallback;

    public EmailRegisterFragment() {
    }

    public static EmailRegisterFragment newInstance() {

        return new EmailRegisterFragment();
    }

    @Override
    public void setSignInCallback(SignInCallback signInCallback) {
        this.mSignInCallback = signInCallback;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new WorkHandler(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Layout and widget ids are looked up by name at runtime through ResourceUtils.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_email_register"), container, false);
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));

        contentEmailVerifying = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_email_verifying"));
        emailEditText = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_email"));
        authCodeEditText = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_auth_code"));
        requestAuthCodeButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_request_auth_code"));
        startVerifyingButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_start_verifying"));

        contentPasswordInput = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_password_input"));
        passwordEditText = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_password"));
        passwordConfirmEditText = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_password_confirm"));
        submitButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_submit"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));

        // The progress bar is shown only while a verify or register request is in flight.
        progressBar.setVisibility(View.INVISIBLE);

        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_email_register"));

        backView.setOnClickListener(this);
        requestAuthCodeButton.setOnClickListener(this);
        startVerifyingButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The dialog is not cancelable (see open), so back is handled here: ACTION_DOWN of the
        // back key opens EmailSignInMainFragment and is consumed, while the matching ACTION_UP and
        // every other key fall through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    EmailSignInMainFragment.open(getActivity(), EmailRegisterFragment.this, mSignInCallback);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    /**
     * Teardown comes before closing: EmailAccount's handler queue is cleared, the timer is
     * cancelled so it posts no further ticks, and then ticks already queued on mHandler are
     * removed, so WorkHandler does not touch the button after the dialog closes.
     * dismissAllowingStateLoss lets this run even after the activity has saved its state.
     */
    @Override
    public void dismiss() {
        EmailAccount.getInstance().clearHandlerQueue();
        destroyTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.dismissAllowingStateLoss();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentEmailVerifying() {
        contentEmailVerifying.setVisibility(View.VISIBLE);
    }

    private void hideContentEmailVerifying() {
        contentEmailVerifying.setVisibility(View.GONE);
    }

    private void showContentPasswordInput() {
        contentPasswordInput.setVisibility(View.VISIBLE);
    }

    private void hideContentPasswordInput() {
        contentPasswordInput.setVisibility(View.GONE);
    }

    /**
     * Swaps the current dialog for a new registration dialog. An earlier instance under TAG is
     * removed in the same transaction, which is added to the back stack. The new dialog is made
     * non-cancelable and given the callback, and the current dialog is dismissed before the new
     * one is shown with state loss allowed.
     */
    public static void open(DialogFragment currentFragment, SignInCallback signInCallback) {

        FragmentTransaction ft = currentFragment.getFragmentManager().beginTransaction();

        Fragment prevFragment = currentFragment.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }

        ft.addToBackStack(null);

        EmailRegisterFragment nextFragment = EmailRegisterFragment.newInstance();
        nextFragment.setCancelable(false);
        nextFragment.setSignInCallback(signInCallback);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        nextFragment.showAllowingStateLoss(ft, TAG);
    }

    @Override
    public void onClick(View v) {
        // The back view goes to EmailSignInMainFragment through the overload that takes false;
        // after a successful registration the same screen is opened with true.
        if (v == backView) {

            EmailSignInMainFragment.open(false, getActivity(), EmailRegisterFragment.this, mSignInCallback );

        } else if (v == requestAuthCodeButton) {

            mEmail = emailEditText.getText().toString().trim();
            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_email_format_error"));
                return;
            }

            // The button is disabled and the countdown started before the request goes out, so a
            // second tap cannot send another request. The first tick fires at once and shows
            // "(60)s".
            requestAuthCodeButton.setEnabled(false);
            initTimer();
            EmailAccount.getInstance().getRegisterEmailAuthCode(mEmail, new OperateCallback<String>() {
                @Override
                public void onSuccess(String result) {
                    showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_sent_auth_code"));
                }

                // On failure the cooldown is abandoned: the timer is cancelled and queued ticks
                // are removed, so a stale tick cannot overwrite the text. The button is then
                // re-enabled with the re-request text.
                @Override
                public void onFailure(String message) {
                    showToast(message);
                    destroyTimer();
                    mHandler.removeCallbacksAndMessages(null);
                    requestAuthCodeButton.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_re_request_auth_code"));
                    requestAuthCodeButton.setEnabled(true);
                }
            });

        } else if (v == startVerifyingButton) {

            // The email is read again here, so the user can change it after requesting a code.
            // Both the email format and a non-empty code must pass before the email panel is
            // hidden.
            mEmail = emailEditText.getText().toString().trim();
            String authCode = authCodeEditText.getText().toString().trim();
            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_email_format_error"));

            } else if (TextUtils.isEmpty(authCode)) {

                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_input_auth_code"));

            } else {

                // The email panel stays hidden while verification runs. Success moves on to the
                // password panel; failure restores the email panel and shows the message.
                hideContentEmailVerifying();
                showProgressBar();
                EmailAccount.getInstance().verifyAuthCode(mEmail, authCode, new CheckAuthCodeCallback() {
                    @Override
                    public void onSuccess() {
                        hideProgressBar();
                        showContentPasswordInput();
                    }

                    @Override
                    public void onFailure(String message) {
                        hideProgressBar();
                        showContentEmailVerifying();
                        showToast(message);
                    }
                });
            }

        } else if (v == submitButton) {

            // Passwords are not trimmed, unlike the email. Both must pass checkPassword before
            // they are compared, so a format error on either field is reported ahead of a
            // mismatch.
            String passwordStr = passwordEditText.getText().toString();
            String passwordConfirmStr = passwordConfirmEditText.getText().toString();

            if (!CommonFunctionUtils.checkPassword(passwordStr)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_format_error"));
            } else if (!CommonFunctionUtils.checkPassword(passwordConfirmStr)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_format_error"));
            } else if (!TextUtils.equals(passwordStr, passwordConfirmStr)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_confirm_error"));

            } else {
                // The form waits behind the progress bar until the request ends; a failure brings
                // it back.
                hideContentPasswordInput();
                showProgressBar();
                EmailAccount.getInstance().register(getActivity(), mEmail, passwordStr, new AccountRegisterCallback() {
                    @Override
                    public void onSuccess(int accountType) {
                        // The progress bar is not hidden here; the dialog is replaced by
                        // EmailSignInMainFragment opened with true.
                        EmailSignInMainFragment.open(true, getActivity(), EmailRegisterFragment.this, mSignInCallback);
                    }

                    @Override
                    public void onFailure(int accountType, String message) {
                        showToast(message);
                        hideProgressBar();
                        showContentPasswordInput();
                    }
                });

            }

        }
    }

    /**
     * Restarts the cooldown. Any running timer is cancelled first so two never tick together, then
     * a task is scheduled with no delay and a 1000 ms period. Example: runs at 0 s, 1 s … 60 s
     * post 60 down to 0; WorkHandler cancels the timer on 0, and otherwise the next run sees -1
     * and cancels itself.
     */
    public void initTimer() {
        destroyTimer();
        curTime = MAX_TIME;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (curTime < 0) {
                    cancel();
                    return;
                }
                Message message = Message.obtain();
                message.what = WorkHandler.UPDATE_COUNTDOWN_TEXT_VIEW;
                message.obj = curTime;
                mHandler.sendMessage(message);
                curTime--;
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Cancels the Timer, which ends its future runs, and the task as well, then clears both so
     * initTimer starts fresh. It does nothing when neither exists.
     */
    private void destroyTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }

        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }
    }

    /**
     * Holds the fragment through a WeakReference, so a message still queued does not keep a closed
     * fragment reachable; once the fragment is collected, messages are ignored.
     */
    private static class WorkHandler extends Handler {

        private WeakReference<EmailRegisterFragment> ref;

        public static final int UPDATE_COUNTDOWN_TEXT_VIEW = 1;

        public WorkHandler(EmailRegisterFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            EmailRegisterFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case UPDATE_COUNTDOWN_TEXT_VIEW: {
                    // obj holds the long boxed by the timer task. At 0 the cooldown ends: the
                    // timer is stopped and the button re-enabled with the re-get text. Any other
                    // value shows the seconds left, for example "(42)s".
                    long curTimeVal = (long) msg.obj;
                    if (curTimeVal == 0) {
                        fragment.destroyTimer();
                        fragment.requestAuthCodeButton.setText(ResourceUtils.getString(fragment.getActivity(), "com_veldatix_sdk_tip_code_reget"));
                        fragment.requestAuthCodeButton.setEnabled(true);
                    } else {
                        fragment.requestAuthCodeButton.setText("(" + curTimeVal + ")s");
                    }
                }
                break;
            }
        }
    }
}
