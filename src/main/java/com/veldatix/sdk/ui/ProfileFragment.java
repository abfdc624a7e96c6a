/*
 * A dialog that can't be cancelled and shows the cached sign-in result (uid, role and email
 * state), read from GlobalSettings' BaseInfo. onCreateView finds the widgets by resource name;
 * onViewCreated fills them and installs a back-key handler; onClick sends the email button to the
 * bind or modify screen and passes itself so that screen can dismiss it. Every dismissal allows
 * state loss, and open replaces an earlier instance under the same tag. A player must be signed
 * in, since signInResult is dereferenced directly.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.RoleInfo;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * The personal center: the signed-in account's uid, the role stored by showProfile and the bound
 * email, read from the cached sign-in result. Without a bound email its button opens
 * ProfileBindEmailFragment, with one it opens ProfileModifyEmailPasswordFragment.
 */
public class ProfileFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * The tag under which open adds the dialog and looks up an earlier one; ExampleGameRun finds
     * the screen by the same name.
     */
    public static final String TAG = ProfileFragment.class.getSimpleName();

    private TextView titleTextView;
    private View backView;
    private TextView uidTextView;
    private TextView roleTextView;
    private TextView emailTextView;
    private Button emailButton;

    public static ProfileFragment newInstance() {
        return new ProfileFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Layout and widget ids are resolved by name at runtime, so a renamed resource fails only
        // when the screen opens, not at compile time.
        View rootView = inflater.inflate(getLayoutId("com_veldatix_sdk_profile"), container, false);
        titleTextView = rootView.findViewById(getWidgetId("tv_title"));
        backView = rootView.findViewById(getWidgetId("view_back"));
        uidTextView = rootView.findViewById(getWidgetId("tv_uid"));
        roleTextView = rootView.findViewById(getWidgetId("tv_role"));
        emailTextView = rootView.findViewById(getWidgetId("tv_email"));
        emailButton = rootView.findViewById(getWidgetId("btn_email"));
        // This fragment is the only listener; onClick tells the two views apart by identity.
        backView.setOnClickListener(this);
        emailButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(getResString("com_veldatix_sdk_title_profile"));

        // Read each time the view is created, so a reopened profile shows the current account.
        SignInResult signInResult = GlobalSettings.getInstance().getBaseInfo().signInResult;
        // The uid fills the placeholder of the named format string.
        uidTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_profile_uid", signInResult.getUid()));
        RoleInfo roleInfo = signInResult.getRoleInfo();
        // Without a stored role, the role text stays as the layout left it.
        if (roleInfo != null) {
            roleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_profile_role",
                    roleInfo.getServerName(), roleInfo.getRoleName(), roleInfo.getRoleLevel()));
        }
        // The button's label and its action in onClick depend on the same flag, so they agree as
        // long as the cached result doesn't change.
        if (signInResult.isHasBoundEmail()) {
            emailTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_profile_email", signInResult.getBindingEmail()));
            emailButton.setText(getResString("com_veldatix_sdk_modify_password"));
        } else {
            emailTextView.setText(getResString("com_veldatix_sdk_text_email_unbound"));
            emailButton.setText(getResString("com_veldatix_sdk_bind_email"));
        }

        // Not cancelable (see open): the back key closes it like the back arrow.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Acting only on ACTION_DOWN keeps one press from dismissing twice; other keys
                // fall through to the default handling.
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            dismiss();
        } else if (v == emailButton) {
            // Read again at click time, so the screen chosen follows the current flag even if it
            // changed after the labels were set.
            SignInResult signInResult = GlobalSettings.getInstance().getBaseInfo().signInResult;
            if (signInResult.isHasBoundEmail()) {
                // Passing this lets the next screen dismiss the profile, as open does with
                // currentFragment.
                ProfileModifyEmailPasswordFragment.open(getActivity(), signInResult.getBindingEmail(), this);
            } else {
                ProfileBindEmailFragment.open(getActivity(), this);
            }
        }
    }

    @Override
    public void dismiss() {
        // Every close, from the back arrow, the back key or another screen, goes through
        // dismissAllowingStateLoss, so it doesn't throw after the activity has saved its state.
        super.dismissAllowingStateLoss();
    }

    /**
     * Replaces any profile screen under TAG and dismisses the screen that opened it (null when the
     * game opens it). It may run from a server callback, so it commits allowing state loss.
     */
    public static void open(Activity activity, DialogFragment currentFragment) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            // Removing in the same transaction as the show keeps at most one profile dialog under
            // TAG.
            ft.remove(prev);
        }
        // On the back stack, so dismissing the dialog pops this whole transaction.
        ft.addToBackStack(null);
        ProfileFragment fragment = ProfileFragment.newInstance();
        // Touches outside and the back key don't close it by themselves; the key listener in
        // onViewCreated handles back.
        fragment.setCancelable(false);
        if (currentFragment != null) {
            // The opener is dismissed before the new dialog is committed.
            currentFragment.dismiss();
        }
        fragment.showAllowingStateLoss(ft, TAG);
    }
}
