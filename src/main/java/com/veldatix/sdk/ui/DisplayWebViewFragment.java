/*
 * Shows a titled web page in a full-screen, non-cancelable dialog that closes from the back view
 * or the confirm button. newInstance puts the title and link into fields. onCreateView finds the
 * views and binds the clicks. onViewCreated sets the title, configures the WebView and loads the
 * link. The WebViewClient keeps http and https navigation inside the same WebView and shows the
 * progress bar when a page starts and hides it when it finishes. onStart stretches the dialog
 * window to fill its parent in both directions.
 */
package com.veldatix.sdk.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsResult;
import android.webkit.RenderProcessGoneDetail;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.veldatix.sdk.ygbusinesslibs.ui.BaseDialogFragment;
import com.veldatix.sdk.ygcommonlibs.log.YGLog;
import com.veldatix.sdk.ygcommonlibs.utils.ResourceUtils;

public class DisplayWebViewFragment extends BaseDialogFragment implements View.OnClickListener {
    public static final String TAG = DisplayWebViewFragment.class.getSimpleName();


    private TextView titleTextView;
    private View backView;
    private WebView mWebView;
    private ProgressBar progressBar;
    private Button confirmButton;

    /**
     * title and displayLink live only in fields set by newInstance or the setters. Nothing puts
     * them into arguments or saved state.
     */
    private String title;
    private String displayLink;

    public String getDisplayLink() {
        return displayLink;
    }

    public void setDisplayLink(String displayLink) {
        this.displayLink = displayLink;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public static DisplayWebViewFragment newInstance(String title, String displayLink) {
        DisplayWebViewFragment fragment = new DisplayWebViewFragment();
        fragment.setTitle(title);
        fragment.setDisplayLink(displayLink);
        return fragment;
    }

    @Override
    public void onClick(View v) {
        // The back view and the confirm button both just dismiss the dialog.
        if (v == backView || v == confirmButton) {
            dismiss();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Runs on every start. The null checks cover a fragment shown without a dialog and a
        // dialog without a window.
        Dialog dialog = getDialog();
        if (dialog != null) {
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;
            Window window = dialog.getWindow();
            if (window != null) {
                // MATCH_PARENT for both width and height makes the dialog fill the screen instead
                // of wrapping its content.
                dialog.getWindow().setLayout(width, height);
            }
        }
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(ResourceUtils.getLayoutId(getActivity(), "com_veldatix_sdk_webview_display"), container, false);
        titleTextView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "tv_title"));
        backView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "view_back"));
        mWebView = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "webView"));
        progressBar = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "progressBar"));
        confirmButton = rootView.findViewById(ResourceUtils.getWidgetId(getActivity(), "btn_confirm"));
        backView.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        return rootView;
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        titleTextView.setText(getTitle());

        WebSettings webSettings = mWebView.getSettings();
        // MEDIUM is the default. Low-density screens get CLOSE, high-density screens get FAR, and
        // any other density, such as DENSITY_XHIGH, keeps MEDIUM.
        WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
        int screenDensity = getActivity().getResources().getDisplayMetrics().densityDpi;
        switch (screenDensity) {
            case DisplayMetrics.DENSITY_LOW:
                zoomDensity = WebSettings.ZoomDensity.CLOSE;
                break;
            case DisplayMetrics.DENSITY_MEDIUM:
                zoomDensity = WebSettings.ZoomDensity.MEDIUM;
                break;
            case DisplayMetrics.DENSITY_HIGH:
                zoomDensity = WebSettings.ZoomDensity.FAR;
                break;
            default:
                break;
        }

        // Wide viewport together with overview mode fits the page's width to the screen.
        // JavaScript is on and may open windows without a user gesture.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDefaultZoom(zoomDensity);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

        mWebView.setWebViewClient(new WebViewClient() {
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                YGLog.e("shouldOverrideUrlLoading1:" + request);
                view.loadUrl(request.getUrl().toString());
                return true;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                YGLog.e("shouldOverrideUrlLoading");
                // Only http and https URLs are loaded here and return true. A mailto: or tel: URL
                // returns false, which leaves it to the WebView's default handling.
                boolean result = false;
                if (url.startsWith("http://") || url.startsWith("https://")) {
                    view.loadUrl(url);
                    result = true;
                }
                return result;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                YGLog.e("onPageStarted");
                // Each page start shows the bar and each page finish hides it, so a redirect chain
                // can show and hide it several times.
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
                // Defers to the default handling after logging, so the result for a lost renderer
                // stays the framework's.
                return super.onRenderProcessGone(view, detail);
            }
        });
        mWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Alerts from the page get the default WebChromeClient behaviour.
                return super.onJsAlert(view, url, message, result);
            }
        });
        // The link is loaded only after both clients are set, so the first page's start and finish
        // callbacks already reach them.
        mWebView.loadUrl(displayLink);
    }

    private void showProgress() {
        progressBar.setVisibility(View.VISIBLE);
    }

    @Override
    public void dismiss() {
        super.dismiss();
    }

    /**
     * Unlike the other screens' open methods, this one dismisses no calling dialog, so the web
     * page opens on top of it. Any earlier instance tagged TAG is removed in the same transaction.
     */
    public static void open(Activity activity, String title, String displayLink) {
        final android.app.FragmentTransaction ft = activity.getFragmentManager().beginTransaction();
        Fragment prevFragment = activity.getFragmentManager().findFragmentByTag(TAG);
        if (prevFragment != null) {
            ft.remove(prevFragment);
        }
        ft.addToBackStack(null);
        DisplayWebViewFragment nextFragment = DisplayWebViewFragment.newInstance(title, displayLink);
        // Non-cancelable, so the dialog closes only through the back view or the confirm button.
        nextFragment.setCancelable(false);
        nextFragment.show(ft, TAG);
    }
}
