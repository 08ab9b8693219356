/*
 * Tests the coupon pages end to end: a page's injected script finds an item, the user queries it,
 * and the page answers Flutter. Backend is a JUnit rule that serves each test's https requests
 * over a local TLS tunnel. A test queues one answer with backend.answer before the click that
 * sends a request, then checks the request through backend.request. Work after a click finishes on
 * other threads, so the helpers wait with idleUntil for the dialog, toast or visibility they need.
 */
package com.evrolor.pushuo.coupon;

import static com.evrolor.pushuo.FlutterSide.WEBVIEW;
import static com.evrolor.pushuo.FlutterSide.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.widget.ImageView;

import androidx.appcompat.app.AlertDialog;

import com.evrolor.pushuo.FlutterSide;
import com.evrolor.pushuo.R;
import com.evrolor.pushuo.Reply;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.mockwebserver.RecordedRequest;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CouponPagesTest {
    private static final String URL = "http://backend.example/item?id=123";

    @Rule
    public final Backend backend = new Backend();

    /**
     * The arguments carry token tk, which becomes the request's token header, and userId, which
     * goes into the form body. A null userId makes the call fail at once.
     */
    private static HashMap<String, Object> coupon(Integer userId, String type) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("url", URL);
        arguments.put("title", "Item");
        arguments.put("token", "tk");
        arguments.put("userId", userId);
        arguments.put("type", type);
        return arguments;
    }

    /** The page's script has run on page finish and found an item. */
    private static void pageFinds(WebView view, Runnable find) {
        // Firing onPageFinished makes the page evaluate its script. The callback then stands in
        // for the script's call back into the page, running on the test thread.
        shadowOf(view).getWebViewClient().onPageFinished(view, URL);
        find.run();
    }

    private static void accept() {
        // This waits until the dialog is actually showing, because it appears only after work off
        // the main thread.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Resetting the shadow registry means the next accept waits for a new dialog instead of
        // finding this one again.
        ShadowDialog.reset();
    }

    private static void toastSays(String message) {
        // The toast may arrive after a background request, so this polls instead of checking once.
        idleUntil(() -> message.equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int iconColour(Activity page) {
        ImageView button = page.findViewById(R.id.coupon_query_button);
        // The top-left pixel of the query button's bitmap shows which provider icon was drawn. The
        // cast assumes the drawable is a BitmapDrawable.
        return ((BitmapDrawable) button.getDrawable()).getBitmap().getPixel(0, 0);
    }

    @Test
    public void couponWebviewFindsTheItemAndReturnsItsCoupon() throws InterruptedException {
        FlutterSide flutter = FlutterSide.start();
        Reply reply = flutter.call(WEBVIEW, "coupon_webview", coupon(7, null));
        CouponWebViewActivity page = flutter.openedPage(CouponWebViewActivity.class);
        // A 1688 page came first: the item page's button queries the backend all the same.
        pageFinds(page.webView, () -> page.find1688Product("5566"));
        pageFinds(page.webView, () -> page.findProduct("123"));
        assertTrue(shadowOf(page.webView).getLastEvaluatedJavascript().contains("g.findProduct(itemId)"));
        idleUntil(() -> page.productLayout.getVisibility() == View.VISIBLE);

        backend.answer("{\"code\":\"0\",\"data\":{\"id\":5,\"couponInfo\":\"满10减5\",\"itemId\":123,\"itemUrl\":\"http://item\"}}");
        page.findViewById(R.id.search_product_button).performClick();
        // Backend.request first checks the CONNECT line for backend.example:443, then returns the
        // tunnelled POST.
        RecordedRequest request = backend.request("backend.example");
        assertEquals("POST /api/tbk/prodetail HTTP/1.1", request.getRequestLine());
        assertEquals("tk", request.getHeader("token"));
        // The form body orders itemId before userId: item 123 from findProduct and user 7 from the
        // arguments.
        assertEquals("itemId=123&userId=7", request.getBody().readUtf8());
        accept();
        // The page finishes only after the dialog is accepted, and only then is it handed back so
        // the reply is sent.
        idleUntil(page::isFinishing);
        flutter.returnFrom(page);

        Map<String, Object> coupon = new HashMap<>();
        // JSON integers come back as Long (5L, 123L), while success stays the Integer 1.
        coupon.put("id", 5L);
        coupon.put("couponInfo", "满10减5");
        coupon.put("itemId", 123L);
        coupon.put("itemUrl", "http://item");
        Map<?, ?> result = (Map<?, ?>) reply.value;
        assertEquals(1, result.get("success"));
        assertEquals(coupon, result.get("data"));
    }

    @Test
    public void aCouponPageNeedsAUser() {
        FlutterSide flutter = FlutterSide.start();
        for (String method : new String[] {"coupon_webview", "detect_coupon_webview"}) {
            // The reply is read straight after the call, so a missing user is answered without
            // opening any page.
            Map<?, ?> result = (Map<?, ?>) flutter.call(WEBVIEW, method, coupon(null, "taobao")).value;
            assertEquals(0, result.get("success"));
            assertEquals("登录失效，请先登录", result.get("data"));
        }
        // This is checked after both calls, so neither method started an activity.
        assertEquals(null, shadowOf(flutter.activity).getNextStartedActivity());
    }

    @Test
    public void couponPageToastsBackendFailures() {
        // The page is built directly with token and userId extras, and findProduct is called
        // without a page finish, so the button has an item to query.
        CouponWebViewActivity page = Robolectric.buildActivity(CouponWebViewActivity.class,
                new Intent().putExtra("url", URL).putExtra("token", "tk").putExtra("userId", 7)).setup().get();
        page.findProduct("123");

        // A non-zero code shows the backend's own msg.
        backend.answer("{\"code\":\"500\",\"msg\":\"商品已下架\"}");
        page.findViewById(R.id.search_product_button).performClick();
        toastSays("商品已下架");
        // A body that is not JSON gives the parse-error toast.
        backend.answer("<html>not json</html>");
        page.findViewById(R.id.search_product_button).performClick();
        toastSays("数据解析异常");
        // With the server stopped, the request fails and the network-error toast appears.
        backend.down();
        page.findViewById(R.id.search_product_button).performClick();
        toastSays("网络请求错误");
    }

    @Test
    public void a1688PageReturnsItsProduct() {
        FlutterSide flutter = FlutterSide.start();
        Reply reply = flutter.call(WEBVIEW, "coupon_webview", coupon(7, null));
        CouponWebViewActivity page = flutter.openedPage(CouponWebViewActivity.class);
        pageFinds(page.webView, () -> page.find1688Product("5566"));
        idleUntil(() -> page.productLayout.getVisibility() == View.VISIBLE);

        // The 1688 product answers without any backend request; no answer is queued for this test.
        page.findViewById(R.id.search_product_button).performClick();
        accept();
        idleUntil(page::isFinishing);
        flutter.returnFrom(page);

        Map<String, Object> product = new HashMap<>();
        // The result carries the item id as a Long and type 1688.
        product.put("itemId", 5566L);
        product.put("type", "1688");
        assertEquals(1, ((Map<?, ?>) reply.value).get("success"));
        assertEquals(product, ((Map<?, ?>) reply.value).get("data"));
    }

    @Test
    public void detectCouponWebviewQueriesTheProviderAndReturnsItsResult() throws InterruptedException {
        FlutterSide flutter = FlutterSide.start();
        Reply reply = flutter.call(WEBVIEW, "detect_coupon_webview", coupon(7, "taobao"));
        CouponWebViewActivity2 page = flutter.openedPage(CouponWebViewActivity2.class);
        pageFinds(page.webView, () -> page.findProduct("123"));
        idleUntil(() -> page.couponContainer.getVisibility() == View.VISIBLE);

        backend.answer("{\"code\":\"0\",\"data\":{\"itemId\":123}}");
        page.findViewById(R.id.coupon_query_button).performClick();
        // The detect page's provider sends its request to app.coupon-api.example, not to the
        // page's own host.
        assertEquals("POST /api/tbk/prodetail HTTP/1.1", backend.request("app.coupon-api.example").getRequestLine());
        accept();
        idleUntil(page::isFinishing);
        flutter.returnFrom(page);

        Map<String, Object> result = new HashMap<>();
        result.put("data", "123");
        result.put("success", 1);
        // The reply must match exactly: data is the item id as a string, with success 1 and no
        // other keys.
        assertEquals(result, reply.value);
    }

    @Test
    public void eachTypeGetsItsProviderWhoseScriptReachesThePage() {
        // Types, providers and expected icon colours run in parallel. The type "other" falls back
        // to the taobao provider and its icon, and alibaba shares that colour.
        String[] types = {"taobao", "alibaba", "jingdong", "other"};
        CouponProvider[] providers = {new TaobaoProvider(), new Alibaba1688Provider(), new JdProvider(), new TaobaoProvider()};
        int[] icons = {Color.rgb(255, 112, 0), Color.rgb(255, 112, 0), Color.rgb(200, 16, 46), Color.rgb(255, 112, 0)};
        for (int i = 0; i < types.length; i++) {
            CouponWebViewActivity2 page = Robolectric.buildActivity(CouponWebViewActivity2.class,
                    new Intent().putExtra("url", URL).putExtra("type", types[i])).setup().get();
            shadowOf(page.webView).getWebViewClient().onPageFinished(page.webView, URL);
            String script = shadowOf(page.webView).getLastEvaluatedJavascript();

            // The script evaluated on page finish must be exactly the provider's script.
            assertEquals(types[i], providers[i].getScript(), script);
            assertEquals(types[i], icons[i], iconColour(page));
            // This finds the first method the script calls on window.pushuo after binding it to g.
            Matcher call = Pattern.compile("g=window\\.pushuo;g\\.(\\w+)\\(").matcher(script);
            assertTrue(types[i], call.find());
            try {
                // getMethod sees only public methods. The method must take one String and carry
                // JavascriptInterface, or the script could not call it.
                assertTrue(call.group(1), CouponWebViewActivity2.class.getMethod(call.group(1), String.class)
                        .isAnnotationPresent(JavascriptInterface.class));
            } catch (NoSuchMethodException e) {
                throw new AssertionError(types[i] + "'s script calls pushuo." + call.group(1) + ", which the page lacks");
            }
        }
    }

    @Test
    public void detectCouponToastsTheProvidersError() {
        CouponWebViewActivity2 page = Robolectric.buildActivity(CouponWebViewActivity2.class,
                new Intent().putExtra("url", URL).putExtra("type", "jingdong").putExtra("token", "tk").putExtra("userId", 7)).setup().get();
        page.findProduct("123");

        // A false result from the jingdong provider shows the not-set message with code 10251.
        backend.answer("{\"code\":\"0\",\"data\":false}");
        page.findViewById(R.id.coupon_query_button).performClick();
        toastSays("该产品商家未设置省钱购，code: 10251");
    }
}
