/*
 * Gives the SDK's dialog screens shared helpers: layouts, view ids and strings are resolved by
 * name through ResourceUtils against the hosting activity, plus a toast, keyboard hiding and a
 * commit that tolerates saved state. The agreement methods are empty hooks here. Every helper goes
 * through getActivity(), so call them only while the fragment is attached to an activity.
 */
package com.veldatix.sdk.ygbusinesslibs.ui;

import android.app.DialogFragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.os.IBinder;
import android.text.TextUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * The base of the SDK's screens: a platform DialogFragment with lookups of the SDK's resources
 * by name.
 */
public class BaseDialogFragment extends DialogFragment {

    /**
     * Adds this dialog in the given transaction and commits it even after the activity saved
     * its state.
     */
    public int showAllowingStateLoss(FragmentTransaction transaction, String tag) {
        transaction.add(this, tag);
        // The returned int is the transaction's back-stack identifier, which is negative unless
        // the transaction was added to the back stack.
        return transaction.commitAllowingStateLoss();
    }

    /**
     * Shows the string resource of that name, or the text itself when there is none.
     */
    public void showToast(String content) {
        String toast = ResourceUtils.getString(getActivity(), content);
        Toast.makeText(getActivity(), TextUtils.isEmpty(toast) ? content : toast, Toast.LENGTH_LONG).show();
    }

    /**
     * The sign-in screens show the agreements; other screens have none.
     */
    public void showUserTreatyDialog() {
    }

    public void showDataUsageTreatyDialog() {
    }

    public void showPersonalPrivacyTreatyDialog() {
    }

    public int getLayoutId(String name) {
        return ResourceUtils.getLayoutId(getActivity(), name);
    }

    public int getWidgetId(String name) {
        return ResourceUtils.getWidgetId(getActivity(), name);
    }

    public String getResString(String name) {
        return ResourceUtils.getString(getActivity(), name);
    }

    public void hideSoftInput(IBinder windowToken) {
        // A null manager is skipped instead of dereferenced; flags 0 asks for no special hiding
        // behaviour.
        InputMethodManager manager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (manager != null) {
            manager.hideSoftInputFromWindow(windowToken, 0);
        }
    }
}
