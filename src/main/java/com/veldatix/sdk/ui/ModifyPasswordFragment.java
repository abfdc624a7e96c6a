/*
 * Runs a two-step password change for an email account inside a dialog. The first panel takes the
 * email and old password and checks them with EmailAccount.verifyPassword. The new-password panel
 * is shown only from that call's success callback. Submit then sends the email and old password
 * saved in step one, together with the new password, to modifyPassword. While a request runs, the
 * progress bar replaces the active panel, and a failure restores the panel the user was on. The
 * back key, the back view and a successful change all hand control to EmailSignInMainFragment,
 * passing on the SignInCallback that open stored.
 */
package com.veldatix.sdk.ui;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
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
import com.veldatix.sdk.ygbusinesslibs.interfaces.ModifyPasswordCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.Objects;

public class ModifyPasswordFragment extends BaseSignInFragment implements View.OnClickListener {

    public static final String TAG = "ModifyPasswordFragment";

    /**
     * Never called here; it is only passed along each time control moves to
     * EmailSignInMainFragment, so it must be set (as open does) before the dialog is shown.
     */
    private SignInCallback mSignInCallback;

    private View backView;
    private TextView titleTextView;
    private View contentOldInfo;
    private EditText emailEditText;
    private EditText oldPasswordEditText;
    private Button startVerifyingButton;
    private View contentNewPassword;
    private EditText newPasswordEditText;
    private EditText newPasswordConfirmEditText;
    private Button submitButton;
    private ProgressBar progressBar;

    /**
     * Filled in by the verify step and read again by submit, so submit sends whatever email and
     * old password were captured by the most recent verify click.
     */
    private String mEmail;
    private String mOldPassword;
    private String mNewPassword;

    public ModifyPasswordFragment() {
    }

    public static ModifyPasswordFragment newInstance() {
        return new ModifyPasswordFragment();
    }

    @Override
    public void setSignInCallback ( SignInCallback callback ){
        mSignInCallback = callback;
    }

    @Override
    public void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
    }

    @Nullable
    @Override
    public View onCreateView( LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState ) {
        //透明背景
        Objects.requireNonNull( getDialog().getWindow() ).setBackgroundDrawable( new ColorDrawable( Color.TRANSPARENT ) );
        // Layout, widget and string ids are resolved by resource name through ResourceUtils rather
        // than R constants, so these strings must match the names in the SDK's resources exactly.
        View view = inflater.inflate( ResourceUtils.getLayoutId( getActivity(), "com_veldatix_sdk_email_modify_password" ), container, false );

        backView = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "view_back" ) );
        titleTextView = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "tv_title" ) );
        contentOldInfo = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "content_old_info" ) );
        emailEditText = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "et_email" ) );
        oldPasswordEditText = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "et_old_password" ) );
        startVerifyingButton = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "btn_start_verifying" ) );
        contentNewPassword = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "content_new_password" ) );
        newPasswordEditText = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "et_new_password" ) );
        newPasswordConfirmEditText = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "et_new_password_confirm" ) );
        submitButton = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "btn_submit" ) );

        progressBar = view.findViewById( ResourceUtils.getWidgetId( getActivity(), "progressBar" ) );

        titleTextView.setText( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_title_email_modify" ) );
        backView.setOnClickListener( this );
        startVerifyingButton.setOnClickListener( this );
        submitButton.setOnClickListener( this );
        return view;
    }

    @Override
    public void onViewCreated( View view, @Nullable Bundle savedInstanceState ) {
        super.onViewCreated( view, savedInstanceState );

        // Because open makes this dialog non-cancelable, the back key does not close it; this
        // listener turns a back press into navigation to the main sign-in dialog instead.
        getDialog().setOnKeyListener( new DialogInterface.OnKeyListener() {
            /**
             * 返回EmailSignInMainFragment
             * @param dialog dialog
             * @param keyCode KeyEvent.KEYCODE
             * @param event event
             * @return 当被拦截时，返回true;不做其他处理时，返回false
             */
            @Override
            public boolean onKey( DialogInterface dialog, int keyCode, KeyEvent event ) {
                boolean ret = false;
                // Only ACTION_DOWN is acted on, so one back press opens the main dialog once
                // rather than again on the matching ACTION_UP.
                if ( ( event.getKeyCode() == KeyEvent.KEYCODE_BACK ) && ( event.getAction() == KeyEvent.ACTION_DOWN ) ) {
                    EmailSignInMainFragment.open( getActivity(), ModifyPasswordFragment.this, mSignInCallback );
                    ret = true;
                }
                return ret;
            }
        } );
    }


    @Override
    public void onClick( View v ) {
        // Dispatches on the identity of the clicked view; these three views are the ones given
        // this listener in onCreateView.
        if ( v == backView ) {
            EmailSignInMainFragment.open( false, getActivity(), ModifyPasswordFragment.this, mSignInCallback );
        } else
        if ( v == startVerifyingButton ) {

            mEmail = emailEditText.getText().toString();
            mOldPassword = oldPasswordEditText.getText().toString();

            // Checks run in order and only the first failure is reported, e.g. a bad email and a
            // bad password show only the email-format toast.
            if ( !CommonFunctionUtils.checkEmail( mEmail ) ) {
                showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_email_format_error" ) );
            } else if ( !CommonFunctionUtils.checkPassword( mOldPassword ) ) {
                showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_password_format_error" ) );
            } else {
                // The first panel is hidden before the request so it cannot be submitted twice;
                // onFailure makes it visible again.
                hideContentOldInfo();
                showProgressBar();
                EmailAccount.getInstance().verifyPassword( getActivity(), mEmail, mOldPassword, new OperateCallback< String >() {
                    @Override
                    public void onSuccess( String result ) {
                        showContentNewPassword();
                        hideProgressBar();
                    }

                    @Override
                    public void onFailure( String msg ) {
                        showToast( msg );
                        showContentOldInfo();
                        hideProgressBar();
                    }
                } );
            }
        } else
        if ( v == submitButton ) {

            mNewPassword = newPasswordEditText.getText().toString();
            String newPasswordConfirm = newPasswordConfirmEditText.getText().toString();

            // Both fields must pass the format check before they are compared, e.g. "abc123" and
            // "abc124" both pass format but fail the equality test and show the confirm-mismatch
            // toast.
            if ( !CommonFunctionUtils.checkPassword( mNewPassword ) ) {
                showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_password_format_error" ) );
            } else if ( !CommonFunctionUtils.checkPassword( newPasswordConfirm ) ) {
                showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_password_format_error" ) );
            } else if ( !TextUtils.equals( mNewPassword, newPasswordConfirm ) ) {
                showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_password_confirm_error" ) );
            } else {

                // Hides the soft keyboard with the button's window token before the form is hidden
                // behind the progress bar.
                hideSoftInput( v.getWindowToken() );
                showProgressBar();
                hideContentNewPassword();
                // The old password from step one is sent again here, so changing the verify step
                // means keeping mEmail and mOldPassword in step.
                EmailAccount.getInstance().modifyPassword( getActivity(), mEmail, mOldPassword, mNewPassword, new ModifyPasswordCallback() {
                    @Override
                    public void onSuccess() {
                        // The progress bar is left visible on success because this dialog is
                        // immediately replaced by the main sign-in dialog.
                        showToast( ResourceUtils.getString( getActivity(), "com_veldatix_sdk_toast_modify_password_success" ) );
                        //登录
                        EmailSignInMainFragment.open(true, getActivity(), ModifyPasswordFragment.this, mSignInCallback );
                    }

                    @Override
                    public void onFailure( String msg ) {
                        hideProgressBar();
                        showContentNewPassword();
                        // msg is first treated as a string resource name; if that lookup gives an
                        // empty string, the raw message is shown instead.
                        String errorMsg = ResourceUtils.getString( getActivity(), msg );
                        if ( errorMsg.isEmpty() ) {
                            errorMsg = msg;
                        }
                        showToast( errorMsg );
                    }
                } );
            }
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Clears the handler queue of the shared EmailAccount singleton after every dismissal
        // through this method, so the effect is not limited to this dialog's own requests.
        EmailAccount.getInstance().clearHandlerQueue();
    }


    //progress
    private void showProgressBar() {
        // These visibility helpers are called in pairs so that only the progress bar or a form
        // panel is on screen while a request is pending.
        progressBar.setVisibility( View.VISIBLE );
    }

    private void hideProgressBar() {
        progressBar.setVisibility( View.GONE );
    }

    //content old info
    private void showContentOldInfo() {
        contentOldInfo.setVisibility( View.VISIBLE );
    }

    private void hideContentOldInfo() {
        contentOldInfo.setVisibility( View.GONE );
    }

    //content new password
    private void showContentNewPassword() {
        contentNewPassword.setVisibility( View.VISIBLE );
    }

    private void hideContentNewPassword() {
        contentNewPassword.setVisibility( View.GONE );
    }



    public static void open( @NonNull DialogFragment currentFragment, SignInCallback callback ) {
        // DialogFragment.show() will take care of adding the fragment
        // in a transaction.  We also want to remove any currently showing
        // dialog, so make our own transaction and take care of that here.
        FragmentTransaction ft = currentFragment.getFragmentManager().beginTransaction();
        // Any earlier instance registered under TAG is removed in the same transaction that shows
        // the new one, so two copies are never left on screen.
        Fragment prevFragment = currentFragment.getFragmentManager().findFragmentByTag( TAG );
        if ( prevFragment != null ) {
            ft.remove( prevFragment );
        }
        // The transaction is added to the back stack, so popping it reverses the show.
        ft.addToBackStack( null );

        // Create and show the dialog.
        ModifyPasswordFragment nextFragment = ModifyPasswordFragment.newInstance();
        // Non-cancelable means touches outside and the default back handling do not dismiss the
        // dialog; navigation goes through the key listener and the back view.
        nextFragment.setCancelable( false );
        nextFragment.setSignInCallback( callback );
        // Uses currentFragment's FragmentManager, so currentFragment must still be attached when
        // open is called; it is dismissed before the new dialog is shown.
        currentFragment.dismiss();
        nextFragment.show( ft, TAG );
    }
}
