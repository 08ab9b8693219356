/*
 * Opens the intent's url in a WebView and, after each page finishes, injects a script that reads a
 * product id from the page address and passes it to this activity through the pushuo bridge. The
 * bridge methods store that id in productId, show the product panel and bind the search button to
 * fetchProduct or showProductDialog. fetchProduct posts the id, user id and token to the backend
 * on a worker thread, and handleProductResponse turns a code "0" reply into a coupon map. Either
 * dialog's confirm button puts its map under "result", sets RESULT_OK and finishes. UI work from
 * other threads goes through handler.
 */
package com.evrolor.pushuo.coupon;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.net.http.SslError;
import android.os.Build;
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
import android.webkit.ValueCallback;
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
import com.evrolor.pushuo.Product;
import com.evrolor.pushuo.R;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.io.IOException;
import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponWebViewActivity extends AppCompatActivity {
    /**
     * Last id the page script reported, kept as text; written by the bridge methods and read when
     * the search button is clicked.
     */
    private String productId;
    /**
     * Created while the activity is constructed on the main thread, so its posts run there; worker
     * and bridge threads use it for view and dialog changes.
     */
    private Handler handler = new Handler();
    LinearLayout productLayout;
    private NavigationBar navigationBar;
    private ProgressBar progressBar;
    WebView webView;
    WebSettings webSettings;
    private void showCouponDialog(final Map<String, Object> product, boolean isRandom) {

        final Context context=this;

        AlertDialog.Builder dialog = new AlertDialog.Builder(context);

        dialog.setTitle("提示");

        dialog.setMessage("查询到优惠券，前往领取");
        // The click is re-posted to handler, so dismiss, a 500 ms pause on the main thread and
        // finish run after the click callback returns.
        dialog.setPositiveButton("前往领取", (di, which) ->
                handler.post(() -> {
                    di.dismiss();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    // Sends back the map built in handleProductResponse, with keys id, couponInfo,
                    // itemId and itemUrl, under "result".
                    intent.putExtra("result", (Serializable) product);
                    finish();
                }));
        // Cancel only closes the dialog; the activity and panel stay as they are.
        dialog.setNegativeButton("取消", (di, which) -> handler.post(di::dismiss));
        dialog.create().show();
    }

    /**
     * Runs on fetchProduct's worker thread, so each outcome is posted to handler rather than
     * touching views here.
     */
    private void handleProductResponse(String responseBody) {
        MapListTypeAdapter mapListTypeAdapter = new MapListTypeAdapter();
        GsonBuilder gsonBuilder = new GsonBuilder();
        Type type = new TypeToken<Map<String, Object>>() {}.getType();
        gsonBuilder.registerTypeAdapter(type, mapListTypeAdapter);
        gsonBuilder.registerTypeAdapter(List.class, mapListTypeAdapter);

        Gson mGsongetData = gsonBuilder.create();
        try {
            JSONObject response = new JSONObject(responseBody);

            Log.i("conponWeb","错误位置 = "+ responseBody);
            if (response.getString("code") != null) {

                // Only code "0" counts as success: e.g.
                // {"code":"0","data":{"id":5,"couponInfo":"c","itemId":7,"itemUrl":"u"}} yields a
                // map with id 5 and itemId 7 and opens the coupon dialog; any other code shows the
                // reply's msg as a toast.
                if (response.getString("code").equals("0")) {
                    // data is read back as text and parsed again, so a nested object or a JSON
                    // string both work.
                    JSONObject data = new JSONObject(response.getString("data"));
                    Product product = new Gson().fromJson(response.getString("data"), Product.class);
                    Log.i("conponWeb product ==== ", "" + data.getLong("id"));
                    Map<String, Object> map = new HashMap<>();
                    // getLong and getString throw JSONException when a key is missing or of the
                    // wrong type, which ends in the parse-error toast below.
                    map.put("id", data.getLong("id"));

                    map.put("couponInfo", data.getString("couponInfo"));
                    map.put("itemId", data.getLong("itemId"));
                    map.put("itemUrl", data.getString("itemUrl"));
                    Log.i("conponWeb ==== ", map.toString());
                    handler.post(() -> showCouponDialog(map, true));
                } else {
                    String msg = response.getString("msg");
                    handler.post(() -> showToast(msg));
                }
            } else {
                Log.i("conponWeb","错误位置1");
                handler.post(() -> showToast("数据解析异常"));
            }
        } catch (JsonSyntaxException jsonSyntaxException) {
            handler.post(() -> showToast("数据解析异常"));
        } catch (JSONException e) {
            handler.post(() -> showToast("数据解析异常"));
            e.printStackTrace();
        }
    }

    /**
     * Tints the toast's default background with main_app_color and enlarges its white message
     * text; it relies on getView returning the standard toast layout holding android.R.id.message.
     */
    private void showToast(String msg) {
        Toast toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        View view = toast.getView();
        view.getBackground().setColorFilter(getResources().getColor(R.color.main_app_color), PorterDuff
                .Mode.SRC_IN);
        TextView text = view.findViewById(android.R.id.message);
        text.setTextSize(17);
        text.setTextColor(Color.WHITE);
        toast.show();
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

    private ImageView searchButton;
    private void initSearchButton() {
        searchButton = findViewById(R.id.search_product_button);
        // Default action before the page reports an id; findProduct and find1688Product rebind
        // this listener for each real id they receive.
        searchButton.setOnClickListener(v->fetchProduct());
    }

    private void initViews() {

        initNavigationBar();
        initProgressBar();
        initWebView();
        // Set up after initWebView but before loadUrlFromIntent, so the button and panel exist by
        // the time a loaded page calls the bridge.
        initSearchButton();
        productLayout = findViewById(R.id.product_panel);
    }
    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView() {

        webView = findViewById(R.id.webview);

        webSettings = webView.getSettings();

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                Log.d("[pushuo] ", message);
                return super.onJsAlert(view, url, message, result);
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);

                // At 100 the bar is hidden but keeps its space; below 100 it shows again for the
                // next load.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                } else if (newProgress < 100) {
                    progressBar.setVisibility(View.VISIBLE);
                }

            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
            }
        });

        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
            }

            @Override
            public void onPageFinished(WebView view, String url) {

                // evaluateJavascript exists from API 19, so older devices get no injection and the
                // panel never appears.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

                    // The script returns early on non-http pages. An address containing the host
                    // string it tests sends the digits of /offer/<n>.html to find1688Product; any
                    // other address sends its item_id query value, else its id value, to
                    // findProduct. When nothing matches it sends 0. E.g. ?id=42&item_id=7 sends 7.
                    // Values are percent-decoded with + read as a space. Without window.pushuo it
                    // posts the same id through webkit message handlers instead.
                    webView.evaluateJavascript(
                            "javascript:" +
                                    "(function(w){" +
                                    "if(!(window.location.protocol=='http:'||window.location.protocol=='https:')){" +
                                    "return" +
                                    "}" +
                                    "function getParameterByName(url,name){" +
                                    "var match=RegExp('[?&]'+name+'=([^&]*)')" +
                                    ".exec(url);" +
                                    "return match&&decodeURIComponent(match[1]" +
                                    ".replace(/\\+/g,' '))" +
                                    "}" +
                                    "function get1688ProductId(url){" +
                                    "if(url!=undefined&&url.indexOf('1688.com')!==-1){" +
                                    "var match=RegExp('/offer/([0-9]+).html').exec(url);" +
                                    "return match&&match[1]" +
                                    "}" +
                                    "}" +
                                    "function retrieveProductIdFromUrl(url){" +
                                    "if(url!=undefined){" +
                                    "var itemId=getParameterByName(url,'item_id');" +
                                    "var id=getParameterByName(url,'id');" +
                                    "if(itemId){" +
                                    "return itemId" +
                                    "}" +
                                    "if(id){" +
                                    "return id" +
                                    "}" +
                                    "return null}" +
                                    "return null" +
                                    "}" +
                                    "var url=window.location&&window.location.href;" +
                                    "if(url!=undefined){" +
                                    "if(url.indexOf('1688.com')!==-1){" +
                                    "var productId=get1688ProductId(url);" +
                                    "if(productId==null){" +
                                    "productId=0" +
                                    "}" +

                                    "if(window.pushuo){" +
                                    "var g=window.pushuo;" +
                                    "g.find1688Product(productId)" +
                                    "}" +
                                    "else{" +
                                    "if(window.webkit&&window.webkit.messageHandlers){" +
                                    "g=window.webkit.messageHandlers.pushuo;" +
                                    "g.postMessage({" +
                                    "method:'find_1688_product'," +
                                    "id:productId" +
                                    "})" +
                                    "}" +
                                    "}" +
                                    "}else{" +
                                    "var itemId=retrieveProductIdFromUrl(url);" +
                                    "if(itemId==null){" +
                                    "itemId=0" +
                                    "}" +
                                    "if(window.pushuo){" +
                                    "var g=window.pushuo;" +
                                    "g.findProduct(itemId)" +
                                    "}else{" +
                                    "if(window.webkit&&window.webkit.messageHandlers){" +
                                    "g=window.webkit.messageHandlers.pushuo;" +
                                    "g.postMessage({" +
                                    "method:'find_product',id:itemId})}}}" +
                                    "}" +
                                    ")(window);",
                            new ValueCallback<String>() {
                                // The script returns nothing of use, so the result is ignored.
                                @Override
                                public void onReceiveValue(String value) {
                                }
                            }
                    );
                }
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {

                // Cancelling stops the load of any page whose certificate check fails, with no
                // prompt shown.
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {

                String scheme = request.getUrl().toString();
                // Returning true drops navigations to non-http schemes such as tel:; http and
                // https load in this WebView, and the string overload below applies the same rule.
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

        // Registered before loadUrlFromIntent so the injected script finds window.pushuo on the
        // first page.
        webView.addJavascriptInterface(this,  "pushuo");
    }

    private void loadUrlFromIntent()
    {

        Intent intent = getIntent();

        if(intent != null) {
            String url = intent.getStringExtra("url");
            String title = intent.getStringExtra("title");
            Log.d("pushuo", "加载 " + url);
            navigationBar.setTitle(title);
            webView.loadUrl(url);
        }
    }
    private void showProductDialog() {
        final Context context=this;
        AlertDialog.Builder dialog = new AlertDialog.Builder(context);
        dialog.setTitle("提示");
        dialog.setMessage("发现产品，前往查看");
        dialog.setPositiveButton("前往查看", (di, which) ->
                handler.post(() -> {
                    di.dismiss();
                    try {
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    Intent intent = new Intent();
                    setResult(RESULT_OK, intent);
                    Map<String, Object> map = new HashMap<>();
                    // Parses productId as the script's /offer digits, e.g. "12345" becomes 12345L,
                    // returned with a type tag instead of coupon fields.
                    map.put("itemId", Long.parseLong(productId));
                    map.put("type", "1688");
                    intent.putExtra("result", (Serializable) map);
                    finish();
                }));
        dialog.setNegativeButton("取消", (di, which) -> handler.post(di::dismiss));
        dialog.create().show();
    }


    private void fetchProduct() {

        // Copied now, so a page that reports a new id while the request runs does not change this
        // request's form.
        String itemId =productId;
        Log.i("conponWeb productId = ",itemId);
        // Network calls cannot run on the main thread, so each click starts a new thread and
        // repeated clicks run in parallel.
        new Thread(() -> {
            try {
                Intent intent = getIntent();
                OkHttpClient.Builder builder =new OkHttpClient.Builder();
                // Only the connect timeout is set, to 10 seconds; other timeouts keep OkHttp's
                // defaults.
                builder.connectTimeout(10, TimeUnit.SECONDS);
                OkHttpClient client = builder.build();

                FormBody.Builder formBuilder = new FormBody.Builder();
                formBuilder.add("itemId", itemId);
                // A missing userId extra is sent as "0".
                formBuilder.add("userId",""+intent.getIntExtra("userId", 0));
                FormBody formBody = formBuilder.build();

                //创建一个请求对象
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url("https://backend.example/api/tbk/prodetail");
                // The token extra travels in a token header, not in the form.
                requestBuilder.header("token", intent.getStringExtra("token"));
                requestBuilder.post(formBody);
                //发送请求获取响应
                String responseBody = client.newCall(requestBuilder.build()).execute().body().string();
                this.handleProductResponse(responseBody);

            } catch (IOException e) {
                handler.post(() -> showToast("网络请求错误"));
                e.printStackTrace();
            }
        }).start();
    }

    @JavascriptInterface
    public void find1688Product(String id) {
        // Called by the page script on the bridge thread; productId is stored even for the 0
        // sentinel, but the panel and listener change only for a real id.
        this.productId = id;
        if (id != null && !id.equals("0")) {
            // Rebinding makes the next click open showProductDialog with no network call.
            searchButton.setOnClickListener(v->showProductDialog());
            // Visibility must change on the main thread, hence the post.
            handler.post(() -> {
                productLayout.setVisibility(View.VISIBLE);
            });
        }
    }

    @JavascriptInterface
    public void findProduct(String id)
    {
        // Same as find1688Product except the button goes back to fetchProduct, so moving between
        // the two kinds of page swaps the click action.
        this.productId = id;
        if (id != null && !id.equals("0")) {
            searchButton.setOnClickListener(v->fetchProduct());
            handler.post(() -> {
                productLayout.setVisibility(View.VISIBLE);
            });
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon_webview);
        // initViews must run first, since loading uses navigationBar and webView found there.
        initViews();
        loadUrlFromIntent();
    }

    @Override
    protected void onDestroy() {

        if (webView != null) {
            // Blanks the page and history and detaches the WebView before destroy, which WebView
            // requires of a view still in a layout.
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
        // Back walks WebView history first and consumes the key; with no history the activity
        // closes normally.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }

}
