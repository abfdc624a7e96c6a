/*
 * Shows a five-second countdown and then starts email sign-in by opening EmailSignInMainFragment
 * with true, either when the countdown reaches 0 or at once when the sign-in button is tapped. The
 * Timer starts in onCreate, before any view exists, and posts each remaining second to
 * WorkHandler, which updates the countdown text and calls signIn at 0. destroyTimer stops the
 * countdown on a tap, on dismiss and in onDestroy; it also removes queued ticks and hides the
 * countdown. The back key and the back view return to SignInMainFragment.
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

import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class EmailSignInFragment extends BaseSignInFragment implements View.OnClickListener {

    public static final String TAG = EmailSignInFragment.class.getSimpleName();

    private View backView;
    private TextView titleTextView;
    private Button signInButton;
    private TextView countdownTextView;
    private View contentSignIn;
    private ProgressBar progressBar;

    private WorkHandler mHandler;

    private Timer mTimer;
    private TimerTask mTimerTask;
    /**
     * Seconds left, sent and then decremented by each timer run.
     */
    private int curTime = 0;
    /**
     * With a 1000 ms period the ticks carry 5, 4, 3, 2, 1, 0, so sign-in starts about five seconds
     * after the first tick, which fires immediately.
     */
    private final int MAX_TIME = 5;

    private SignInCallback mSignInCallback;

    public EmailSignInFragment() {
    }

    public static EmailSignInFragment newInstance() {

        // The arguments Bundle is attached empty; nothing here reads it.
        EmailSignInFragment fragment = new EmailSignInFragment();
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
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_sign_in_email"), container, false);
        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        contentSignIn = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_sign_in"));
        countdownTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_count_down"));
        signInButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_sign_in"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));

        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_email_sign_in"));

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
                        SignInMainFragment.open(getActivity(), EmailSignInFragment.this, mSignInCallback);
                    }
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before initTimer, because the task's first run has no delay and
        // posts to mHandler right away.
        mHandler = new WorkHandler(this);

        initTimer();
    }

    /**
     * Each run happens on the Timer thread and only posts curTime to mHandler and decrements it;
     * once curTime drops below 0 the task cancels itself. The posted value is a boxed int, which
     * WorkHandler casts back.
     */
    public void initTimer() {
        curTime = MAX_TIME;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                if (curTime < 0) {
                    cancel();
                    return;
                }
                Message message = Message.obtain();
                message.what = WorkHandler.COUNT_DOWN_UPDATE;
                message.obj = curTime;
                mHandler.sendMessage(message);
                curTime--;
            }
        };
        mTimer = new Timer();
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Reached from a tap, after the timer is stopped, or from a tick of 0. It hides the panel,
     * shows progress and hides the back view, which also blocks the back key through the listener.
     * It then hands over to EmailSignInMainFragment with true.
     */
    protected void signIn() {
        hideContentSignIn();
        showProgressBar();
        backView.setVisibility(View.INVISIBLE);
        EmailSignInMainFragment.open(true, getActivity(), EmailSignInFragment.this, mSignInCallback);
    }

    public void destroyTimer () {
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

        // Hidden so a stopped countdown leaves no number on screen.
        countdownTextView.setVisibility(View.GONE);
    }

    /**
     * The timer is stopped before dismissAllowingStateLoss so that no tick can reach signIn after
     * the dialog closes.
     */
    @Override
    public void dismiss() {
        destroyTimer();
        mHandler.removeCallbacksAndMessages(null);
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
            destroyTimer();
            signIn();
        } else if (v == backView) {
            SignInMainFragment.open(getActivity(), EmailSignInFragment.this, mSignInCallback);
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentSignIn() {
        contentSignIn.setVisibility(View.VISIBLE);
    }

    private void hideContentSignIn() {
        contentSignIn.setVisibility(View.GONE);
    }

    /**
     * The null check is needed because the timer starts in onCreate, so ticks can arrive before
     * onCreateView has set countdownTextView.
     */
    private void updateCountdownTextView(int count) {
        if (countdownTextView != null) {
            countdownTextView.setText("(" + count + ")s");
        }
    }

    /**
     * Uses the activity's FragmentManager, so currentFragment may be null; in that case nothing is
     * dismissed. Any earlier instance under TAG is removed in the same back-stacked transaction,
     * and the new dialog is shown non-cancelable.
     */
    public static void open(Activity activity, DialogFragment currentFragment, SignInCallback signInCallback) {

        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();

        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }

        ft.addToBackStack(null);

        EmailSignInFragment nextFragment = EmailSignInFragment.newInstance();
        nextFragment.setCancelable(false);
        nextFragment.setSignInCallback(signInCallback);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        nextFragment.showAllowingStateLoss(ft, TAG);
    }

    /**
     * Holds the fragment weakly so that queued ticks do not keep it reachable. The switch handles
     * only COUNT_DOWN_UPDATE; messages with any other what value do nothing.
     */
    private static class WorkHandler extends Handler {

        private WeakReference<EmailSignInFragment> ref;

        public static final int COUNT_DOWN_UPDATE = 1;
        public static final int SIGN_IN_SUCCESS = 2;
        public static final int SIGN_IN_FAILURE = 3;

        public WorkHandler(EmailSignInFragment fragment) {
            ref = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {

            EmailSignInFragment fragment = ref.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case COUNT_DOWN_UPDATE: {
                    int curTime = (int) msg.obj;
                    fragment.updateCountdownTextView(curTime);
                    // A tick of 0 starts sign-in on its own, without a tap.
                    if (curTime == 0) {
                        fragment.signIn();
                    }
                }
                break;
            }
        }
    }
}
