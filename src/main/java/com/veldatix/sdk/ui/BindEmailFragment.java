/*
 * Runs a two-step dialog that binds an email to the current account. The first panel takes an
 * email and an auth code, and the second takes a password and its confirmation and submits the
 * binding. Every click goes through onClick, which checks the input, swaps the active panel for
 * the progress bar and calls EmailAccount; its callbacks then move forward or restore the panel.
 * Requesting a code starts a one-second Timer whose task posts the seconds left to WorkHandler,
 * which updates the request button on the main thread. The back view, the back key and a
 * successful bind all return to BindEmailMainFragment, and dismiss stops the timer and clears
 * pending handler messages.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.R;
import com.veldatix.sdk.ygbusinesslibs.account.EmailAccount;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.interfaces.CheckAuthCodeCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A single listener serves the four clickable views by comparing v against each stored field, so
 * each view must be assigned in onCreateView before it is compared here.
 */
public class BindEmailFragment extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Used as the fragment tag in open, so an earlier instance of this dialog can be found and
     * removed before a new one is shown.
     */
    public static final String TAG = BindEmailFragment.class.getSimpleName();

    private View backView;
    private View contentEmailVerifying;
    private View contentPasswordInput;
    // layout01=========================
    private EditText emailEditText;
    private EditText authCodeEditText;
    private Button requestAuthCodeButton;
    private Button startVerifyingButton;
    private ProgressBar progressBar;
    // layout02=========================
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private TextView bindingStatusTextView;
    private Button submitButton;

    // title========================
    private TextView titleTextView;
    // utils properties=========================
    private long curTime = 0;
    /**
     * Created in onCreate, before any click can start the timer, so timer ticks and the failure
     * path always have a handler to use.
     */
    private WorkHandler mHandler;
    /**
     * Each countdown gets a fresh Timer from initTimer, and destroyTimer sets both fields back to
     * null.
     */
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Starting value of the countdown in seconds; ticks run from 60 down to 0, so the button stays
     * disabled for about 60 seconds.
     */
    private final int MAX_TIME = 60;

    /**
     * Set by the verify and request-code clicks; the bind request later uses this stored value and
     * does not re-read the email field.
     */
    private String mEmail;
    /**
     * Text for the status line above the password panel, built in the verify success callback.
     */
    SpannableStringBuilder emailBuilder = new SpannableStringBuilder();

    public static BindEmailFragment newInstance() {

        return new BindEmailFragment();
    }

    @Override
    public void onClick(View v) {
        // Opening the main fragment dismisses this one, because open calls dismiss on the fragment
        // passed in.
        if(v == backView){
            BindEmailMainFragment.open(getActivity(), BindEmailFragment.this);
        } else if(v == startVerifyingButton){
            mEmail = emailEditText.getText().toString().trim();
            String authCode = authCodeEditText.getText().toString().trim();
            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_email_format_error));
            } else if (TextUtils.isEmpty(authCode)) {
                showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_input_auth_code));
            } else {
                // The input panel and the back view are hidden while verification is in flight, so
                // the user cannot submit again or leave midway; both callbacks restore the back
                // view.
                hideContentEmailVerifying();
                showProgressBar();
                backView.setVisibility(View.INVISIBLE);
                EmailAccount.getInstance().verifyAuthCode(mEmail, authCode, new CheckAuthCodeCallback() {
                    @Override
                    public void onSuccess() {
                        showContentPasswordInput();
                        hideProgressBar();
                        backView.setVisibility(View.VISIBLE);
                        // Builds the status text as a localized label, a colon, then the email in
                        // a fixed highlight color across its whole length.
                        emailBuilder.append(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_email)).append("：");
                        SpannableString account = new SpannableString(mEmail);
                        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3F56"));
                        account.setSpan(colorSpan, 0, account.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                        emailBuilder.append(account);
                        bindingStatusTextView.setText(emailBuilder);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                        showContentEmailVerifying();
                        hideProgressBar();
                        backView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if(v == submitButton){
            // Unlike the email, the passwords are not trimmed, so leading or trailing spaces
            // count.
            String passwordStr = passwordEditText.getText().toString();
            String passwordConfirmStr = passwordConfirmEditText.getText().toString();
            // Checks run in order: the format of the password, then the format of the
            // confirmation, then whether they match. For example, "abc123" and "abc124" pass both
            // format checks only if checkPassword accepts them, and then fail at the equality
            // check.
            if (!CommonFunctionUtils.checkPassword(passwordStr)) {
                showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_password_format_error));
            } else if (!CommonFunctionUtils.checkPassword(passwordConfirmStr)) {
                showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_password_format_error));
            } else if (!TextUtils.equals(passwordStr, passwordConfirmStr)) {
                showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_password_confirm_error));
            } else{
                showProgressBar();
                hideContentPasswordInput();
                backView.setVisibility(View.INVISIBLE);
                // The third argument is passed as an empty string.
                EmailAccount.getInstance().bindEmail(mEmail, passwordStr, "", new OperateCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        showToast(result);
                        // On success the main screen is reopened, and it reloads the binding state
                        // when its view is created.
                        BindEmailMainFragment.open(getActivity(), BindEmailFragment.this);
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                        showContentPasswordInput();
                        hideProgressBar();
                        backView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if(v == requestAuthCodeButton){
            mEmail = emailEditText.getText().toString().trim();
            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_email_format_error));
            } else {
                // The button stays disabled until the countdown reaches 0 or the request fails.
                requestAuthCodeButton.setEnabled(false);
                // The timer starts before the network call, so the countdown appears at once
                // rather than after the response.
                initTimer();
                EmailAccount.getInstance().getRegisterEmailAuthCode(mEmail, new OperateCallback<String>() {
                    @Override
                    public void onSuccess(String result) {
                        showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_sent_auth_code));
                    }

                    @Override
                    public void onFailure(String msg) {
                        showToast(msg);
                        // The timer is stopped and queued tick messages are removed, so a late
                        // tick cannot overwrite the re-request label set just below.
                        destroyTimer();
                        mHandler.removeCallbacksAndMessages(null);
                        requestAuthCodeButton.setText(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_re_request_auth_code));
                        requestAuthCodeButton.setEnabled(true);
                    }
                });
            }
        }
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
        View view = inflater.inflate(R.layout.com_veldatix_sdk_bind_email, container, false);
        titleTextView = view.findViewById(R.id.tv_title);
        backView = view.findViewById(R.id.view_back);
        contentEmailVerifying = view.findViewById(R.id.content_email_verifying);
        //layout01===============
        emailEditText = view.findViewById(R.id.et_email);
        authCodeEditText = view.findViewById(R.id.et_auth_code);
        requestAuthCodeButton = view.findViewById(R.id.btn_request_auth_code);
        startVerifyingButton = view.findViewById(R.id.btn_start_verifying);

        //layout02========================
        contentPasswordInput = view.findViewById(R.id.content_password_input);
        bindingStatusTextView = view.findViewById(R.id.tv_binding_status);
        passwordEditText = view.findViewById(R.id.et_password);
        passwordConfirmEditText = view.findViewById(R.id.et_password_confirm);
        submitButton = view.findViewById(R.id.btn_submit);
        progressBar = view.findViewById(R.id.progressBar);
        // The progress bar starts invisible and is shown only while a request is pending.
        progressBar.setVisibility(View.INVISIBLE);
        backView.setOnClickListener(this);
        requestAuthCodeButton.setOnClickListener(this);
        startVerifyingButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(R.string.com_veldatix_sdk_title_email_binding);
        // open makes the dialog non-cancelable, so this listener takes over the back key. On
        // key-down it returns to the main screen and consumes the event; other key events return
        // false and pass through.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                        && event.getAction() == KeyEvent.ACTION_DOWN) {
                    BindEmailMainFragment.open(getActivity(), BindEmailFragment.this);
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void dismiss(){
        // Asks EmailAccount to clear its handler queue, then stops the countdown and drops pending
        // ticks before closing. dismissAllowingStateLoss is used so dismissing after the activity
        // has saved its state does not fail.
        EmailAccount.getInstance().clearHandlerQueue();
        destroyTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.dismissAllowingStateLoss();
    }
    public void initTimer() {
        // Any running countdown is cancelled first, so repeated requests never leave two timers
        // posting ticks.
        destroyTimer();

        curTime = MAX_TIME;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Trace: curTime starts at 60, and each run posts the current value and then
                // decrements it, giving 60, 59, …, 0. On the run after 0, curTime is -1 and the
                // task cancels itself, although the handler usually destroys the timer on the 0
                // tick first.
                if (curTime < 0) {
                    cancel();
                } else {
                    Message message = Message.obtain();
                    message.what = WorkHandler.UPDATE_COUNTDOWN_TEXT_VIEW;
                    message.obj = curTime;
                    mHandler.sendMessage(message);
                    curTime -= 1;
                }
            }
        };

        mTimer = new Timer();
        // No initial delay and a 1000 ms period, so "(60)s" shows immediately and then updates
        // once a second.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * The null checks let this run when no timer exists, as dismiss and the failure callback may
     * do.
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
     * Removes any existing instance under TAG, records the transaction on the back stack,
     * dismisses the calling dialog, and shows a new non-cancelable instance.
     */
    public static void open(Activity activity, DialogFragment currentFragment) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (null != prevFragment) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        BindEmailFragment nextFragment = BindEmailFragment.newInstance();
        nextFragment.setCancelable(false);
        if(null != currentFragment){
            currentFragment.dismiss();
        }
        nextFragment.showAllowingStateLoss(ft, BindEmailFragment.TAG);
    }
    /**
     * Static, holding the fragment only through a WeakReference, so queued messages do not keep
     * the fragment alive; messages that arrive after it is collected are ignored.
     */
    private static class WorkHandler extends Handler {
        public static final int UPDATE_COUNTDOWN_TEXT_VIEW = 1;
        private WeakReference<BindEmailFragment> ref;

        public WorkHandler(BindEmailFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            BindEmailFragment fragment = ref.get();
            if (fragment != null) {
                switch (msg.what) {
                    case UPDATE_COUNTDOWN_TEXT_VIEW:
                        // obj carries the boxed long value of curTime set by the timer task.
                        long time = (long) msg.obj;
                        // A tick of 0 ends the countdown: the timer is stopped and the button is
                        // re-enabled with the re-request label. Any other tick shows the count,
                        // for example "(42)s".
                        if (time == 0) {
                            fragment.destroyTimer();
                            fragment.requestAuthCodeButton.setText(ResourceUtils.getString(fragment.getActivity(),
                                    "com_veldatix_sdk_text_re_request_auth_code"));
                            fragment.requestAuthCodeButton.setEnabled(true);
                        } else {
                            fragment.requestAuthCodeButton.setText("(" + time + ")s");
                        }
                        break;

                }
            }
        }
    }
}
