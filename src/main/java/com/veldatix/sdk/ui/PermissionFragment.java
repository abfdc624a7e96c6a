/*
 * Shows one dialog that asks the user for a set of Android runtime permissions or for the
 * draw-over-other-apps permission, and hands the result to an OperateCallback. open builds it
 * through newInstance and shows it. onViewCreated fills the prompt text and hooks up the buttons
 * and the back key. In runtime mode, confirm sends the permission request through PermissionUtils:
 * if it succeeds the dialog closes with success, and if it fails the prompt panel is swapped for a
 * failure panel. In overlay mode, confirm sends the user to system settings until overlays are
 * allowed, then reports success. Close, back view and back key report failure and dismiss.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.Keep;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.text.method.ScrollingMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.YGPermission;
import com.veldatix.sdk.ygbusinesslibs.permission.PermissionUtils;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

import java.util.List;

/**
 * Dialog that asks for either runtime permissions or the draw-over-other-apps permission and
 * reports the outcome to an OperateCallback. Every close path reports onSuccess or onFailure.
 */
@Keep
public class PermissionFragment extends BaseDialogFragment implements View.OnClickListener {
    /**
     * Chooses which branch onViewCreated and onClick take: runtime permissions taken from
     * permissionList, or the overlay settings flow.
     */
    public enum TYPE {
        RUNTIME_PERMISSION,
        OVERLAY_PERMISSION
    }

    /**
     * open uses this tag to find and remove an earlier instance before it shows a new one.
     */
    public static String TAG = "PermissionFragment";

    private View backView;

    private TextView titleTextView;

    private View contentPermissionView;
    private TextView permissionTextView;
    private Button confirmButton;

    private View contentPermissionFailureView;
    private TextView permissionFailureTextView;
    private Button closeButton;

    /**
     * Gets the outcome message; every call site checks it for null before calling onSuccess or
     * onFailure.
     */
    private OperateCallback<String> permissionCallback;

    /**
     * Read only in the runtime flow; no overlay branch reads it.
     */
    private List<YGPermission> permissionList;

    private TYPE permissionType;

    public PermissionFragment() {

    }

    /**
     * The three values are stored through setters, not in an arguments bundle, so they live only
     * on this instance.
     */
    public static PermissionFragment newInstance(TYPE permissionType, List<YGPermission> permissionList, OperateCallback<String> permissionCallback) {
        PermissionFragment fragment = new PermissionFragment();
        fragment.setPermissionList(permissionList);
        fragment.setPermissionType(permissionType);
        fragment.setPermissionCallback(permissionCallback);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Layout and widget ids are looked up by name at runtime through ResourceUtils, so the
        // inflated layout must contain each of these names.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_permission"), container, false);
        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));

        contentPermissionView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_req_permission"));
        permissionTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_permission"));
        confirmButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_confirm"));

        contentPermissionFailureView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_req_permission_failure"));
        permissionFailureTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_permission_failure"));
        closeButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_close"));

        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_title_permission"));
        backView.setOnClickListener(this);
        // The back view gets a listener but stays invisible, so the user leaves through confirm,
        // close or the back key.
        backView.setVisibility(View.INVISIBLE);
        confirmButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);

        // The leading newline separates the format text from the list. For example, with two
        // ungranted permissions described as Camera and Storage, the builder holds
        // "\nCamera\nStorage\n".
        StringBuilder permissionsBuilder = new StringBuilder();
        permissionsBuilder.append("\n");
        String permissionFormatString = ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_request_permission");
        if (getPermissionType() == TYPE.RUNTIME_PERMISSION) {
            for (int i = 0; i < permissionList.size(); i++) {
                YGPermission permissionData = permissionList.get(i);
                String permission = permissionData.getPermission();
                // Only permissions that are not yet granted go into the prompt, so granted ones
                // are not shown again.
                if (!PermissionUtils.checkPermission(getActivity(), permission)) {
                    permissionsBuilder.append(permissionData.getDescription()).append("\n");
                }
            }
        } else {
            permissionsBuilder.append(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_permission_overlay")).append("\n");
        }

        // The builder is the single format argument, so its text fills the format string's
        // placeholder; scrolling keeps a long list readable.
        permissionTextView.setText(String.format(permissionFormatString, permissionsBuilder));
        permissionTextView.setMovementMethod(ScrollingMovementMethod.getInstance());

        // open makes the dialog non-cancelable, so this listener handles back: on key down it
        // reports failure and dismisses, and returning true consumes the event; the matching key
        // up returns false.
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
                    if (getPermissionCallback() != null) {
                        getPermissionCallback().onFailure(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_request_permission_failure"));
                    }
                    dismiss();
                    return true;
                }
                return false;
            }
        });
    }

    /**
     * Success path shared by the runtime request callback and by confirm once overlays are
     * allowed.
     */
    private void onRequestPermissionSuccess() {
        if (getPermissionCallback() != null) {
            getPermissionCallback().onSuccess(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_request_permission_success"));
        }
        dismiss();
    }

    /**
     * Does not close or report: it replaces the prompt panel with the failure panel and keeps the
     * dialog open until close or back reports failure. The list is rebuilt after the request, so
     * it shows only what is still denied.
     */
    private void onRequestPermissionFailure() {
        hideContentPermission();
        showContentPermissionFailure();

        StringBuilder permissionsBuilder = new StringBuilder();
        for (int i = 0; i < permissionList.size(); i++) {
            YGPermission permissionData = permissionList.get(i);
            String permission = permissionData.getPermission();
            if (!PermissionUtils.checkPermission(getActivity(), permission)) {
                permissionsBuilder.append(permissionData.getDescription()).append("\n");
            }
        }

        String permissionFailedFormatString = ResourceUtils.getString(getActivity(), "com_veldatix_sdk_text_request_permission_failure");
        permissionFailureTextView.setText(String.format(permissionFailedFormatString, permissionsBuilder.toString()));
        permissionFailureTextView.setMovementMethod(ScrollingMovementMethod.getInstance());
    }

    /**
     * Settings.canDrawOverlays below exists only from API 23, which this annotation declares.
     */
    @Override
    @RequiresApi(api = Build.VERSION_CODES.M)
    public void onClick(View v) {
        if (v == backView || v == closeButton) {
            if (getPermissionCallback() != null) {
                getPermissionCallback().onFailure(ResourceUtils.getString(getActivity(), "com_veldatix_sdk_toast_request_permission_failure"));
            }
            dismiss();
        } else if (v == confirmButton) {
            if (getPermissionType() == TYPE.RUNTIME_PERMISSION) {
                // Every listed permission is requested, granted or not; the array is the list's
                // size, so the indices line up one-to-one.
                String[] permissions = new String[getPermissionList().size()];
                for (int i = 0; i < permissionList.size(); i++) {
                    permissions[i] = permissionList.get(i).getPermission();
                }
                PermissionUtils.requestPermission(getActivity(), permissions, new OperateCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        onRequestPermissionSuccess();
                    }

                    @Override
                    public void onFailure(String message) {
                        onRequestPermissionFailure();
                    }
                });
            } else {
                // Until the overlay is allowed, confirm opens its settings page and the dialog
                // stays; once it is allowed, confirm reports success.
                if (!Settings.canDrawOverlays(getActivity())) {
                    // The package: URI opens settings on this app's own overlay entry. The dialog
                    // stays up, so the user comes back and presses confirm again, and that takes
                    // the else branch.
                    Intent intent = new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION);
                    intent.setData(Uri.parse("package:" + getActivity().getPackageName()));
                    getActivity().startActivity(intent);
                } else {
                    onRequestPermissionSuccess();
                }
            }
        }
    }

    /**
     * Shows a fresh dialog in one transaction: it removes any earlier instance with TAG, adds a
     * back stack entry, and dismisses currentFragment (if given) before showing, so the caller's
     * dialog closes first.
     */
    public static void open(Activity activity, DialogFragment currentFragment, TYPE type, List<YGPermission> permissionList, @NonNull final OperateCallback<String> permissionCallback) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prev = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);
        PermissionFragment dialog = PermissionFragment.newInstance(type, permissionList, permissionCallback);
        // Non-cancelable, so touches outside the dialog can't close it without a callback; the
        // back key goes through the key listener set in onViewCreated.
        dialog.setCancelable(false);
        if (currentFragment != null) {
            currentFragment.dismiss();
        }
        dialog.show(ft, TAG);
    }

    private void showContentPermission() {
        contentPermissionView.setVisibility(View.VISIBLE);
    }

    private void hideContentPermission() {
        contentPermissionView.setVisibility(View.GONE);
    }

    private void showContentPermissionFailure() {
        contentPermissionFailureView.setVisibility(View.VISIBLE);
    }

    private void hideContentPermissionFailure() {
        contentPermissionFailureView.setVisibility(View.GONE);
    }

    public OperateCallback<String> getPermissionCallback() {
        return permissionCallback;
    }

    public void setPermissionCallback(OperateCallback<String> permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    public List<YGPermission> getPermissionList() {
        return permissionList;
    }

    public void setPermissionList(List<YGPermission> permissionList) {
        this.permissionList = permissionList;
    }

    public TYPE getPermissionType() {
        return permissionType;
    }

    public void setPermissionType(TYPE permissionType) {
        this.permissionType = permissionType;
    }
}
