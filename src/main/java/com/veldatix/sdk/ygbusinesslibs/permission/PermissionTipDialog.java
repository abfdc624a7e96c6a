/*
 * Shows a follow-up dialog after a permission request. Its button dismisses the dialog, re-checks
 * the stored permissions and asks the system again through PermissionUtils.requestPermission only
 * if at least one is still missing. The layout and button are resolved by resource name against
 * the dialog's context, and the window is kept fullscreen on focus changes.
 */
package com.veldatix.sdk.ygbusinesslibs.permission;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.veldatix.sdk.ygbusinesslibs.interfaces.SysPermissionReqCallback;

/**
 * 6.0及以上Android权限申请后的提示对话框
 */
public class PermissionTipDialog extends Dialog {

    /**
     * Must be an Activity, as both the check and the request cast it to one.
     */
    private Context mContext;
    private String [] mPermissions;

    private Button confirmButton;
    SysPermissionReqCallback permissionCallback;
    public PermissionTipDialog(Context context, String [] permissions, SysPermissionReqCallback callback){
        super(context);
        // Set before onCreate calls setContentView, since window features cannot change once
        // content exists.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.mContext =context;
        this.mPermissions = permissions;
        permissionCallback = callback;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("com_veldatix_sdk_permission_tip", "layout"));
        initView();
    }


    private void initView() {
        confirmButton = findViewById(getResourceId("btn_confirm","id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionTipDialog.this.dismiss();
                // Example: with two permissions, one granted meanwhile and one not, the check
                // returns false and the request repeats; if both are now granted, the dialog just
                // closes and no callback is invoked.
                Boolean isPermission = PermissionUtils.checkPermission((Activity) mContext,mPermissions);
                if(!isPermission){
                    PermissionUtils.requestPermission((Activity) mContext,mPermissions, permissionCallback);
                }
            }
        });
    }

    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (hasFocus && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            getWindow().getDecorView().setSystemUiVisibility(5894);
        } else {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    public int getResourceId(String resourceName, String resourceType) {

        return mContext.getResources().getIdentifier(resourceName, resourceType, mContext.getPackageName());
    }
}
