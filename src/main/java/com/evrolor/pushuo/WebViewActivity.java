/*
 * Shows the page named by the launching intent's url and title extras in a JavaScript-enabled
 * WebView, and exposes this activity to that page as the pushuo bridge. The WebViewClient records
 * each started page in pageUrl. save_relation and save_special check that record before they put a
 * result map on the launching intent, set RESULT_OK and finish. Back presses from the navigation
 * bar or the hardware key walk WebView history first. onDestroy tears the WebView down.
 */
package com.evrolor.pushuo;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;

import androidx.appcompat.app.AppCompatActivity;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity {
    private NavigationBar navigationBar;
    private ProgressBar progressBar;
    WebView webView;
    WebSettings webSettings;
    /** The page now shown, as the WebView reports it when the page starts. */
    private volatile String pageUrl;

    /** Only a page on the host of the url Flutter opened may save a result. */
    private boolean isOpenedSite() {
        // Compares hosts only, so any path or query on that host passes; before the first
        // onPageStarted pageUrl is null and the check fails.
        return pageUrl != null
                && TextUtils.equals(Uri.parse(pageUrl).getHost(), Uri.parse(getIntent().getStringExtra("url")).getHost());
    }

    private void initNavigationBar() {
        navigationBar = findViewById(R.id.navigation_bar);
        navigationBar.setTitle("浏览器");
        navigationBar.setCallback(new NavigationBar.Callback() {
            @Override
            public void onCloseClicked() {
                finish();
            }

            @Override
            public void onBackClicked() {
                // With no history left, back acts like the close button and ends the activity.
                if ((webView != null) && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    private void initProgressBar() {
        progressBar = findViewById(R.id.webview_progress_bar);
    }


    private void initViews() {
        initNavigationBar();
        initProgressBar();
        initWebView();
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = findViewById(R.id.web_activity_webview);

        webSettings = webView.getSettings();
        // setMediaPlaybackRequiresUserGesture exists from API 17; false lets page media start
        // without a tap.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webSettings.setMediaPlaybackRequiresUserGesture(false);
        }

        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Records each page as it starts loading, so isOpenedSite judges the current page
                // rather than the first one opened.
                pageUrl = url;
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                String scheme = request.getUrl().toString();
                // Returning true cancels the navigation: any url not starting with http is dropped
                // (https passes), e.g. a tel: link never opens; the string overload below keeps
                // the same rule for older platforms.
                if (!scheme.startsWith("http")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, request);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http")) {
                    return true;
                }
                return super.shouldOverrideUrlLoading(view, url);
            }

        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                // At 100 the bar becomes INVISIBLE, which keeps its layout space, and it shows
                // again once a new load reports less.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }
            }
        });

        // Every page loaded here can call the @JavascriptInterface methods as window.pushuo; the
        // host check inside them decides whether a call has effect.
        webView.addJavascriptInterface(this, "pushuo");
    }

    private void loadUrlFromIntent()
    {
        Intent intent = getIntent();
        if(intent != null) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            Log.d("url",url);
            navigationBar.setTitle(title);
            webView.loadUrl(url);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        initViews();
        loadUrlFromIntent();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blanks the page and history, then detaches the WebView from its parent before
            // destroy, as WebView requires.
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
        // Returning true consumes the back key so the activity stays open while history remains.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

    @JavascriptInterface
    public void save_relation(String user,String id) {
        // Called on the bridge thread; a page on another host returns silently and the activity
        // stays open.
        if (!isOpenedSite()) {
            return;
        }
        // Reuses the launching intent, so its url and title extras travel back with the map; e.g.
        // user "u1", id "9" gives relation_id 9, result 1, user_id u1, method save_relation.
        Intent intent = getIntent();
        Map<String, Object> map = new HashMap<String, Object>();
        map.put("relation_id", id);
        map.put("result", 1);
        map.put("user_id", user);
        map.put("method", "save_relation");
        intent.putExtra("result", (Serializable) map);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }

    @JavascriptInterface
    public void save_special(String user,String id) {
        if (!isOpenedSite()) {
            return;
        }
        // Same shape as save_relation but keyed special_id; finish hands RESULT_OK and this map to
        // the caller.
        Map<String, Object> map = new HashMap<String, Object>();
        Intent intent = getIntent();
        map.put("special_id", id);
        map.put("user_id", user);
        map.put("result", 1);
        map.put("method", "save_special");
        intent.putExtra("result", (Serializable) map);
        this.setResult(RESULT_OK, intent);
        this.finish();
    }
}
