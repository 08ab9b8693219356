/*
 * Shows the Intent's URL in a WebView screen opened through the Baichuan trade SDK, with the same
 * navigation bar, progress bar and back handling as the authorization screen. This screen has no
 * callback check, and it never calls setResult, so it always finishes with the default result.
 * openUrlFromIntent passes null for the SDK's WebView and WebViewClient arguments, so the WebView
 * and client set up in initWebView are not handed to the SDK. onCreate binds the views first, and
 * only then reads the Intent.
 */
package com.evrolor.pushuo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.android.trade.model.AlibcShowParams;
import com.alibaba.baichuan.android.trade.model.OpenType;
import com.alibaba.baichuan.trade.biz.applink.adapter.AlibcFailModeType;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.alibaba.baichuan.trade.biz.core.taoke.AlibcTaokeParams;

import java.util.HashMap;
import java.util.Map;

public class BaichuanWebViewActivity extends AppCompatActivity {

    private NavigationBar navigationBar;
    private ProgressBar progressBar;
    /**
     * Assigned in initWebView and nulled in onDestroy after the view is destroyed.
     */
    WebView webView;
    WebSettings webSettings;

    /**
     * Set on the WebView, but not passed on to the SDK in openUrlFromIntent.
     */
    private WebViewClient webViewClient;

    /**
     * Sets a placeholder title that openUrlFromIntent later replaces with the Intent's title.
     */
    private void initNavigationBar() {
        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setTitle("浏览器");
        navigationBar.setCallback(new NavigationBar.Callback() {
            @Override
            public void onCloseClicked() {
                finish();//直接关闭webview
            }

            @Override
            public void onBackClicked() {
                // The back button goes to the previous page when the view exists and has history,
                // and otherwise closes the screen.
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.pb_progress);
        // Starts empty; onProgressChanged drives it from then on.
        progressBar.setProgress(0);
    }

    /**
     * The views must all be bound before openUrlFromIntent touches navigationBar.
     */
    private void initViews() {
        initNavigationBar();
        initProgressBar();
        initWebView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(R.id.wv_webview);
        webSettings = webView.getSettings();
        // Scripts and DOM storage are turned on for every page loaded in this view.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // Every requested address is loaded explicitly into the same view; no address is
                // treated specially.
                view.loadUrl(url);
                return false;
            }
        };
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar is visible below 100 and hidden at exactly 100, for example visible at
                // 60 and invisible at 100.
                progressBar.setProgress(newProgress);
                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });

    }

    private void openUrlFromIntent() {
        Intent intent = getIntent();
        if (intent != null) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            // A missing "title" extra gives null, which setTitle passes to setText.
            navigationBar.setTitle(title);

            //根据传入的url打开淘宝app或者打开新的URL
            AlibcShowParams alibcShowParams = new AlibcShowParams();
            alibcShowParams.setOpenType(OpenType.Auto);
            alibcShowParams.setClientType("taobao");
            alibcShowParams.setBackUrl("pushuo://");
            alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

            // Taoke params are built from empty strings, and the tracking map stays empty.
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");

            Map<String, String> trackParam = new HashMap<>();

            // Here the WebView and WebViewClient arguments are null, unlike the authorization
            // screen, and the outcome only reaches the log.
            AlibcTrade.openByUrl(this, "", url, null, null, new WebChromeClient(), alibcShowParams,
                    alibcTaokeParams, trackParam, new AlibcTradeCallback() {
                        @Override
                        public void onTradeSuccess(AlibcTradeResult result) {
                            Log.i("WebViewActivity", "request success");

                        }

                        @Override
                        public void onFailure(int code, String msg) {
                            Log.e("WebViewActivity", "code=" + code + ", msg=" + msg);

                        }
                    });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_baichuan_webview);
        initViews();
        openUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page is blanked and its history cleared, then the view is detached and
            // destroyed, and the field is nulled for the onBackClicked check.
            webView.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            webView.clearHistory();

            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The hardware back key steps back through WebView history before the default close.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
