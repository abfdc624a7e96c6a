/*
 * Shows a non-cancelable dialog explaining why permissions are needed before the system request is
 * made. Its button dismisses the dialog and hands the stored permissions and callback to
 * PermissionUtils.requestPermission, which shows PermissionTipsFragment again on denial. The
 * layout and views are resolved by resource name at runtime, and the window is kept fullscreen on
 * focus changes.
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
 * 6.0及以上Android权限申请引导对话框
 */
public class PermissionRequestDialog extends Dialog {


    /**
     * Must be an Activity, since the button handler casts it to one for the permission request.
     */
    private Context mContext;
    private String[] mPermissions;
    private SysPermissionReqCallback permissionCallback;

    private Button confirmButton;

    public PermissionRequestDialog(Context context, String[] permissions, SysPermissionReqCallback callback) {
        super(context);
        // The no-title feature has to be requested here, before onCreate calls setContentView,
        // because window features cannot be requested after content is added.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.mContext = context;
        this.mPermissions = permissions;
        this.permissionCallback = callback;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("com_veldatix_sdk_permission_request", "layout"));
        initView();
    }



    private void initView() {
        // Back presses cannot close the dialog, so the confirm button is the only way forward.
        setCancelable(false);

        confirmButton = findViewById(getResourceId("btn_confirm","id"));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                PermissionRequestDialog.this.dismiss();
                PermissionUtils.requestPermission((Activity) mContext,mPermissions, permissionCallback);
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
