/*
 * Fragment form of the follow-up prompt that PermissionUtils.requestPermission shows when a
 * request is denied. newInstance stores the permissions and callback in fields, and onCreateView
 * inflates the tip layout and keeps the confirm button. onViewCreated wires that button to dismiss
 * the prompt, re-check the permissions and request again if needed. A further denial shows a fresh
 * instance of this fragment, so the prompt comes back after each denial.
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
 * 6.0及以上Android权限申请后的提示对话框
 */
public class PermissionTipsFragment extends BaseDialogFragment {

    public static final String TAG = "PermissionTipsFragment";
    private String [] permissions;
    /**
     * Passed on unchanged to each repeated request.
     */
    SysPermissionReqCallback permissionCallback;

    private Button confirmButton;

    public static PermissionTipsFragment newInstance(String [] permissions,SysPermissionReqCallback callback){
        PermissionTipsFragment fragment = new PermissionTipsFragment();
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
        View view =  inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"com_veldatix_sdk_permission_tip"),container, false);
        confirmButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(),"btn_confirm"));
        return view;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
                // Re-checking skips a new system request when all permissions have been granted
                // meanwhile; in that case no callback runs.
                Boolean isPermission = PermissionUtils.checkPermission(getActivity(),permissions);
                if(!isPermission){
                    PermissionUtils.requestPermission(getActivity(),permissions, permissionCallback);
                }
            }
        });
    }
}
