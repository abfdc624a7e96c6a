/*
 * Process-wide registry of the app's callbacks for sign-in, sign-out, submit, payment and rewarded
 * ads. The app sets each callback through its setter, and SDK code later reads it through the
 * matching getter. Each getter returns null until its setter runs, and setting again replaces the
 * earlier callback.
 */
package com.veldatix.sdk.ygbusinesslibs.interfaces;

import android.support.annotation.Keep;

/**
 * @desc 对应用层交互接口回调
 */
public class YGInterfaceManager
{

    private SignInCallback mSignInCallback;
    private SignOutCallback mSignOutCallback;
    private SubmitCallback mSubmitCallback;
    private PaymentCallback mPaymentCallback;
    private YGRewardedAdCallback mRewardedAdCallback;


     public  YGRewardedAdCallback getRewardedAdCallback() {
        return mRewardedAdCallback;
    }

    public  void setRewardedAdCallback(YGRewardedAdCallback rewardedAdCallback) {
        mRewardedAdCallback = rewardedAdCallback;
    }

    @Keep
    public static YGInterfaceManager getInstance()
    {
        return SingletonHolder.instance;
    }

    private static class SingletonHolder
    {
        static YGInterfaceManager instance = new YGInterfaceManager();
    }

    private YGInterfaceManager()
    {

    }

    public SignInCallback getSignInCallback()
    {
        return mSignInCallback;
    }

    @Keep
    public void setSignInCallback(SignInCallback signInCallback)
    {
        this.mSignInCallback = signInCallback;
    }

    public SignOutCallback getSignOutCallback()
    {
        return mSignOutCallback;
    }

    @Keep
    public void setSignOutCallback(SignOutCallback signOutCallback)
    {
        mSignOutCallback = signOutCallback;
    }

    public PaymentCallback getPaymentCallback()
    {
        return mPaymentCallback;
    }

    @Keep
    public void setPaymentCallback(PaymentCallback paymentCallback)
    {
        this.mPaymentCallback = paymentCallback;
    }

    public SubmitCallback getSubmitCallback()
    {
        return mSubmitCallback;
    }

    @Keep
    public void setSubmitCallback(SubmitCallback submitCallback)
    {
        this.mSubmitCallback = submitCallback;
    }


}
