/*
 * Runs a three-step password reset by email inside one dialog. First the user enters an email and
 * requests an auth code, which starts a 60-second countdown on the request button. Next the code
 * is verified, then a new password is entered and sent with EmailAccount.resetPassword. mEmail and
 * mAuthCode carry the verified values from the second step to the third, and each step hides one
 * content panel and shows the next. The countdown runs on a java.util.Timer thread and posts its
 * ticks to WorkHandler, which updates the button on the thread that created it. dismiss stops the
 * timer and clears pending messages.
 */
package com.veldatix.sdk.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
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
import com.veldatix.sdk.ygbusinesslibs.interfaces.CheckAuthCodeCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.RequestAuthCodeCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.ResetPasswordCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ResetPasswordFragment extends BaseSignInFragment implements View.OnClickListener {
    public static final String TAG = ResetPasswordFragment.class.getSimpleName();
    /**
     * This callback is never invoked here; it is only handed on to EmailSignInMainFragment on
     * every exit path.
     */
    SignInCallback mSignInCallback;
    private TextView titleTextView;
    private View backView;
    private boolean hasAuthCodeRequest;
    private View contentEmailVerifying;
    private EditText emailEditText;
    private EditText authCodeEditText;
    private Button requestAuthCodeButton;
    private Button startVerifyingButton;
    private View contentNewPassword;
    private EditText newPasswordEditText;
    private EditText newPasswordConfirmEditText;
    private Button submitButton;
    private ProgressBar progressBar;

    /**
     * Both values are set when verification starts. The submit step reuses them without reading
     * the fields again, so the reset uses the email and code that were verified even if the fields
     * were edited afterwards.
     */
    private String mAuthCode;
    private String mEmail;

    private WorkHandler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * The remaining seconds. The timer thread decrements it, and each value reaches the handler as
     * a copy in Message.obj.
     */
    private long curTime = 0;
    private final int MAX_TIME = 60; //倒计时的时长：60S

    public static ResetPasswordFragment newInstance() {
        return new ResetPasswordFragment();
    }

    @Override
    public void setSignInCallback(SignInCallback callback) {
        mSignInCallback = callback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_email_reset_password"), container, false);
        backView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));

        contentEmailVerifying = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_email_verifying"));
        emailEditText = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_email"));
        authCodeEditText = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_auth_code"));
        requestAuthCodeButton = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_request_auth_code"));
        startVerifyingButton = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_start_verifying"));

        contentNewPassword = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_new_password"));
        newPasswordEditText = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_new_password"));
        newPasswordConfirmEditText = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "et_new_password_confirm"));
        submitButton = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_submit"));

        progressBar = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));
        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_email_reset"));

        backView.setOnClickListener(this);
        requestAuthCodeButton.setOnClickListener(this);
        startVerifyingButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);

        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                boolean ret = false;
                if
                        (event.getKeyCode() == KeyEvent.KEYCODE_BACK &&
                        event.getAction() == KeyEvent.ACTION_DOWN) {
                    EmailSignInMainFragment.open(
                            getActivity(), ResetPasswordFragment.this, mSignInCallback);     // 退至上个页面
                    ret = true;
                }
                return ret;
            }
        });
    }

    /**
     * destroyTimer runs first so that two countdowns never run at once. The task fires right away
     * and then every second, sending 60, 59, …, 0; on the next tick curTime is -1 and the task
     * cancels itself. The message carrying 0 arrives about 60 s after the start, and WorkHandler
     * then resets the button.
     */
    public void initTimer() {
        destroyTimer();
        //初始化当前的时间
        curTime = MAX_TIME;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (curTime < 0) {
                    cancel();
                } else {
                    Message message = Message.obtain();
                    message.what = WorkHandler.UPDATE_COUNTDOWN_TEXT_VIEW;
                    // curTime is a long, so it is boxed as a Long. WorkHandler unboxes it with a
                    // (long) cast, and that cast depends on the type staying long.
                    message.obj = curTime;
                    mHandler.sendMessage(message);
                    curTime--;
                }
            }
        };
        mTimer = new Timer();
        //每秒执行一次timerTask
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Each reference is null-checked and then cleared, so the method can be called repeatedly:
     * from initTimer, from onFailure, from the zero tick and from dismiss.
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

    @Override
    public void onClick(View v) {
        if (v == backView) {
            EmailSignInMainFragment.open(false, getActivity(), this, mSignInCallback);      // 退至上个页面
        } else if (v == requestAuthCodeButton) {
            mEmail = emailEditText.getText().toString().trim();
            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_email_format_error"));
                return;
            }

            // The button stays disabled until either the countdown reaches 0 in WorkHandler or the
            // request fails. This stops the user from requesting codes over and over during the
            // countdown.
            requestAuthCodeButton.setEnabled(false);
            initTimer();

            EmailAccount.getInstance().requestAuthCode(emailEditText.getText().toString().trim(),
                    new RequestAuthCodeCallback() {
                        @Override
                        public void onSuccess() {
                            showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_sent_auth_code"));
                        }

                        @Override
                        public void onFailure(String msg) {
                            // The server message is first tried as a string resource name. If that
                            // lookup gives an empty string, the raw message is shown instead.
                            String errorMsg = ResourceUtils.getString(getActivity(), msg);
                            if(errorMsg.isEmpty()) {
                                errorMsg = msg;
                            }
                            showToast(errorMsg);
                            // The timer stops first and its queued messages are dropped after, so a
                            // late "(n)s" does not overwrite the re-request text set below.
                            destroyTimer();
                            mHandler.removeCallbacksAndMessages(null);
                            requestAuthCodeButton.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_re_request_auth_code"));
                            requestAuthCodeButton.setEnabled(true);
                        }
                    });
        } else if (v == startVerifyingButton) {
            mEmail = emailEditText.getText().toString().trim();
            mAuthCode = authCodeEditText.getText().toString().trim();

            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_email_format_error"));
                return;
            }
            if (TextUtils.isEmpty(mAuthCode)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_auth_code_empty"));
                return;
            }

            // Step one is hidden while verification runs. On success only the password panel is
            // shown, so step one stays hidden; on failure step one comes back.
            showProgressBar();
            hideContentEmailVerifying();
            EmailAccount.getInstance().verifyAuthCode(mEmail, mAuthCode, new CheckAuthCodeCallback() {
                @Override
                public void onSuccess() {
                    hideProgressBar();
                    showContentPasswordInput();
                }

                @Override
                public void onFailure(String msg) {
                    hideProgressBar();
                    showContentEmailVerifying();
                    String errorMsg = ResourceUtils.getString(getActivity(), msg);
                    if(errorMsg.isEmpty()) {
                        errorMsg = msg;
                    }
                    showToast(errorMsg);
                }
            });
        } else if (v == submitButton) {
            // Unlike the email and the auth code, the passwords are not trimmed, so any leading or
            // trailing spaces count as part of the password.
            final String newPassword = newPasswordEditText.getText().toString();
            final String newPasswordConfirm = newPasswordConfirmEditText.getText().toString();
            if (!CommonFunctionUtils.checkPassword(newPassword)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_format_error"));
                return;
            }
            if (!CommonFunctionUtils.checkPassword(newPasswordConfirm)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_format_error"));
                return;
            }
            if (!TextUtils.equals(newPassword, newPasswordConfirm)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_confirm_error"));
                return;
            }
            showProgressBar();
            hideContentPasswordInput();
            // mEmail and mAuthCode come from the last verify click, not from the fields as they
            // are now.
            EmailAccount.getInstance().resetPassword(getActivity(),
                    mEmail,
                    newPassword,
                    mAuthCode,
                    new ResetPasswordCallback() {
                        @Override
                        public void onSuccess() {
                            // 提示修改成功
                            showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_reset_password_success"));
                            // 退回邮箱登录页面
                            // 界面跳转
                            EmailSignInMainFragment.open(true, getActivity(), ResetPasswordFragment.this, mSignInCallback);     // 退至上个页面
                        }

                        @Override
                        public void onFailure(String msg) {
                            // The password panel comes back with its entered text, so the user can
                            // retry without verifying again. The message is shown raw, with no
                            // resource lookup.
                            showContentPasswordInput();
                            hideProgressBar();
                            showToast(msg);
                        }
                    });
        }
    }

    /**
     * Holds the fragment only through a WeakReference, so queued countdown messages do not keep it
     * alive. If it has already been collected, those messages are ignored.
     */
    private static class WorkHandler extends Handler {
        /*使用弱引用*/
        private WeakReference<ResetPasswordFragment> ref;

        public static final int UPDATE_COUNTDOWN_TEXT_VIEW = 1;

        public WorkHandler(ResetPasswordFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ResetPasswordFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case UPDATE_COUNTDOWN_TEXT_VIEW:
                    long curTime = (long) msg.obj;
                    // The zero tick is the last one sent. It stops the timer, switches the button
                    // to the re-get text and enables it again. Every other value is shown as, for
                    // example, "(42)s".
                    if (curTime == 0) {
                        fragment.destroyTimer();
                        fragment.requestAuthCodeButton.setText(
                                ResourceUtils.getString(fragment.getActivity(), "com_veldatix_sdk_tip_code_reget"));

                        fragment.requestAuthCodeButton.setEnabled(true);
                    } else {
                        fragment.requestAuthCodeButton.setText("(" + curTime + ")s");

                    }
                    break;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created in onCreate, before any view or click exists, so initTimer and
        // the failure paths can always post to it. Because it uses the no-argument Handler
        // constructor, it is bound to the looper of the thread running onCreate.
        mHandler = new WorkHandler(this);
    }

    @Override
    public void dismiss() {
        // The timer is stopped before pending messages are removed, so no countdown tick can reach
        // the button after the dialog is gone.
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
        contentNewPassword.setVisibility(View.VISIBLE);
    }

    private void hideContentPasswordInput() {
        contentNewPassword.setVisibility(View.GONE);
    }

    /**
     * The FragmentManager is taken from the current dialog rather than from an activity. Apart
     * from that the steps match the other screens: remove any old instance by TAG, add to the back
     * stack, make the new dialog non-cancelable, pass on the callback, dismiss the caller, then
     * show.
     */
    public static void open(DialogFragment currentFragment, final SignInCallback callback) {
        FragmentManager fm = currentFragment.getFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        Fragment prev = currentFragment.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        final ResetPasswordFragment fragment = ResetPasswordFragment.newInstance();
        fragment.setCancelable(false);
        fragment.setSignInCallback(callback);
        if(currentFragment != null) {
            currentFragment.dismiss();
        }
        fragment.showAllowingStateLoss(ft, TAG);
    }
}
