/*
 * Shows a shop page in a WebView and lets the user look up a coupon for the product on it.
 * onCreate picks a CouponProvider from the "type" extra, builds the views, then loads the "url"
 * extra. After each page load the provider's script calls findProduct through the "pushuo" bridge,
 * which stores the product id and shows or hides the coupon container. The query button sends that
 * id to the provider, and its callback is posted to the main thread as a dialog or a toast.
 * Accepting the dialog returns the result map to the caller with RESULT_OK.
 */
package com.evrolor.pushuo.coupon;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.evrolor.pushuo.NavigationBar;
import com.evrolor.pushuo.R;

import java.util.HashMap;
import java.util.Map;

public class CouponWebViewActivity2 extends AppCompatActivity {
    WebSettings settings;
    WebView webView;
    private NavigationBar navigationBar;
    private ProgressBar progressBar;
    private CouponProvider couponProvider;
    /**
     * Last id reported by the page script: null before the first report, and "0" when the page had
     * no product.
     */
    private String productId;
    /**
     * Created during construction on the UI thread, so it posts to the main looper. Bridge and
     * network callbacks use it to reach the views.
     */
    private Handler handler = new Handler();
    LinearLayout couponContainer;

    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);

        // Tints the default toast view's background with the title-bar color and restyles its
        // android.R.id.message text.
        View view = toast.getView();
        view.getBackground().setColorFilter(getResources().getColor(R.color.appTitleBg), PorterDuff.Mode.SRC_IN);
        TextView messageTextView = view.findViewById(android.R.id.message);
        messageTextView.setTextSize(17);
        messageTextView.setTextColor(Color.WHITE);

        toast.show();
    }

    private void showCouponDialog(Map<Object, Object> result) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("查询到优惠信息，前往领取");
        // The click work is re-posted to the handler. It dismisses the dialog, pauses 500 ms,
        // copies the map, and finishes with RESULT_OK.
        builder.setPositiveButton("前往领取", (dialog, which) -> handler.post(() -> {
            dialog.dismiss();
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }

            // Keys go through toString so the extra is a serializable HashMap<String, Object>.
            // With the providers shown, the keys are "data" and "success".
            HashMap<String, Object> ret = new HashMap<>();

            for (Object key : result.keySet()) {
                // 这里可能有空指针错误
                ret.put(key.toString(), result.get(key));
            }

            Intent intent = new Intent();
            // setResult keeps a reference to this Intent, so the extra added on the next line is
            // still part of the returned result.
            setResult(RESULT_OK, intent);
            intent.putExtra("result", ret);
            finish();
        }));

        builder.setNegativeButton("取消", (dialog, which) -> handler.post(dialog::dismiss));

        builder.create().show();
    }

    /**
     * Back walks the web history first and closes only when there is nothing to go back to. Close
     * always finishes.
     */
    private void initNavigationBar() {
        // 返回按钮点击支持网页回退

        navigationBar = this.findViewById(R.id.navigation_bar);
        navigationBar.setTitle("");
        navigationBar.setCallback(new NavigationBar.Callback() {
            @Override
            public void onCloseClicked() {
                finish();
            }

            @Override
            public void onBackClicked() {
                if (webView != null && webView.canGoBack()) {
                    webView.goBack();
                } else {
                    finish();
                }
            }
        });
    }

    /**
     * Unknown "type" values fall back to the default provider. Without an intent, couponProvider
     * stays null.
     */
    private void initProvider() {
        Intent intent = getIntent();

        if (intent != null) {
            String type = intent.getStringExtra("type");
            switch (type) {
                case "taobao":
                    couponProvider = new TaobaoProvider();
                    break;
                case "alibaba":
                    couponProvider = new Alibaba1688Provider();
                    break;
                case "jingdong":
                    couponProvider = new JdProvider();
                    break;
                default:
                    couponProvider = new TaobaoProvider();
            }
        }
    }

    private void initProgressBar() {
        progressBar = this.findViewById(R.id.progress_bar);
    }

    /**
     * Takes the icon from the provider, so initProvider must run first. A click queries with
     * whatever productId the script last reported.
     */
    private void initQueryButton() {
        ImageView couponQueryButton = findViewById(R.id.coupon_query_button);

        couponQueryButton.setImageDrawable(getResources().getDrawable(
                couponProvider.getIconResId()));
        couponQueryButton.setOnClickListener((view) -> queryCoupon());
    }

    /**
     * The progress bar must exist before the WebView can fire progress callbacks. navigationBar
     * must exist before loadUrl sets the title.
     */
    private void initViews() {
        initNavigationBar();
        initProgressBar();
        initWebView();
        initQueryButton();
        couponContainer = findViewById(R.id.coupon_container);
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {
        webView = this.findViewById(R.id.web_view);
        settings = webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                } else if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                Log.d("pushuo1", url);

                // evaluateJavascript exists from KITKAT on. On older systems no script runs, so
                // findProduct is never called and the container is never toggled.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
                    String script = couponProvider.getScript();
                    // The return value is ignored because the script reports through the bridge
                    // instead.
                    webView.evaluateJavascript(script, new android.webkit.ValueCallback<String>() {
                        @Override
                        public void onReceiveValue(String s) {
                        }
                    });
                }
            }

            /**
             * 证书校验失败时取消加载
             */
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Links with custom app schemes are swallowed: returning true stops the WebView
                // from loading them. http and https load as usual.
                if (!request.getUrl().toString().startsWith("http")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, request);
                }
            }

            // Overload for older systems, applying the same scheme rule.
            @SuppressWarnings("deprecation")
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (!url.startsWith("http")) {
                    return true;
                } else {
                    return super.shouldOverrideUrlLoading(view, url);
                }

            }
        });
        // Exposes this activity's @JavascriptInterface methods under the name the scripts test
        // for, window.pushuo.
        webView.addJavascriptInterface(this, "pushuo");
    }

    private void loadUrl() {
        Intent intent = getIntent();

        if (intent != null) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");

            Log.d("pushuo", "加载 " + url);
            navigationBar.setTitle(title);
            webView.loadUrl(url);
        }
    }

    /**
     * userId defaults to 0 when the extra is absent. The callback may arrive synchronously or on a
     * provider's worker thread, so both outcomes are posted to the handler.
     */
    private void queryCoupon() {
        Intent intent = getIntent();
        int userId = intent.getIntExtra("userId", 0);
        String token = intent.getStringExtra("token");

        couponProvider.queryCoupon(userId, token, productId, new ResultCallback() {
            @Override
            public void onResult(Error error, Map result) {
                if (error == null) {
                    handler.post(() -> showCouponDialog(result));
                } else {
                    String msg = error.getMessage();
                    // An Error with no message falls back to the fixed default text.
                    if (msg == null) {
                        msg = "该产品商家未设置省钱购";
                    }
                    String finalMsg = msg;
                    handler.post(() -> showToast(finalMsg));
                }
            }
        });
    }

    @JavascriptInterface
    @SuppressWarnings("unused")
    public void findProduct(String productId) {
        this.productId = productId;

        if (productId != null && !productId.equals("0")) {
            handler.post(()->couponContainer.setVisibility(View.VISIBLE));
        } else {
            handler.post(()->couponContainer.setVisibility(View.GONE));
        }


    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initProvider runs before initViews, because the button icon and the page-load script
        // both come from the provider.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.coupon_example_activity_web_view_2);
        initProvider();
        initViews();
        loadUrl();
    }

    @Override
    protected void onDestroy() {
        if (webView != null) {
            // Blanks the page and clears history, then detaches the view before destroying it. The
            // field is set to null so the navigation bar's back check sees no WebView.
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
        // The hardware back key mirrors the navigation bar: it goes back in web history while it
        // can.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
