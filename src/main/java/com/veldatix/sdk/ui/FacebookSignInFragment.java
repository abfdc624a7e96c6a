/*
 * Shows a Facebook sign-in dialog that starts signing in by itself after a five-second countdown,
 * or sooner when the sign-in button is tapped. A Timer thread sends one tick per second to a
 * handler on the fragment's thread. That handler updates the countdown text and calls signIn when
 * the tick reaches zero. The sign-in result goes to the caller's SignInCallback. Success dismisses
 * the dialog, and failure hands off to SignInMainFragment. The back view's visibility doubles as
 * the flag that lets the back button and back key leave while no request is running.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.account.FacebookAccount;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 使用Facebook登陆页面
 */
public class FacebookSignInFragment extends BaseSignInFragment implements View.OnClickListener {

    /**
     * open uses this tag both to find an earlier instance, which it removes, and to show the new
     * one.
     */
    public static final String TAG = "FacebookSignInFragment";

    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * With the first tick at once and one per second after it, ticks carry 5, 4, 3, 2, 1 and 0, so
     * sign-in starts about five seconds after onCreate.
     */
    private final int MAX_TIME = 5;
    /**
     * Read and decremented only inside the TimerTask on the timer thread; each message carries its
     * own boxed copy to the handler.
     */
    private int curTime;

    private FacebookSignInHandler mHandler;

    private Activity mActivity;

    private View backView;
    private LinearLayout contentFacebookSignIn;
    private TextView countdownTextView;
    private ProgressBar progressBar;
    private Button signInButton;
    private TextView titleTextView;

    /**
     * Gets the result of the Facebook sign-in and is passed on unchanged whenever this dialog
     * hands off to SignInMainFragment.
     */
    private SignInCallback mSignInCallback;

    @Override
    public void setSignInCallback(@NonNull SignInCallback callback) {
        mSignInCallback = callback;
    }

    public FacebookSignInFragment() {
    }

    /**
     * Sets the callback straight on the new instance rather than through arguments.
     */
    public static FacebookSignInFragment newInstance(SignInCallback callback) {
        FacebookSignInFragment fragment = new FacebookSignInFragment();
        fragment.setSignInCallback(callback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before initTimer, because the first tick fires with no delay and
        // sends to mHandler. Creating it here binds it to this thread's looper, so countdown
        // updates and the automatic signIn run here and not on the timer thread.
        mHandler = new FacebookSignInHandler(this);
        initTimer();
    }

    protected void signIn() {
        // Hiding the back view disables both the back tap and the back key, since onKey checks its
        // visibility, while the request runs.
        backView.setVisibility(View.INVISIBLE);
        hideContentFacebookSignIn();
        showProgressBar();
        FacebookAccount.getInstance().signIn(getActivity(), new SignInCallback() {
            @Override
            public void onSuccess(SignInResult signInResult) {
                onFacebookSignInSuccess(signInResult);
            }

            @Override
            public void onFailure(int code, String msg) {
                onFacebookSignInFailure(code, msg);
            }
        });
    }

    /**
     * Facebook登录成功，页面消失
     */
    private void onFacebookSignInSuccess(SignInResult signInResult) {
        // The result is forwarded only when a callback exists, and accountType is stamped just
        // before that. The dialog is dismissed either way.
        if (mSignInCallback != null) {
            signInResult.accountType = SignInResult.TYPE_ACCOUNT.FACEBOOK;
            mSignInCallback.onSuccess(signInResult);
        }
        dismiss();
    }

    /**
     * Facebook登录失败，返回登录主页面
     */
    private void onFacebookSignInFailure(int code, String msg) {
        if (mSignInCallback != null) {
            mSignInCallback.onFailure(code, msg);
        }
        // The callback hears about the failure first, then control passes to
        // SignInMainFragment.open with this fragment and the same callback.
        SignInMainFragment.open(getActivity(), this, mSignInCallback);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        YGLog.e("onCreateView");
        // The layout, widget ids and title string are looked up by name through ResourceUtils, so
        // these names must match resources packaged with the app.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_sign_in_facebook"),
                container, false);

        backView=view.findViewById(ResourceUtils.getWidgetId(getActivity(),"view_back"));

        contentFacebookSignIn = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_facebook_sign_in"));

        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));

        countdownTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_count_down"));
        signInButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_sign_in"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));

        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_facebook_sign_in"));

        backView.setOnClickListener(this);

        signInButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only a back key-down is consumed here, whether or not it navigates. Other keys and the
        // back key-up return false and get the dialog's default handling.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN){
                    // Back waits, like the hidden back view, while the sign-in request runs.
                    if (backView.getVisibility() == View.VISIBLE) {
                        SignInMainFragment.open(getActivity(), FacebookSignInFragment.this, mSignInCallback);
                    }
                    return true;
                }else {
                    return false;
                }
            }
        });
    }

    public void initTimer() {
        // Resets to MAX_TIME, so each call restarts the count at 5.
        curTime = MAX_TIME;

        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // After tick 0 is sent, curTime becomes -1, and the next run cancels the task, so
                // exactly six messages are sent in a full countdown.
                if (curTime < 0) {
                    cancel();
                } else {
                    // Message.obtain reuses a pooled message; assigning curTime to obj autoboxes
                    // it to an Integer, which handleMessage unboxes.
                    Message message = Message.obtain();
                    message.what = FacebookSignInHandler.COUNT_DOWN_UPDATE;
                    message.obj = curTime;
                    mHandler.sendMessage(message);
                    curTime--;
                }
            }
        };

        mTimer = new Timer();
        // The task runs with no initial delay, then every 1000 ms on the Timer's own background
        // thread.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    public void destroyTimer() {
        // The null checks let this run more than once, as it does when a sign-in tap is followed
        // by dismiss and later onDestroy.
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
    public void onClick(View v) {
        // Stopping the countdown before signing in keeps the zero tick from starting a second
        // request.
        if (v == signInButton) { // 登入按钮
            destroyTimer();
            signIn();
        } else if (v == backView) {
            SignInMainFragment.open(getActivity(), this, mSignInCallback);
        }
    }

    @Override
    public void dismiss() {
        // dismissAllowingStateLoss lets the dismiss from a sign-in callback succeed even after the
        // activity has saved its state, where a plain dismiss would throw.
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

    private void showContentFacebookSignIn() {
        contentFacebookSignIn.setVisibility(View.VISIBLE);
    }

    private void hideContentFacebookSignIn() {
        contentFacebookSignIn.setVisibility(View.GONE);
    }

    private void updateCountdownTextView(int time) {
        if (countdownTextView != null) {
            // For example, time 3 shows "(3)s". The null check covers a tick arriving before
            // onCreateView has set the view.
            countdownTextView.setText("(" + time + ")s");
        }
    }

    public static void open(Activity activity, DialogFragment currentFragment, SignInCallback callback) {
        // Removing the old instance, adding to the back stack, dismissing the current dialog and
        // showing the new one all go through one transaction.
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(FacebookSignInFragment.TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        FacebookSignInFragment nextFragment = FacebookSignInFragment.newInstance(callback);
        // Not cancelable, so outside touches and back do not cancel it on their own; onKey decides
        // what back does.
        nextFragment.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        nextFragment.showAllowingStateLoss(ft, FacebookSignInFragment.TAG);
    }

    /**
     * Static, with a weak reference, so queued messages do not keep the fragment alive. A message
     * that arrives after the fragment is collected does nothing.
     */
    private static class FacebookSignInHandler extends Handler {

        public static final int COUNT_DOWN_UPDATE = 1;

        private WeakReference<FacebookSignInFragment> ref;

        public FacebookSignInHandler(FacebookSignInFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            FacebookSignInFragment fragment = ref.get();
            if (fragment != null) {
                switch (msg.what) {

                    case COUNT_DOWN_UPDATE:
                        int time = (int) msg.obj;
                        fragment.updateCountdownTextView(time);
                        // Only the final tick, 0, starts sign-in, so the automatic request is sent
                        // once per countdown.
                        if (time == 0) {
                            fragment.signIn();
                        }
                        break;
                }

            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onAttachFragment(Fragment childFragment) {
        super.onAttachFragment(childFragment);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        // Destroyed without dismiss, as when the activity finishes: the countdown stops here too.
        destroyTimer();
        super.onDestroy();
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }
}
