/*
 * DialogFragment version of the settings prompt. onCreate makes it non-cancelable and titleless,
 * and onCreateView inflates the settings tip layout and registers this fragment as the confirm
 * button's click listener. onClick then dismisses the prompt, sets the shared goCheckPermission
 * flag and opens this app's settings page through PermissionUtils.goAppDetailSetting.
 */
package com.veldatix.sdk.ygbusinesslibs.permission;

import android.app.DialogFragment;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * 特殊的“设置”权限填写引导对话框
 */
public class PermissionSettingsTipsFragment  extends DialogFragment implements View.OnClickListener {

    public static final String TAG = "PermissionSettingsTipsFragment";

    private TextView confirmTextView;

    public static PermissionSettingsTipsFragment newInstance(){
        return new PermissionSettingsTipsFragment();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(ResourceUtils.getLayoutId(getActivity(),"com_veldatix_sdk_permission_setting_tip"),container, false);
        confirmTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(),"btn_confirm"));
        confirmTextView.setOnClickListener(this);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setCancelable(false);
        // setStyle must run here, before the dialog is created, for the no-title style and Holo
        // light min-width theme to apply.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Override
    public void onClick(View v) {
        // Only the confirm view reacts; clicks from any other view passed to this listener are
        // ignored.
        if(v == confirmTextView){
            dismiss();
            GlobalSettings.getInstance().getBaseInfo().goCheckPermission = true;
            PermissionUtils.goAppDetailSetting(getActivity());
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }
}
