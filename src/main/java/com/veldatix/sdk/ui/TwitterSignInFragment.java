/*
 * Runs a five-second countdown and then signs in with Twitter automatically, unless the user taps
 * the sign-in button first or goes back to the sign-in menu. onCreate starts a Timer whose task
 * posts one COUNT_DOWN_UPDATE message per second to WorkHandler. The handler updates the label and
 * calls signIn when the value reaches 0. signIn hides the form and back view, shows the progress
 * bar and hands the result to onTwitterSignInSuccess or onTwitterSignInFailure, which forward it
 * to the callback given to open. destroyTimer runs before a manual sign-in and on dismiss and
 * destroy, so a later tick cannot start a second sign-in.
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

import com.veldatix.sdk.ygbusinesslibs.account.TwitterAccount;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class TwitterSignInFragment extends BaseSignInFragment implements View.OnClickListener {
    public static final String TAG = "TwitterSignInFragment";
    /**
     * Start value of the countdown in seconds; the ticks post 5, 4, 3, 2, 1 and then 0.
     */
    private final int MAX_TIME = 5;

    private View backView;
    private TextView titleTextView;
    private View contentTwitterSignIn;
    private TextView countdownTextView;
    private Button signInButton;
    private ProgressBar progressBar;

    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Decremented by the Timer thread inside the task and reset by initTimer; the handler works
     * from the value copied into each message, not from this field.
     */
    private int curTime;

    /**
     * Created in onCreate, so it is bound to the Looper of the thread that ran onCreate, and
     * countdown messages are handled there rather than on the Timer thread.
     */
    private WorkHandler mHandler;
    private SignInCallback mSignInCallback;

    public static TwitterSignInFragment newInstance() {
        TwitterSignInFragment fragment = new TwitterSignInFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void setSignInCallback(SignInCallback signInCallback) {
        mSignInCallback = signInCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_sign_in_twitter"), container, false);

        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        contentTwitterSignIn = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_twitter_sign_in"));
        countdownTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_count_down"));
        signInButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_sign_in"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));

        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_twitter_sign_in"));
        backView.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    // Back waits, like the hidden back view, while the sign-in request runs.
                    if (backView.getVisibility() == View.VISIBLE) {
                        // Going back opens the sign-in menu with this dialog as the one to
                        // replace, handing it the same callback.
                        SignInMainFragment.open(getActivity(), TwitterSignInFragment.this, mSignInCallback);
                    }
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mHandler = new WorkHandler(this);
        initTimer();
    }

    public void initTimer() {
        // Trace: with MAX_TIME 5 the task runs at 0 ms and then every 1000 ms, posting 5 through 0
        // over six runs. The seventh run sees -1 and cancels itself, so the 0 tick, which triggers
        // signIn, arrives about five seconds after start.
        curTime = MAX_TIME;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (curTime < 0) {
                    this.cancel();
                } else {
                    Message message = Message.obtain();
                    message.what = WorkHandler.COUNT_DOWN_UPDATE;
                    message.obj = curTime;
                    mHandler.sendMessage(message);
                    curTime--;
                }
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    protected void signIn() {
        hideContentTwitterSignIn();
        showProgressBar();
        backView.setVisibility(View.INVISIBLE);
        // The back view is hidden before the request, so neither the back view nor the back key
        // can leave while it is outstanding.
        TwitterAccount.getInstance().signIn(getActivity(), new SignInCallback() {

            @Override
            public void onSuccess(SignInResult signInResult) {
                onTwitterSignInSuccess(signInResult);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                // Only a message equal to "SignInException" is swapped for the localized
                // login-exception text; any other message is forwarded unchanged.
                if (errorMessage.equals("SignInException")) {
                    errorMessage = ResourceUtils.getString(getActivity(), "com_veldatix_sdk_tip_login_exception");
                }
                onTwitterSignInFailure(errorCode, errorMessage);
            }
        });
    }

    protected void onTwitterSignInSuccess(SignInResult signInResult) {
        if (mSignInCallback != null) {
            // The account type is stamped only when a callback is set; without one the result is
            // not passed on, but the dialog still closes.
            signInResult.accountType = SignInResult.TYPE_ACCOUNT.TWITTER;
            mSignInCallback.onSuccess(signInResult);
        }
        backView.setVisibility(View.INVISIBLE);
        this.dismiss();
    }

    protected void onTwitterSignInFailure(int errorCode, String errorMessage) {
        if (mSignInCallback != null) {
            mSignInCallback.onFailure(errorCode, errorMessage);
        }
        backView.setVisibility(View.INVISIBLE);
        // A failure does not retry; it returns to the sign-in menu with the same callback, so a
        // later choice still reports to it.
        SignInMainFragment.open(getActivity(), TwitterSignInFragment.this, mSignInCallback);
    }

    public void destroyTimer() {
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
        // Hiding the label marks the countdown as over, whether it stopped on a tap, a dismiss or
        // destruction. A second call, as dismiss followed by onDestroy makes, skips both cancels
        // because the first call nulled the task and the timer.
        countdownTextView.setVisibility(View.GONE);
    }

    @Override
    public void dismiss() {
        destroyTimer();
        mHandler.removeCallbacksAndMessages(null);
        // The timer is stopped before the dialog goes away, and dismissAllowingStateLoss lets this
        // run from an asynchronous sign-in result even after the activity's state has been saved.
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
        if (v == signInButton) {
            // The timer is stopped before signIn so that the automatic sign-in at 0 cannot start a
            // second request.
            destroyTimer();
            signIn();
        } else if (v == backView) {
            SignInMainFragment.open(getActivity(), TwitterSignInFragment.this, mSignInCallback);
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentTwitterSignIn() {
        contentTwitterSignIn.setVisibility(View.VISIBLE);
    }

    private void hideContentTwitterSignIn() {
        contentTwitterSignIn.setVisibility(View.GONE);
    }

    private void updateCountdownTextView(int time) {
        // The first tick is posted as soon as onCreate runs, so this guard covers a tick handled
        // before onCreateView has assigned the label. A value of 3 shows "(3)s".
        if (countdownTextView != null) {
            countdownTextView.setText("(" + time + ")" + "s");
        }
    }

    /**
     * Replaces any dialog registered under TAG and dismisses currentFragment when one is given.
     * The callback is set before the dialog is shown, so the new dialog reports to the same
     * caller. Being non-cancelable, it closes only through its own back handling or a sign-in
     * result.
     */
    public static void open(Activity activity, DialogFragment currentFragment, SignInCallback signInCallback) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        TwitterSignInFragment dialogFragment = newInstance();
        dialogFragment.setCancelable(false);
        dialogFragment.setSignInCallback(signInCallback);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        dialogFragment.showAllowingStateLoss(ft, TAG);
    }

    private static class WorkHandler extends Handler {
        private WeakReference<TwitterSignInFragment> ref;

        public static final int COUNT_DOWN_UPDATE = 1;
        public static final int SIGN_IN_SUCCESS = 2;
        public static final int SIGN_IN_FAILURE = 3;

        public WorkHandler(TwitterSignInFragment twitterSignFragment) {
            ref = new WeakReference<TwitterSignInFragment>(twitterSignFragment);
        }

        @Override
        public void handleMessage(Message msg) {
            // The weak reference keeps the handler from holding the fragment; once the fragment
            // has been collected, a late message is dropped.
            TwitterSignInFragment twitterSignInFragment = ref.get();
            if (twitterSignInFragment == null) {
                return;
            }
            switch (msg.what) {
                case COUNT_DOWN_UPDATE:
                    int curTime = (Integer) msg.obj;
                    twitterSignInFragment.updateCountdownTextView(curTime);
                    // The 0 tick both shows "(0)s" and starts the sign-in; messages with any other
                    // what value are ignored.
                    if (curTime == 0) {
                        twitterSignInFragment.signIn();
                    }
                    break;
            }
        }
    }
}
