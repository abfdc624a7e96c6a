/*
 * Wraps an AlertDialog that shows one message with a confirm button and a cancel button, each
 * added only when its listener is set. open removes any earlier instance under the same tag and
 * dismisses the caller's dialog. It then shows a new, non-cancelable one. The message travels in
 * the arguments Bundle and the listeners in public fields. onResume stretches the window to full
 * width, with its height fitting the content.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.veldatix.sdk.R;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.Objects;

public class YGDialog extends DialogFragment {

    /**
     * Fixed tag that open uses to find and remove a previous YGDialog.
     */
    private static String TAG = YGDialog.class.getSimpleName();
    /**
     * Read only in onCreateDialog, so the listeners must be set before the dialog is shown.
     */
    public DialogInterface.OnClickListener confirmClickListener;
    public DialogInterface.OnClickListener cancelClickListener;

    public YGDialog() {
    }

    /**
     * The message goes into the arguments so the framework restores it when the fragment is
     * recreated.
     */
    public static YGDialog newInstance(String message) {
        YGDialog fragment = new YGDialog();

        Bundle args = new Bundle();
        args.putString("message", message);
        fragment.setArguments(args);

        return fragment;
    }

    public DialogInterface.OnClickListener getConfirmClickListener() {
        return confirmClickListener;
    }

    public void setConfirmClickListener(DialogInterface.OnClickListener confirmClickListener) {
        this.confirmClickListener = confirmClickListener;
    }

    public DialogInterface.OnClickListener getCancelClickListener() {
        return cancelClickListener;
    }

    public void setCancelClickListener(DialogInterface.OnClickListener cancelClickListener) {
        this.cancelClickListener = cancelClickListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onResume() {
        // Throws NullPointerException if the dialog has no window. The size is set before
        // super.onResume.
        WindowManager.LayoutParams params = Objects.requireNonNull(getDialog().getWindow()).getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        getDialog().getWindow().setAttributes(params);
        super.onResume();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Falls back to an empty message when the key is absent.
        String message = getArguments().getString("message", "");

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity(), R.style.NoBackgroundDialog);
        builder.setMessage(message);
        // With neither listener set, the dialog shows only the message.
        if (confirmClickListener != null) {
            builder.setPositiveButton(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_confirm"), confirmClickListener);
        }
        if (cancelClickListener != null) {
            builder.setNegativeButton(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_cancel"), cancelClickListener);
        }

        return builder.create();
    }


    /**
     * Unlike VisitorSignInFragment.open, this uses the plain dismiss and show rather than their
     * state-loss-allowing forms.
     */
    public static void open(Activity activity, DialogFragment currentFrag, String msg, DialogInterface.OnClickListener confirmClickListener, DialogInterface.OnClickListener cancelClickListener) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        if (currentFrag != null) {
            currentFrag.dismiss();
        }

        YGDialog dialog = newInstance(msg);
        dialog.setConfirmClickListener(confirmClickListener);
        dialog.setCancelClickListener(cancelClickListener);
        // Back presses and touches outside the dialog do not close it, so only the buttons'
        // listeners act on it.
        dialog.setCancelable(false);

        dialog.show(ft, TAG);
    }
}
