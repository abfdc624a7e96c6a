/*
 * Shows a visitor sign-in dialog with a countdown that signs the user in automatically at zero, or
 * sooner when the sign-in button is pressed. onCreate starts a Timer that ticks once a second on
 * its own thread, and each tick posts the current count to WorkHandler on the main thread.
 * WorkHandler updates the label and calls signIn when the count reaches 0. signIn stops the timer,
 * swaps the content for a progress bar, hides the back view and asks VisitorAccount to sign in. On
 * success the result goes to the callback and the dialog is dismissed; on failure the callback is
 * told and SignInMainFragment.open is called, as the back key and back view also do.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.account.VisitorAccount;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.Func1;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.lang.ref.WeakReference;
import java.util.Timer;
import java.util.TimerTask;

public class VisitorSignInFragment extends BaseSignInFragment implements View.OnClickListener {
    /**
     * Tag under which open registers this dialog and finds an earlier instance to remove.
     */
    public static String TAG = VisitorSignInFragment.class.getSimpleName();

    /**
     * Created in onCreate; it carries ticks from the timer thread to the main thread.
     */
    private WorkHandler mHandler;
    private TimerTask mTimerTask;
    private Timer mTimer;
    /**
     * Next count to post, written on the timer thread. It starts at MAX_TIME and ends at -1.
     */
    private int curTime;
    private final int MAX_TIME = 5;

    private View backView;
    private TextView titleTextView;
    private RelativeLayout contentVisitorSignIn;
    private TextView countdownTextView;
    private TextView signInTipsTextView;
    private Button signInButton;
    private ProgressBar progressBar;


    /**
     * The callback is kept only in a field, not in the arguments Bundle.
     */
    public static VisitorSignInFragment newInstance(SignInCallback signInCallback) {
        VisitorSignInFragment fragment = new VisitorSignInFragment();
        fragment.setSignInCallback(signInCallback);
        return fragment;
    }

    /**
     * May be null. Then success neither reports nor dismisses, while failure still switches
     * screens.
     */
    SignInCallback mSignInCallback;

    public void setSignInCallback(SignInCallback signInCallback) {
        this.mSignInCallback = signInCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        // The layout and widget ids are looked up by name at runtime through ResourceUtils.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_sign_in_visitor"), container, false);

        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        contentVisitorSignIn = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_visitor_sign_in"));
        countdownTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_count_down"));
        signInTipsTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_sign_in_visitor_tips"));
        signInButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_sign_in"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));

        backView.setOnClickListener(this);
        countdownTextView.setOnClickListener(this);
        signInButton.setOnClickListener(this);

        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_visitor_sign_in"));
        signInTipsTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // INVISIBLE keeps the bar's space in the layout, while hideProgressBar uses GONE.
        progressBar.setVisibility(View.INVISIBLE);

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only back key-down is consumed. Key-up and other keys return false.
        getDialog().setOnKeyListener((dialog, keyCode, event) -> {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                // Back waits, like the hidden back view, while the sign-in request runs.
                if (backView.getVisibility() == View.VISIBLE) {
                    SignInMainFragment.open(getActivity(), VisitorSignInFragment.this, mSignInCallback);
                }
                return true;
            }
            return false; // pass on to be processed as normal
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The handler must exist before initTimer, because the first tick runs with zero delay and
        // sends to mHandler.
        mHandler = new WorkHandler(this);
        initTimer();
    }

    public void initTimer() {
        curTime = MAX_TIME;
        mTimerTask = new TimerTask() {
            @Override
            public void run() {
                // With MAX_TIME 5 the task posts 5, 4, 3, 2, 1, 0 over six runs. On the seventh
                // run curTime is -1, so the task cancels itself.
                if (curTime < 0) {
                    this.cancel();
                    return;
                }
                // obj holds a boxed Integer, which handleMessage casts back to int.
                Message message = Message.obtain();
                message.what = WorkHandler.COUNT_DOWN_UPDATE;
                message.obj = curTime;
                mHandler.sendMessage(message);
                curTime--;
            }
        };
        mTimer = new Timer();
        // Delay 0 and period 1000 ms, so the count shows at once and drops by one each second.
        mTimer.schedule(mTimerTask, 0, 1000);
    }

    /**
     * Nulling both fields means repeated calls cancel nothing further.
     */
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
    }

    private void signIn() {
        // The timer is stopped first so that neither a later tick nor the countdown reaching 0 can
        // start a second request after a button press.
        destroyTimer();
        hideContentVisitorSignIn();
        showProgressBar();

        // Stays hidden while the request runs. onSignInFailure shows it again, and the back-key
        // listener checks it.
        backView.setVisibility(View.INVISIBLE);

        VisitorAccount.getInstance().signIn(getActivity(), new Func1<SignInResult>() {
            @Override
            public void onSuccess(SignInResult data) {
                VisitorSignInFragment.this.onSignInSuccess(data);
            }

            @Override
            public void onFailure(int errorCode, String errorMsg) {
                VisitorSignInFragment.this.onSignInFailure(errorCode, errorMsg);
            }
        });
    }

    /**
     * The dialog is dismissed only when a callback is set.
     */
    public void onSignInSuccess(SignInResult signInResult) {
        if (mSignInCallback != null) {
            mSignInCallback.onSuccess(signInResult);
            dismiss();
        }
    }

    /**
     * The back view is restored and the main sign-in screen opened whether or not a callback is
     * set.
     */
    public void onSignInFailure(int errorCode, String errorMsg) {
        if (mSignInCallback != null) {
            mSignInCallback.onFailure(errorCode, errorMsg);
        }
        backView.setVisibility(View.VISIBLE);
        SignInMainFragment.open(getActivity(), VisitorSignInFragment.this, mSignInCallback);
    }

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
        if (v == backView) {
            SignInMainFragment.open(getActivity(), this, mSignInCallback);
        } else if (v == signInButton) {
            signIn();
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentVisitorSignIn() {
        contentVisitorSignIn.setVisibility(View.VISIBLE);
    }

    private void hideContentVisitorSignIn() {
        contentVisitorSignIn.setVisibility(View.GONE);
    }

    /**
     * For example, count 3 shows "(3)s".
     */
    private void updateCountdownTextView(int count) {
        if (countdownTextView != null) {
            countdownTextView.setText("(" + count + ")s");
        }
    }

    /**
     * Static, holding the fragment only weakly, so queued messages do not keep it alive. Once the
     * fragment is collected, messages are dropped. Only COUNT_DOWN_UPDATE has a case.
     */
    private static class WorkHandler extends Handler {
        static final int COUNT_DOWN_UPDATE = 1;
        static final int SIGN_IN_SUCCESS = 2;
        static final int SIGN_IN_FAILURE = 3;

        private WeakReference<VisitorSignInFragment> ref;

        public WorkHandler(VisitorSignInFragment fra) {
            ref = new WeakReference<>(fra);
        }

        @Override
        public void handleMessage(Message msg) {
            VisitorSignInFragment fra = ref.get();
            if (fra != null) {
                switch (msg.what) {
                    case COUNT_DOWN_UPDATE:
                        int count = (int) msg.obj;
                        fra.updateCountdownTextView(count);
                        // Reaching 0 triggers the same sign-in as the button.
                        if (count == 0) {
                            fra.signIn();
                        }
                        break;
                    default:
                        break;
                }
            }
        }

    }

    /**
     * Removes any earlier instance under TAG in the same transaction and adds it to the back
     * stack. It then dismisses preFragment and shows a new non-cancelable instance. Both steps use
     * the state-loss-allowing forms.
     */
    public static void open(Activity activity, DialogFragment preFragment, SignInCallback signInCallback) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        VisitorSignInFragment fra = newInstance(signInCallback);
        fra.setCancelable(false);
        if (preFragment != null) {
            preFragment.dismissAllowingStateLoss();
        }
        fra.showAllowingStateLoss(ft, TAG);
    }

}
