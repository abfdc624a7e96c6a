/*
 * Shows a dialog that back presses and outside touches cannot close, and it offers two exits.
 * Cancel ends the whole process, while confirm sets the shared BaseInfo goCheckPermission flag and
 * opens this app's system settings page through PermissionUtils.goAppDetailSetting.
 * PermissionUtils.checkPermissions shows it when permissions are missing and an earlier denial is
 * recorded. The layout and views are resolved by resource name, and the window is kept fullscreen
 * on focus changes.
 */
package com.veldatix.sdk.ygbusinesslibs.permission;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;

/**
 * 6.0及以上Android权限设置引导对话框
 */
public class PermissionSettingTipDialog extends Dialog {

    private Context mContext;

    private TextView confirm;
    private TextView cancel;

    public PermissionSettingTipDialog(Context context) {
        super(context);
        // Requested in the constructor because the feature must be set before onCreate adds
        // content.
        this.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        this.setCanceledOnTouchOutside(false);
        this.setCancelable(false);
        this.mContext = context;
    }


    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getResourceId("com_veldatix_sdk_permission_setting_tip", "layout"));
        initView();
    }


    private void initView(){
        cancel = findViewById(getResourceId("com_veldatix_sdk_permission_setting_tip_cancel", "id"));
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionSettingTipDialog.this.dismiss();
                // Ends the whole app process, not just this dialog.
                System.exit(0);
            }
        });

        confirm = findViewById(getResourceId("com_veldatix_sdk_permission_setting_tip_confirm", "id"));
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PermissionSettingTipDialog.this.dismiss();
                // Set before opening settings; mHandler in PermissionUtils sets the same flag when
                // it reports a denial.
                GlobalSettings.getInstance().getBaseInfo().goCheckPermission = true;
                // goAppDetailSetting reads the package name from the activity passed here.
                PermissionUtils.goAppDetailSetting(PermissionSettingTipDialog.this.getOwnerActivity());
            }
        });
    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Logs at error level each time the dialog stops.
        YGLog.e("PermissionSettingTipDialog:onStop()");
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
