/*
 * Hosts a WebView screen that opens the Intent's "url" through the Baichuan trade SDK and returns
 * to its caller once a page navigates to one of two authorization callback addresses. onCreate
 * binds the navigation bar, progress bar and WebView, then hands the URL, this WebView and its
 * WebViewClient to AlibcTrade.openByUrl, so pages the SDK loads pass through the same address
 * check. A matching address is returned whole under "data", with "result" 1, as a RESULT_OK
 * result. Leaving by the close button, the back button or the back key sets no result. Back
 * presses step through page history before closing.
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

public class AuthWebViewActivity extends AppCompatActivity {

    private NavigationBar navigationBar;
    private ProgressBar progressBar;
    /**
     * Assigned in initWebView and set back to null by onDestroy after the view is destroyed.
     */
    WebView webView;
    WebSettings webSettings;

    /**
     * Kept as a field so openUrlFromIntent can give the SDK this same client, with its callback
     * address check.
     */
    private WebViewClient webViewClient;

    /**
     * Must run before openUrlFromIntent, which replaces this placeholder title with the Intent's
     * title.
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
                // The back button steps to the previous page while there is one, and closes the
                // screen only when there is no history or the view is gone.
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
        // Starts empty; onProgressChanged updates it from then on.
        progressBar.setProgress(0);
    }

    /**
     * All three views must be bound before onCreate calls openUrlFromIntent, which uses both
     * navigationBar and webView.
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
        // Scripts and DOM storage are on for every page this view loads, including pages opened by
        // the SDK.
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // 授权回调地址直接把结果返回给调用方，其余地址继续在当前页面加载
        webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(final WebView view, final String url) {
                // An index of 0 means the URL starts with the first callback prefix. A URL that
                // contains the prefix further along, for example inside a query parameter, gives a
                // positive index and loads normally.
                int index = url.indexOf("http://app.shop-site.example/api/tbk/specialAuthv1");
                if (index == 0) {
                    // The launching Intent is reused as the result Intent, so its url and title
                    // extras go back with it. The HashMap is Serializable, which lets the caller
                    // read it with getSerializableExtra.
                    Intent resultIntent = getIntent();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("data", url);
                    hashMap.put("result", 1);
                    resultIntent.putExtra("result", hashMap);
                    setResult(RESULT_OK, resultIntent);
                    // Finishing and returning true ends handling here, so the callback page itself
                    // is never loaded.
                    finish();
                    return true;
                } else {
                    // The second callback prefix gets the same handling and the same result shape
                    // as the first.
                    index = url.indexOf("http://app.shop-site.example/api/tbk/relationAuthv1");
                    if (index == 0) {
                        Intent resultIntent = getIntent();
                        HashMap<String, Object> hashMap = new HashMap<>();
                        hashMap.put("data", url);
                        hashMap.put("result", 1);
                        resultIntent.putExtra("result", hashMap);
                        setResult(RESULT_OK, resultIntent);
                        finish();
                        return true;
                    }
                }
                // Any address that is not a callback is loaded explicitly into this same view.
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

            // Page titles are ignored, so the bar keeps the title taken from the Intent.
            @Override
            public void onReceivedTitle(WebView view, String title) {
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // The bar shows while progress is below 100 and hides at exactly 100; for example,
                // 35 shows it at 35%. INVISIBLE keeps the bar's space in the layout, where GONE
                // would not.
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
            // A missing "title" extra gives null, which setTitle passes on to setText.
            navigationBar.setTitle(title);

            //根据传入的url打开淘宝app或者打开新的URL
            AlibcShowParams alibcShowParams = new AlibcShowParams();
            // The open type is Auto, the client type is fixed, and the native failure mode is the
            // one named JumpH5.
            alibcShowParams.setOpenType(OpenType.Auto);
            alibcShowParams.setClientType("taobao");
            alibcShowParams.setBackUrl("pushuo://");
            alibcShowParams.setNativeOpenFailedMode(AlibcFailModeType.AlibcNativeFailModeJumpH5);

            // Taoke params are built from three empty strings, and the tracking map stays empty.
            AlibcTaokeParams alibcTaokeParams = new AlibcTaokeParams("", "", "");

            Map<String, String> trackParam = new HashMap<>();

            // Passing webView and webViewClient directs SDK loads into this screen under the
            // callback check above. The trade callbacks only write to the log.
            AlibcTrade.openByUrl(this, "", url, webView, webViewClient, new WebChromeClient(), alibcShowParams,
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
        setContentView(R.layout.activity_auth_webview);
        initViews();
        openUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // The page is blanked and its history cleared, then the view is removed from its
            // parent and destroyed. Nulling the field lets the null check in onBackClicked see
            // that it is gone.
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
        // The hardware back key follows the same history-first rule as the bar's back button.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }


}
