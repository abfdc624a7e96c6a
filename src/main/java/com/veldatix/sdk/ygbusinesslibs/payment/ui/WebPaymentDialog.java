/*
 * Shows a payment page in a WebView inside a dialog fragment. newInstance takes the pay URL from
 * the PayInfo, and onCreateView finds the WebView, the close button and the progress bar by
 * resource name. onViewCreated then configures the WebView, keeps link navigation inside it, shows
 * or hides the progress bar as pages load, and loads the URL. Closing through the button goes
 * through dismiss, which then notifies the optional close callback.
 */
package com.veldatix.sdk.ygbusinesslibs.payment.ui;

import android.annotation.SuppressLint;
import android.app.DialogFragment;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebSettings.ZoomDensity;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.veldatix.sdk.ygbusinesslibs.interfaces.FragmentCloseCallback;
import com.veldatix.sdk.ygbusinesslibs.payment.entity.PayInfo;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

/**
 * 采用WebView加载支付
 */
public class WebPaymentDialog extends DialogFragment implements View.OnClickListener {
    public static final String TAG = "WebPaymentDialog";

    private PayInfo mPayInfo;
    private String mPayUrl;
    private WebView mWebView;
    private ImageView closeImageView;
    private ProgressBar progressBar;

    private FragmentCloseCallback mCloseCallback;

    public void setPayInfo(PayInfo payInfo) {
        this.mPayInfo = payInfo;
    }

    public void setPayUrl(String payUrl) {
        this.mPayUrl = payUrl;
    }

    public void setCloseCallback(FragmentCloseCallback closeCallback) {
        this.mCloseCallback = closeCallback;
    }

    /**
     * Copies the pay URL from payInfo at creation time, so changing the PayInfo afterwards does
     * not change the page, while a setPayUrl call made before the view is created does. A null
     * payInfo would throw here.
     */
    public static WebPaymentDialog newInstance(PayInfo payInfo,FragmentCloseCallback closeCallback) {
        WebPaymentDialog paymentDialog = new WebPaymentDialog();
        paymentDialog.setPayInfo(payInfo);
        paymentDialog.setPayUrl(payInfo.getPayUrl());
        paymentDialog.setCloseCallback(closeCallback);
        return paymentDialog;
    }

    @Override
    public void onClick(View view) {
        // Only the close icon is registered with this listener, so no other view reaches dismiss
        // through here.
        if (view == closeImageView) {
            this.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets a dialog with no title bar, using the Holo light minimum-width dialog theme.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        // Layout and view ids are looked up from these names through ResourceUtils. The views
        // found here are the ones that onViewCreated and the page callbacks use later.
        View view = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_web_payment"), container, false);
        mWebView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "webview"));
        closeImageView = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "close"));
        progressBar = view.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));
        closeImageView.setOnClickListener(this);
        return view;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        WebSettings webSettings = mWebView.getSettings();

        // Maps the screen density to a default zoom: low dpi gives CLOSE, high gives FAR, and
        // medium or any other density keeps MEDIUM. For example, a 480 dpi screen takes the
        // default branch and stays MEDIUM.
        ZoomDensity zoomDensity = ZoomDensity.MEDIUM;  //屏幕密度
        int screenDensity = getActivity().getResources().getDisplayMetrics().densityDpi;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = ZoomDensity.FAR;
                break;
            default:
                break;
        }

        // Enables JavaScript, including opening windows without a user gesture, and lays pages out
        // in a single column at the chosen default zoom.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultZoom(zoomDensity);
        webSettings.setLoadWithOverviewMode(false);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = 21)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                YGLog.e("shouldOverrideUrlLoading1:" + request);
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                YGLog.e("shouldOverrideUrlLoading");
                boolean override = false;
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    override = true;
                }
                return override;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                YGLog.e("onPageStarted");
                showProgress();
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                YGLog.e("onPageFinished");
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onPageCommitVisible(WebView view, String url) {
                YGLog.e("onPageCommitVisible");
            }

            @Override
            public void onScaleChanged(WebView view, float oldScale, float newScale) {
                YGLog.e("onScaleChanged");
            }

            @Override
            public boolean onRenderProcessGone(WebView view, RenderProcessGoneDetail detail) {
                YGLog.e("onRenderProcessGone");
                return super.onRenderProcessGone(view, detail);
            }
        });

        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }
        });

        // Runs after the WebView is fully configured, so the first page already uses these
        // settings and clients.
        mWebView.loadUrl(mPayUrl);
    }

    @SuppressWarnings("all")
    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        if (null != mCloseCallback) {
            mCloseCallback.onClose();
        }
    }
}
