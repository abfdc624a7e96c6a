/*
 * Fragment form of the permission request prompt. newInstance stores the permissions and callback
 * in fields, onCreateView inflates the request layout by name and keeps the confirm button, and
 * onViewCreated wires that button to dismiss the prompt and call PermissionUtils.requestPermission
 * with the host activity. A denial from that request leads PermissionUtils to show
 * PermissionTipsFragment with the same permissions and callback.
 */
package com.veldatix.sdk.ygbusinesslibs.permission;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.veldatix.sdk.ygbusinesslibs.interfaces.SysPermissionReqCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * 6.0及以上Android权限申请引导对话框
 */
public class PermissionRequestFragment extends BaseDialogFragment {

    public static final String TAG = "PermissionRequestFragment";
    private String[] permissions;
    private SysPermissionReqCallback permissionCallback;

    private Button confirmButton;

    public static PermissionRequestFragment newInstance(String [] permissions,SysPermissionReqCallback callback){
        PermissionRequestFragment fragment = new PermissionRequestFragment();
        fragment.setPermissions(permissions);
        fragment.setPermissionCallback(callback);
        return  fragment;
    }

    public void setPermissions(String[] permissions) {
        this.permissions = permissions;
    }

    public void setPermissionCallback(SysPermissionReqCallback permissionCallback) {
        this.permissionCallback = permissionCallback;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // The layout and widget ids are looked up by name through ResourceUtils against the host
        // activity.
        View view =  inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"com_veldatix_sdk_permission_request"),container, false);
        confirmButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(),"btn_confirm"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The listener is attached here because onViewCreated runs after onCreateView has assigned
        // confirmButton.
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The prompt is dismissed before the system permission request starts.
                dismiss();
                PermissionUtils.requestPermission(getActivity(),permissions, permissionCallback);
            }
        });
    }
}
