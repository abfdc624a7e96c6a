/*
 * Shows a Google sign-in dialog that signs in automatically when a five-second countdown ends, or
 * at once when the sign-in button is tapped. A Timer thread posts one tick per second to
 * WorkHandler, which runs on the fragment's thread, updates the countdown text and calls signIn at
 * zero. The outcome goes to the caller's SignInCallback, with one known failure message replaced
 * by a localized tip. Success dismisses the dialog, and failure hands off to SignInMainFragment.
 * Hiding the back view blocks both the back tap and the back key while the request runs.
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
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.account.GoogleAccount;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用Google登录页面
 */
public class GoogleSignInFragment extends BaseSignInFragment implements View.OnClickListener {

    /**
     * open uses this tag to remove an earlier instance and to show the new one under the same tag.
     */
    public static final String TAG = "GoogleSignInFragment";

    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Ticks carry 5 down to 0 one second apart, starting immediately, so the automatic sign-in
     * fires about five seconds after onCreate.
     */
    private final int MAX_TIME = 5;
    private int curTime;

    private WorkHandler mHandler;

    private View backView;
    private View contentGoogleSignIn;
    private TextView countdownTextView;
    private ProgressBar progressBar;
    private Button signInButton;
    private TextView titleTextView;

    private SignInCallback mSignInCallback;

    /**
     * The arguments bundle is left empty; the callback is not stored in it and is set afterwards
     * by open.
     */
    public static GoogleSignInFragment newInstance() {
        GoogleSignInFragment fragment = new GoogleSignInFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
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
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_sign_in_google"),
                container, false);

        // Widget ids and the title string are looked up by resource name through ResourceUtils, so
        // these names must exist in the packaged resources.
        backView=view.findViewById(ResourceUtils.getWidgetId(getActivity(),"view_back"));
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        contentGoogleSignIn = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_google_sign_in"));

        countdownTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_count_down"));
        signInButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_sign_in"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));

        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_google_sign_in"));

        backView.setOnClickListener(this);

        signInButton.setOnClickListener(this);

        return view;
    }

    /**
     * 加入setOnKeyListener拦截Back按钮消息，返回登录主页面
     */
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                    // Back waits, like the hidden back view, while the sign-in request runs.
                    if (backView.getVisibility() == View.VISIBLE) {
                        SignInMainFragment.open(getActivity(), GoogleSignInFragment.this, mSignInCallback);
                    }
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler is created first because the timer's first tick runs immediately and sends
        // to mHandler. Creating it here also binds it to this thread's looper.
        mHandler = new WorkHandler(this);
        initTimer();
    }

    public void initTimer() {
        // Each initTimer call restarts the count from MAX_TIME.
        curTime = MAX_TIME;

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // Once 0 has been sent, curTime is -1, and the next run cancels the task, so a
                // full countdown sends six messages.
                if (curTime < 0) {
                    cancel();
                } else {
                    // A pooled Message carries curTime boxed as an Integer, which handleMessage
                    // unboxes.
                    Message message = Message.obtain();
                    message.what = WorkHandler.COUNT_DOWN_UPDATE;
                    message.obj = curTime;
                    mHandler.sendMessage(message);
                    curTime--;
                }
            }
        };

        mTimer = new Timer();
        // No initial delay, then a 1000 ms period on the Timer's background thread.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    protected void signIn() {
        hideContentGoogleSignIn();
        showProgressBar();
        // With the back view invisible, both onClick and onKey ignore back until the result
        // arrives.
        backView.setVisibility(View.INVISIBLE);
        GoogleAccount.getInstance().signIn(getActivity(), new SignInCallback() {

            @Override
            public void onSuccess(SignInResult signInResult) {
                onGoogleSignInSuccess(signInResult);
            }

            @Override
            public void onFailure(int code, String msg) {
                // Only the exact message "SignInException" is swapped for the localized tip; any
                // other message is passed on unchanged.
                if(msg.equals("SignInException")){
                    msg = ResourceUtils.getString(getActivity(), "com_veldatix_sdk_tip_login_exception");
                }
                onGoogleSignInFailure(code, msg);
            }
        });

    }

    /**
     * Google登入成功，页面消失
     */
    protected void onGoogleSignInSuccess(SignInResult signInResult) {
        // accountType is stamped and the result forwarded only when a callback is set; the dialog
        // is dismissed regardless.
        if (mSignInCallback != null) {
            signInResult.accountType = SignInResult.TYPE_ACCOUNT.GOOGLE;
            mSignInCallback.onSuccess(signInResult);
        }
        // Keeps back input ignored while the dialog goes away.
        backView.setVisibility(View.INVISIBLE);
        dismiss();
    }

    /**
     * Google登录失败，返回登录主页面
     */
    protected void onGoogleSignInFailure(int code, String msg) {
        // The callback is notified before control passes to SignInMainFragment.open with this
        // fragment and the same callback.
        if (mSignInCallback != null) {
            mSignInCallback.onFailure(code, msg);
        }
        backView.setVisibility(View.INVISIBLE);
        SignInMainFragment.open(getActivity(), this, mSignInCallback);
    }

    public void destroyTimer() {
        // The null checks make repeated calls harmless. It runs on a sign-in tap, in dismiss and
        // in onDestroy.
        if (mTimerTask != null) {
            mTimerTask.cancel();
            mTimerTask = null;
        }

        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
        // A tick already queued could still reach 0 and start a sign-in.
        mHandler.removeCallbacksAndMessages(null);
        countdownTextView.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        destroyTimer();
        mHandler.removeCallbacksAndMessages(null);
        // Allowing state loss keeps a dismiss that follows a sign-in callback from throwing after
        // the activity has saved its state.
        super.dismissAllowingStateLoss();
    }

    /**
     * Destroyed without dismiss, as when the activity finishes: the countdown stops here too.
     */
    @Override
    public void onDestroy() {
        destroyTimer();
        super.onDestroy();
    }

    @Override
    public void onClick(View v) {
        if (v == signInButton) { // 登入按钮
            // Stopping the timer first keeps the zero tick from starting a second request after
            // the manual one.
            destroyTimer();
            signIn();
        } else if (v == backView) {
            SignInMainFragment.open(getActivity(), this, mSignInCallback);
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentGoogleSignIn() {
        contentGoogleSignIn.setVisibility(View.VISIBLE);
    }

    private void hideContentGoogleSignIn() {
        contentGoogleSignIn.setVisibility(View.GONE);
    }

    private void updateCountdownTextView(int time) {
        if (countdownTextView != null) {
            // For example, a tick of 2 shows "(2)s". The null check covers ticks that arrive
            // before onCreateView.
            countdownTextView.setText("(" + time + ")s");
        }
    }

    public static void open(Activity activity, DialogFragment currentFragment, SignInCallback callback) {
        // Removing any earlier instance, adding to the back stack, dismissing the current dialog
        // and showing the new one all share this transaction.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(GoogleSignInFragment.TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        GoogleSignInFragment nextFragment = GoogleSignInFragment.newInstance();
        // Because the dialog is not cancelable, back and outside touches do not cancel it by
        // themselves; the key listener from onViewCreated decides what back does.
        nextFragment.setCancelable(false);
        nextFragment.setSignInCallback(callback);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        nextFragment.showAllowingStateLoss(ft, GoogleSignInFragment.TAG);
    }

    /**
     * Holds the fragment weakly so pending ticks do not keep it alive. Only COUNT_DOWN_UPDATE is
     * handled; any other what value falls through the switch and is ignored.
     */
    private static class WorkHandler extends Handler {

        public static final int COUNT_DOWN_UPDATE = 1;
        public static final int SIGN_IN_SUCCESS = 2;
        public static final int SIGN_IN_FAILURE = 3;

        private WeakReference<GoogleSignInFragment> ref;

        public WorkHandler(GoogleSignInFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            GoogleSignInFragment fragment = ref.get();
            if (fragment != null) {
                switch (msg.what) {

                    case COUNT_DOWN_UPDATE:
                        int time = (int) msg.obj;
                        fragment.updateCountdownTextView(time);
                        // Only the last tick starts sign-in, so one automatic request is made per
                        // countdown.
                        if (time == 0) {
                            fragment.signIn();
                        }
                        break;

                }

            }
        }
    }
}
