/*
 * Binds an email address to the signed-in account in a dialog. The form checks the email,
 * password, confirmation and auth code, then calls EmailAccount.bindEmail. On success it updates
 * the cached sign-in result and goes back to ProfileFragment. Requesting an auth code disables the
 * button and starts a Timer on a background thread. The timer posts second ticks to a main-thread
 * Handler, and the Handler redraws the button label and enables it again when the count reaches
 * zero. Back, the back key and a successful bind all return to ProfileFragment. dismiss stops the
 * timer and clears both the ticks and EmailAccount's queue.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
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

import com.veldatix.sdk.R;
import com.veldatix.sdk.ygbusinesslibs.account.EmailAccount;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class ProfileBindEmailFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = ProfileBindEmailFragment.class.getSimpleName();

    private View backView;

    private TextView titleTextView;

    private View contentView;

    private EditText emailEditText;
    private EditText authCodeEditText;
    private Button requestAuthCodeButton;
    private EditText passwordEditText;
    private EditText passwordConfirmEditText;
    private Button submitButton;
    private ProgressBar progressBar;

    /**
     * Created in onCreate on the main thread, so countdown ticks posted from the Timer thread are
     * handled, and touch the button, on the UI thread.
     */
    private WorkHandler mHandler;
    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left in the countdown; initTimer sets it and the timer task lowers it once per tick.
     */
    private long curTime = 0;
    /**
     * With one tick per 1000 ms, the request button comes back about 60 seconds after a code is
     * requested.
     */
    private final int MAX_TIME = 60;

    SpannableStringBuilder emailBuilder = new SpannableStringBuilder();
    /**
     * Written on both submit and code request; the bind success callback reads it, so it holds the
     * address from the latest click.
     */
    private String mEmail;

    public ProfileBindEmailFragment() {

    }

    public static ProfileBindEmailFragment newInstance() {
        return new ProfileBindEmailFragment();
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            ProfileFragment.open(getActivity(), this);
        } else if (v == submitButton) {
            mEmail = emailEditText.getText().toString().trim();
            String password = passwordEditText.getText().toString();
            String passwordConfirm = passwordConfirmEditText.getText().toString();
            String authCode = authCodeEditText.getText().toString().trim();

            // Checks run in order and only the first failure shows a toast. Both password fields
            // must pass the format check before they are compared, and the server is called only
            // when every check passes.
            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_email_format_error"));
            } else if (!CommonFunctionUtils.checkPassword(password)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_format_error"));
            } else if (!CommonFunctionUtils.checkPassword(passwordConfirm)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_format_error"));
            } else if (!TextUtils.equals(password, passwordConfirm)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_password_confirm_error"));
            } else if (TextUtils.isEmpty(authCode)) {
                showToast(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_auth_code_empty"));
            } else {
                // The form and back view are hidden while the bind request runs, so neither can be
                // used then; onFailure brings both back.
                showProgressBar();
                hideContentView();
                backView.setVisibility(View.INVISIBLE);
                EmailAccount.getInstance().bindEmail(mEmail, password, authCode, new OperateCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        showToast(data);
                        // Updating the cached sign-in result here lets the profile screen show the
                        // newly bound address after it opens.
                        GlobalSettings.getInstance().getBaseInfo().signInResult.setBindingEmail(mEmail);
                        GlobalSettings.getInstance().getBaseInfo().signInResult.setHasBoundEmail(true);
                        ProfileFragment.open(getActivity(), ProfileBindEmailFragment.this);
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                        showContentView();
                        hideProgressBar();
                        backView.setVisibility(View.VISIBLE);
                    }
                });
            }
        } else if (v == requestAuthCodeButton) {
            mEmail = emailEditText.getText().toString().trim();
            if (!CommonFunctionUtils.checkEmail(mEmail)) {
                showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_email_format_error));
            } else {
                // The countdown starts before the request is sent. On failure, the countdown stops
                // and the button comes back with the retry label; on success, the countdown simply
                // runs out.
                requestAuthCodeButton.setEnabled(false);
                initTimer();
                EmailAccount.getInstance().getRegisterEmailAuthCode(mEmail, new OperateCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        showToast(ResourceUtils.getString(getActivity(), R.string.com_veldatix_sdk_toast_sent_auth_code));
                    }

                    @Override
                    public void onFailure(String message) {
                        showToast(message);
                        destroyTimer();
                        // Drops ticks that are already queued, so a late tick cannot overwrite the
                        // retry label set below.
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
        View view = inflater.inflate(R.layout.com_veldatix_sdk_profile_email_binding, container, false);
        titleTextView = view.findViewById(R.id.tv_title);
        backView = view.findViewById(R.id.view_back);

        contentView = view.findViewById(R.id.content_view);
        emailEditText = view.findViewById(R.id.et_email);
        authCodeEditText = view.findViewById(R.id.et_auth_code);
        requestAuthCodeButton = view.findViewById(R.id.btn_request_auth_code);
        passwordEditText = view.findViewById(R.id.et_password);
        passwordConfirmEditText = view.findViewById(R.id.et_password_confirm);
        submitButton = view.findViewById(R.id.btn_submit);
        progressBar = view.findViewById(R.id.progressBar);
        // Starts invisible; hideProgressBar later sets it to GONE, not INVISIBLE.
        progressBar.setVisibility(View.INVISIBLE);

        backView.setOnClickListener(this);
        requestAuthCodeButton.setOnClickListener(this);
        submitButton.setOnClickListener(this);
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(R.string.com_veldatix_sdk_title_email_binding);

        // The back key does the same as the back view: it returns to the profile screen and
        // consumes the key-down event.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    ProfileFragment.open(getActivity(), ProfileBindEmailFragment.this);
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Stops all pending work before closing: EmailAccount's queue, the timer and any queued ticks.
     * Using dismissAllowingStateLoss lets it close even after the activity's state has been saved.
     */
    @Override
    public void dismiss() {
        EmailAccount.getInstance().clearHandlerQueue();
        destroyTimer();
        mHandler.removeCallbacksAndMessages(null);
        super.dismissAllowingStateLoss();
    }

    /**
     * Runs once at once, then every 1000 ms, posting 60, 59, and so on down to 0: 61 messages in
     * all. When the Handler sees 0 it destroys the timer. The curTime < 0 branch only covers a
     * tick that runs before that cancel arrives.
     */
    public void initTimer() {
        // Any earlier countdown is stopped first, so two timers never feed the Handler at once.
        destroyTimer();
        curTime = MAX_TIME;
        mTimerTask = new TimerTask() {

            @Override
            public void run() {
                if (curTime < 0) {
                    cancel();
                } else {
                    Message msg = Message.obtain();
                    msg.what = WorkHandler.UPDATE_COUNTDOWN_TEXT_VIEW;
                    msg.obj = curTime;
                    mHandler.sendMessage(msg);
                    curTime--;
                }
            }
        };

        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * The null checks turn repeat calls into no-ops, so both the Handler and dismiss can call this
     * whether or not a timer is running.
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

    private void showContentView() {
        contentView.setVisibility(View.VISIBLE);
    }

    private void hideContentView() {
        contentView.setVisibility(View.GONE);
    }

    /**
     * 读秒更新
     */
    private static class WorkHandler extends Handler {

        public static final int UPDATE_COUNTDOWN_TEXT_VIEW = 1;

        /**
         * A weak reference, so queued ticks don't keep a dismissed fragment alive; handleMessage
         * ignores messages once it has been cleared.
         */
        private WeakReference<ProfileBindEmailFragment> ref;

        public WorkHandler(ProfileBindEmailFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            ProfileBindEmailFragment fragment = ref.get();
            if (fragment != null) {
                switch (msg.what) {
                    case UPDATE_COUNTDOWN_TEXT_VIEW:
                        // msg.obj holds the boxed long from the timer task. Zero ends the
                        // countdown; any other value shows as, for example, "(59)s".
                        long time = (long) msg.obj;
                        if (time == 0) {
                            fragment.destroyTimer();
                            fragment.requestAuthCodeButton.setText(ResourceUtils.getString(fragment.getActivity(), "com_veldatix_sdk_text_re_request_auth_code"));
                            fragment.requestAuthCodeButton.setEnabled(true);
                        } else {
                            fragment.requestAuthCodeButton.setText("(" + time + ")s");
                        }
                        break;
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Same replace-and-show sequence as PermissionFragment.open: it removes any earlier instance
     * by TAG, adds a back stack entry and dismisses currentFragment first.
     */
    public static void open(Activity activity, DialogFragment currentFragment) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        ProfileBindEmailFragment dialog = ProfileBindEmailFragment.newInstance();
        dialog.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        // Commits the show even if the activity has already saved its state.
        dialog.showAllowingStateLoss(ft, TAG);

    }
}
