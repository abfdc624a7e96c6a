/*
 * Shows whether the account has an email bound and leads to the bind or unbind flow. Once the view
 * exists, it hides the content, shows the progress bar and asks EmailAccount for the binding state
 * using the sign-in result cached in GlobalSettings. On success the returned result replaces the
 * cached one, and onDataLoaded fills in the status text and the action button. The button opens
 * BindEmailFragment when no email is bound and UnbindEmailFragment with the bound email otherwise.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.account.EmailAccount;
import com.veldatix.sdk.ygbusinesslibs.common.GlobalSettings;
import com.veldatix.sdk.ygbusinesslibs.common.SignInResult;
import com.veldatix.sdk.ygbusinesslibs.interfaces.OperateCallback;
import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public class BindEmailMainFragment extends BaseDialogFragment implements View.OnClickListener{
    /**
     * Tag under which open registers this dialog, used to find and remove an earlier instance.
     */
    public static String TAG = BindEmailMainFragment.class.getSimpleName();

    private View backView;
    private TextView titleTextView;
    private View contentView;
    private Button optButton;
    private ProgressBar progressBar;
    private TextView bindingStatusTextView;

    /**
     * Filled by onDataLoaded; hasBound decides which flow the action button opens, and
     * bindingEmail is passed to the unbind dialog.
     */
    String bindingEmail;
    boolean hasBound ;

    public static BindEmailMainFragment newInstance() {
        return new BindEmailMainFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Layout and widget IDs are looked up by name through ResourceUtils, so the names must
        // match the resources packaged with the app.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_bind_email_main"), container, false);
        backView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        titleTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        contentView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "content_binding"));
        bindingStatusTextView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_binding_status"));
        optButton = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_opt"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));
        return view;
    }

    private void loadBindingState(){
        hideContentBinding();
        showProgressBar();
        // The cached sign-in result is sent with the query, and a successful response replaces it.
        SignInResult signInResult = GlobalSettings.getInstance().getBaseInfo().signInResult;
        EmailAccount.getInstance().getBindingEmail(getActivity(), signInResult, new OperateCallback<SignInResult>() {
            @Override
            public void onSuccess(SignInResult result) {
                hideProgressBar();
                showContentBinding();
                GlobalSettings.getInstance().getBaseInfo().signInResult =  result;
                onDataLoaded(result);
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
                hideContentBinding();
                hideProgressBar();
            }
        });
    }

    private void onDataLoaded(SignInResult result){
        // Reset first, so a null result shows the unbound state rather than values left from an
        // earlier load.
        hasBound = false;
        if(result != null){
            hasBound = result.isHasBoundEmail();
            bindingEmail = result.getBindingEmail();
        }
        if(hasBound){
            optButton.setText(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_unbind_email"));
            optButton.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"com_veldatix_sdk_bg_rc_gradient_red"));
            SpannableStringBuilder sb = new SpannableStringBuilder();
            sb.append(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_text_email_bound")).append("\n");

            SpannableString account = new SpannableString(bindingEmail);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#FF3F56"));
            account.setSpan(colorSpan, 0, account.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
            sb.append(account);
            bindingStatusTextView.setText(sb);
            // result is non-null here, since hasBound can only be true when it was. For accounts
            // whose type is EMAIL, the unbind button is hidden.
            if(result.accountType == SignInResult.TYPE_ACCOUNT.EMAIL){
                optButton.setVisibility(View.INVISIBLE);
            }
        } else {
            bindingStatusTextView.setText(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_text_email_unbound"));
            optButton.setText(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_bind_email"));
            optButton.setBackgroundResource(ResourceUtils.getDrawableId(getActivity(),"com_veldatix_sdk_bg_rc_gradient_green"));
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_title_email_binding"));
        backView.setOnClickListener(this);
        optButton.setOnClickListener(this);
        loadBindingState();
    }


    private void bindEmail(){
        BindEmailFragment.open(getActivity(), BindEmailMainFragment.this);
    }


    private void unBindEmail(){
        EmailAccount.getInstance().unbindEmail(new OperateCallback<String>() {
            @Override
            public void onSuccess(String result) {
                showToast(ResourceUtils.getString(getActivity(),"com_veldatix_sdk_toast_unbind_email_success"));
                loadBindingState();
            }

            @Override
            public void onFailure(String msg) {
                showToast(msg);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == backView) {
            // Back simply closes this dialog without opening another screen.
            dismiss();
        } else if (v == optButton) {
            if(hasBound)
               UnbindEmailFragment.open(getActivity(), this, bindingEmail);
            else
                bindEmail();
        }
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
    }

    private void showContentBinding() {
        contentView.setVisibility(View.VISIBLE);
    }

    private void hideContentBinding() {
        contentView.setVisibility(View.GONE);
    }
    /**
     * Same steps as BindEmailFragment.open, except the new dialog is shown with show instead of
     * showAllowingStateLoss.
     */
    public static void open(Activity activity, DialogFragment currentFragment) {
        FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (null != prevFragment) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        BindEmailMainFragment nextFragment = BindEmailMainFragment.newInstance();
        nextFragment.setCancelable(false);
        if(null != currentFragment){
            currentFragment.dismiss();
        }
        nextFragment.show(ft, BindEmailMainFragment.TAG);
    }
}
