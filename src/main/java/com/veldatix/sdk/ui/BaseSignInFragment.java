/*
 * Base class for the SDK's sign-in dialog fragments. It supplies a password show/hide toggle, tip
 * and treaty dialogs, a toast helper, and methods that switch to another sign-in fragment. Each
 * dialog is built fresh on every call from a named layout, filled with text (treaties come as HTML
 * read from asset files), and closed by its own button. Every open*Fragment method removes any
 * fragment under the same tag, adds the transaction to the back stack, passes the SignInCallback
 * on, dismisses this fragment and shows the new one. Subclasses must implement setSignInCallback.
 */
package com.veldatix.sdk.ui;

import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.veldatix.sdk.ygbusinesslibs.common.CommonFunctionUtils;
import com.veldatix.sdk.ygbusinesslibs.interfaces.SignInCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public abstract class BaseSignInFragment extends BaseDialogFragment {
    /**
     * Flipped by every showPassword call; starting at true, the first call masks the password and
     * the second call reveals it.
     */
    private Boolean hasShowPassword = true;

    public static final String LOGIN_TYPE_FACEBOOK = "facebook";
    public static final String LOGIN_TYPE_EMAIL = "email";
    public static final String LOGIN_TYPE_GOOGLE = "google";

    public static final String LOGIN_TYPE_VISITOR = "visitor";
    /**
     * Each subclass decides how to keep the callback; the open*Fragment methods call this on each
     * fragment they create.
     */
    public abstract void setSignInCallback(SignInCallback signInCallback);
    /**
     * Switches between plain and masked text and swaps the eye icon to match; each switch puts the
     * cursor back at the end of the text.
     */
    public void showPassword(EditText passwordEditText, ImageView eyeImageView) {
        if (!hasShowPassword) {
            passwordEditText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.getText().toString().length());
            eyeImageView.setImageResource(ResourceUtils.getDrawableId(super.getActivity(),
                    "com_veldatix_sdk_password_hide"));
            // Equivalent to negating the flag; each branch flips it exactly once per call.
            hasShowPassword = hasShowPassword? false : true;
        } else {
            passwordEditText.setTransformationMethod(PasswordTransformationMethod.getInstance());
            passwordEditText.setSelection(passwordEditText.getText().toString().length());
            eyeImageView.setImageResource(ResourceUtils.getDrawableId(super.getActivity(),
                    "com_veldatix_sdk_password_see"));
            hasShowPassword = hasShowPassword? false : true;
        }
    }


    /**
     * 显示提示弹窗
     * @param content
     */
    public void showTipDialog(String content) {
        // Builds a new untitled fullscreen dialog on each call, so repeated calls show separate
        // dialogs.
        final Dialog dialog = new Dialog(super.getActivity());
        // requestWindowFeature must run before setContentView, which is why the feature request
        // comes first.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFunctionUtils.setFullscreen(dialog);

        dialog.setContentView(ResourceUtils.getLayoutId(super.getActivity(), "com_veldatix_sdk_tip"));
        Button button = dialog.findViewById(ResourceUtils.getWidgetId(super.getActivity(),
                "btn_tip"));

        TextView result = dialog.findViewById(ResourceUtils.getWidgetId(super.getActivity(),
                "tv_tip_content"));
        TextView tvTime = dialog.findViewById(ResourceUtils.getWidgetId(super.getActivity(),
                "tv_tip_time"));

        result.setText(content);
        // Lets long tip text scroll inside the TextView instead of being cut off.
        result.setMovementMethod(ScrollingMovementMethod.getInstance());

        // The isShowing check keeps a repeated tap from dismissing a dialog that is already
        // closed.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    @Override
    public void showUserTreatyDialog() {

        final Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFunctionUtils.setFullscreen(dialog);
        dialog.setContentView(ResourceUtils.getLayoutId(this.getActivity(), "com_veldatix_sdk_treaty"));

        Button button = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "btn_treaty"));

        TextView result = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "tv_treaty_content"));
        // The asset text is parsed as HTML, so its markup is rendered rather than shown as raw
        // tags.
        result.setText(Html.fromHtml(CommonFunctionUtils.readAssetsTxt(this.getActivity(), "VeldaTixUserTreaty")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
        dialog.show();
    }

    /**
     * content is first treated as a string resource name. If the lookup yields null or an empty
     * string, the raw content is shown instead, so both resource keys and literal messages work.
     */
    @Override
    public void showToast(String content) {
        String toast = ResourceUtils.getString(super.getActivity(), content);
        if (TextUtils.isEmpty(toast)) {
            toast = content;
        }
        Toast.makeText(super.getActivity(), toast,
                Toast.LENGTH_LONG).show();
    }

    /**
     * Replaces this dialog with the email register dialog. Any fragment already registered under
     * the same tag is removed in the same transaction, so an earlier copy is dropped. This
     * fragment is dismissed before the new one is shown with the transaction.
     */
    public void openEmailRegisterFragment(SignInCallback signInCallback) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("EmailRegisterFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        // addToBackStack(null) records the transaction without a name, so back navigation can
        // reverse it.
        ft.addToBackStack(null);

        EmailRegisterFragment emailRegisterFragment = EmailRegisterFragment.newInstance();
        // Not cancelable, so the back key and outside taps do not close the new dialog.
        emailRegisterFragment.setCancelable(false);
        emailRegisterFragment.setSignInCallback(signInCallback);
        this.dismiss();
        emailRegisterFragment.show(ft, "EmailRegisterFragment");
    }

    /**
     * Same replace pattern as openEmailRegisterFragment, under the tag ModifyPasswordFragment.
     */
    public void openModifyPasswordFragment(SignInCallback signInCallback) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("ModifyPasswordFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ModifyPasswordFragment modifyPasswordFragment = ModifyPasswordFragment.newInstance();
        modifyPasswordFragment.setCancelable(false);
        modifyPasswordFragment.setSignInCallback(signInCallback);
        this.dismiss();
        modifyPasswordFragment.show(ft, "ModifyPasswordFragment");
    }

    /**
     * Same pattern, but the tag comes from ResetPasswordFragment.TAG; being protected, it can be
     * called from subclasses and the package.
     */
    protected void openResetPasswordFragment(SignInCallback signInCallback) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag(ResetPasswordFragment.TAG);
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        ResetPasswordFragment resetPasswordFragment = ResetPasswordFragment.newInstance();
        resetPasswordFragment.setCancelable(false);
        resetPasswordFragment.setSignInCallback(signInCallback);
        this.dismiss();
        resetPasswordFragment.show(ft, ResetPasswordFragment.TAG);
    }

    /**
     * Same pattern; the callback is passed both to newInstance and through setSignInCallback.
     */
    public void openMainSignInFragment(SignInCallback signInCallback) {
        FragmentTransaction ft = getActivity().getFragmentManager().beginTransaction();
        Fragment prev = getActivity().getFragmentManager().findFragmentByTag("SignInMainFragment");
        if (prev != null) {
            ft.remove(prev);
        }
        ft.addToBackStack(null);

        SignInMainFragment fragment = SignInMainFragment.newInstance(signInCallback);
        fragment.setCancelable(false);
        fragment.setSignInCallback(signInCallback);
        this.dismiss();
        fragment.show(ft, "SignInMainFragment");
    }

    /**
     * Unlike the other treaty dialogs, this one is not made fullscreen: its window is set to full
     * width and content height.
     */
    @Override
    public void showDataUsageTreatyDialog() {

        // An anonymous Dialog subclass with an empty body, so it behaves like a plain Dialog.
        final Dialog dialog = new Dialog(this.getActivity()) {

        };
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(ResourceUtils.getLayoutId(this.getActivity(), "com_veldatix_sdk_treaty"));

        Button button = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "btn_close"));
        TextView title = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "title"));
        TextView content = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "content"));
        // The title comes from a string resource, and the body is HTML read from the
        // VELDATIXDataUsageTreaty asset that scrolls inside its TextView.
        title.setText(ResourceUtils.getString(this.getActivity(), "com_veldatix_sdk_user_data_title"));
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        content.setText(Html.fromHtml(CommonFunctionUtils.readAssetsTxt(this.getActivity(), "VELDATIXDataUsageTreaty")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Copies the current window attributes and replaces only width and height, so the other
        // attributes are kept; the result is applied before show.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow()
                .getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow()
                .setAttributes(layoutParams);

        dialog.show();
    }

    @Override
    public void showPersonalPrivacyTreatyDialog() {
        final Dialog dialog = new Dialog(this.getActivity());
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        CommonFunctionUtils.setFullscreen(dialog);
        dialog.setContentView(ResourceUtils.getLayoutId(this.getActivity(), "com_veldatix_sdk_treaty"));

        Button button = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "btn_close"));
        TextView title = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "title"));
        TextView content = dialog.findViewById(ResourceUtils.getWidgetId(this.getActivity(),
                "content"));
        title.setText(ResourceUtils.getString(this.getActivity(), "title_user"));
        content.setMovementMethod(ScrollingMovementMethod.getInstance());
        content.setText(Html.fromHtml(CommonFunctionUtils.readAssetsTxt(this.getActivity(), "VeldaTixPersonalPrivacyTreaty")));
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });

        // Same attribute copy as the data usage dialog: only width and height are replaced before
        // show.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(dialog.getWindow()
                .getAttributes());
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        dialog.getWindow()
                .setAttributes(layoutParams);

        dialog.show();
    }

}
