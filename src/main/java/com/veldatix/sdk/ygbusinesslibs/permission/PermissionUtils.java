/*
 * Checks and requests runtime permissions and routes the outcome to callers and prompt dialogs.
 * checkPermissions stores a listener in a static field that both it and mHandler report to, so it
 * must run before mHandler receives a message. The checkPermission overloads treat everything as
 * granted below Android 6.0 and on null or empty input. requestPermission goes through
 * RxPermissions and, when given a SysPermissionReqCallback, shows PermissionTipsFragment again
 * after each denial.
 */
package com.veldatix.sdk.ygbusinesslibs.permission;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;

import com.tbruyelle.rxpermissions2.RxPermissions;
import com.veldatix.sdk.ygbusinesslibs.common.BaseInfo;
import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SysPermissionReqCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.YGPermission;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限管理工具类
 */
public class PermissionUtils {

    public static void checkPermissions(final Activity activity, String[] permissions,final PermissionListener permissionListener){
        // Stored statically so mHandler can report to the same listener later; each call replaces
        // the previous one.
        mPermissionListener = permissionListener;
        Boolean isPermission = checkPermission(activity,permissions);
        boolean pemissionDenied= CommonFunctionUtils.getStringKeyForBoolValue(activity,"pemissionDenied");

        // When permissions are missing but no earlier denial is recorded, neither the listener nor
        // a dialog is triggered here.
        if(!isPermission){

            //权限曾被拒绝时，开启权限设置引导弹窗
            if(pemissionDenied) {
                new PermissionSettingTipDialog(activity).show();
            }
        }else {
            mPermissionListener.onGranted();
        }
    }

    /**
     * The no-argument Handler binds to the Looper of the thread that loads this class, so messages
     * are handled on that thread.
     */
    @SuppressLint("HandlerLeak")
    public static Handler mHandler = new Handler(){
        @TargetApi(Build.VERSION_CODES.HONEYCOMB)
        public void handleMessage(Message msg) {
            // Only message code 0 is handled: it reports the shared BaseInfo.isPermissionGranted
            // state to the listener saved by checkPermissions, and on denial it also sets
            // goCheckPermission.
            if (msg.what == 0 ) {
                BaseInfo baseInfo = GlobalSettings.getInstance().getBaseInfo();
                if(baseInfo.isPermissionGranted){
                    mPermissionListener.onGranted();
                }else{
                    baseInfo.goCheckPermission = true;
                    mPermissionListener.onDenied();
                }
            }


        }
    };

    public static boolean checkPermission(Activity activity, String permission){
        // Below Android 6.0 permissions are granted at install time, so the check is skipped and
        // true is returned.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int grantResult = ContextCompat.checkSelfPermission(activity, permission);
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    public static boolean checkPermission(Activity activity, List<YGPermission> permissionList){

        // Null or empty lists count as granted; otherwise each YGPermission is mapped to its
        // permission string and checked by the array overload.
        if(permissionList == null || permissionList.size() == 0){
            return true;
        }else {
            String[] permissions = new String[permissionList.size()];
            for(int i=0;i<permissions.length;i++){
                permissions[i] = permissionList.get(i).getPermission();
            }
            return checkPermission(activity,permissions);
        }
    }

    public static boolean checkPermission(Activity activity, String[] permissions){

        if(permissions == null || permissions.length == 0){
            return true;
        }

        // Collects the denied permissions. Example: for {A, B} with only A granted, the list ends
        // with one entry, so the result is false.
        List<String> mPermissionList = new ArrayList<>();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            for(String permission:permissions){
                if(PackageManager.PERMISSION_GRANTED != ContextCompat.checkSelfPermission(activity, permission)){
                    mPermissionList.add(permission);
                }
            }

            if(mPermissionList.size()>0){
                return false;
            }
        }
        return true;
    }


    private static PermissionListener mPermissionListener;


    //6.0系统动态权限申请接口，OperateCallback回调
    public static void requestPermission(Activity activity, String[] permissions,final OperateCallback<String> callback){
        RxPermissions rxPermissions = new RxPermissions(activity);
        // RxPermissions.request emits true only when every requested permission is granted, and
        // that value is mapped here to onSuccess or onFailure; a null callback just drops the
        // result.
        rxPermissions.request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {
                            if (callback != null) {
                                callback.onSuccess("request all permissions success");
                            }
                        } else {
                            if (callback != null) {
                                callback.onFailure("request all permissions failed");
                            }
                        }
                    }
                });

    }

    //6.0系统动态权限申请接口，SysPermissionReqCallback回调
    public static void requestPermission(final Activity activity, final String[] permissions, final SysPermissionReqCallback callback){
        RxPermissions rxPermissions = new RxPermissions(activity);
        rxPermissions.request(permissions)
                .subscribe(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (aBoolean) {

                            if (callback != null) {
                                callback.onSuccess();
                            }
                        } else {
                            // Any PermissionTipsFragment already shown under the same tag is
                            // removed in this transaction, so repeated denials replace the tip
                            // prompt instead of stacking it.
                            FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
                            Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(PermissionTipsFragment.TAG);
                            if (prevFragment != null) {
                                ft.remove(prevFragment);
                            }
                            ft.addToBackStack(null);
                            PermissionTipsFragment fragment = PermissionTipsFragment.newInstance(permissions, callback);
                            // Non-cancelable and given the same permissions and callback, so the
                            // prompt's button can request again.
                            fragment.setCancelable(false);
                            fragment.show(ft, PermissionTipsFragment.TAG);
                        }
                    }
                });


    }


    public static   void goAppDetailSetting(Activity activity) {

        Intent localIntent = new Intent();
        // FLAG_ACTIVITY_NEW_TASK opens the settings page in its own task.
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // API 9 and later use the application details settings action with a package URI for this
        // app. API 8 and earlier name the InstalledAppDetails activity directly and pass the
        // package as an extra, so the two branches cover every API level.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
            localIntent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {
            localIntent.setAction(Intent.ACTION_VIEW);
            localIntent.setClassName("com.android.settings", "com.android.settings.InstalledAppDetails");
            localIntent.putExtra("com.android.settings.ApplicationPkgName", activity.getPackageName());
        }
        activity.startActivity(localIntent);
    }

    private static int size = 0;
    /**
     * Listener for checkPermissions and mHandler: onGranted fires when all permissions are held,
     * and onDenied fires when mHandler finds BaseInfo reporting no grant.
     */
    public interface PermissionListener {
        void onGranted();

        void onDenied();
    }
}
