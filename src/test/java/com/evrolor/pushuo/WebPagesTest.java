/*
 * Tests the plugin's web-page methods under Robolectric and checks what each page loads, lets
 * through and answers. Most tests call a method on the WEBVIEW channel through FlutterSide, take
 * the activity that call opened, act on it, and pass it to returnFrom before reading the Reply.
 * The remaining tests build a page directly from an Intent that carries only a url. Navigation is
 * simulated by invoking the shadow web view's client callbacks by hand.
 */
package com.evrolor.pushuo;

import static com.evrolor.pushuo.FlutterSide.WEBVIEW;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.webkit.WebView;
import android.widget.TextView;

import com.evrolor.pushuo.coupon.CouponWebViewActivity;
import com.evrolor.pushuo.coupon.CouponWebViewActivity2;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private static final String URL = "http://backend.example/page";

    /**
     * Builds the arguments shared by the page-opening methods: the url to load and a fixed title.
     */
    private static HashMap<String, Object> page(String url) {
        HashMap<String, Object> arguments = new HashMap<>();
        arguments.put("url", url);
        arguments.put("title", "Page");
        return arguments;
    }

    /**
     * Makes the page believe it has started loading url by calling its own WebViewClient's
     * onPageStarted, with no favicon.
     */
    private static void pageStarts(WebViewActivity web, String url) {
        shadowOf(web.webView).getWebViewClient().onPageStarted(web.webView, url, null);
    }

    @Test
    public void openWebviewLoadsTheUrlAndReturnsWhatThePageSaves() {
        FlutterSide flutter = FlutterSide.start();
        Reply reply = flutter.call(WEBVIEW, "open_webview", page(URL));
        WebViewActivity web = flutter.openedPage(WebViewActivity.class);
        assertEquals(URL, shadowOf(web.webView).getLastLoadedUrl());

        // Only a page of the site that was opened may save.
        pageStarts(web, "http://other.example/page");
        // The page has started a URL on another host, so this save is ignored and the page stays
        // open.
        web.save_relation("u2", "r2");
        assertFalse(web.isFinishing());
        pageStarts(web, URL + "/done");
        web.save_relation("u1", "r1");
        flutter.returnFrom(web);

        Map<?, ?> result = (Map<?, ?>) reply.value;
        assertEquals("save_relation", result.get("method"));
        assertEquals("u1", result.get("user_id"));
        assertEquals("r1", result.get("relation_id"));
        // The result flag arrives as an Integer 1, not a Long.
        assertEquals(1, result.get("result"));

        // The second call reuses the same Flutter side and opens a fresh page, which answers a
        // special save with special_id instead of relation_id.
        reply = flutter.call(WEBVIEW, "open_webview", page(URL));
        web = flutter.openedPage(WebViewActivity.class);
        pageStarts(web, URL);
        web.save_special("u1", "s1");
        flutter.returnFrom(web);
        assertEquals("s1", ((Map<?, ?>) reply.value).get("special_id"));
    }

    @Test
    public void aPageLeftWithBackAnswersNull() {
        // These two arrays run in parallel: each method at index i must open the activity class at
        // the same index.
        String[] methods = {"open_webview", "coupon_webview", "open_auth_webview", "detect_coupon_webview"};
        Class<?>[] pages = {WebViewActivity.class, CouponWebViewActivity.class, AuthWebViewActivity.class, CouponWebViewActivity2.class};
        HashMap<String, Object> arguments = page(URL);
        // userId and type let the coupon pages open instead of answering at once. A coupon call
        // with a null userId gets an immediate failure and starts no page.
        arguments.put("userId", 7);
        arguments.put("type", "taobao");
        FlutterSide flutter = FlutterSide.start();
        for (int i = 0; i < methods.length; i++) {
            Reply reply = flutter.call(WEBVIEW, methods[i], arguments);
            // asSubclass checks at run time that each listed class is an Activity, so openedPage
            // gets a typed class.
            Activity left = flutter.openedPage(pages[i].asSubclass(Activity.class));
            left.onBackPressed();
            flutter.returnFrom(left);
            // The method name is the assertion message, so a failure names the page that never
            // answered.
            assertTrue(methods[i], reply.answered);
            assertNull(reply.value);
        }
    }

    @Test
    public void nonHttpLinksAreNotLoaded() {
        // This page is built straight from an Intent, with no Flutter call, because only its
        // WebViewClient is under test.
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", URL)).setup().get();
        WebView view = web.webView;

        // True means the client takes over the non-http link, so the web view does not load it.
        assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "weixin://dl/business"));
        assertFalse(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, URL));
    }

    @Test
    public void authWebviewReturnsEitherCallbackUrlAndLoadsOthersItself() {
        String[] callbacks = {"http://app.shop-site.example/api/tbk/specialAuthv1?code=1",
                "http://app.shop-site.example/api/tbk/relationAuthv1?code=2"};
        // Each callback URL runs on a fresh Flutter side so that one reply cannot satisfy the
        // other.
        for (String callback : callbacks) {
            FlutterSide flutter = FlutterSide.start();
            Reply reply = flutter.call(WEBVIEW, "open_auth_webview", page(URL));
            AuthWebViewActivity auth = flutter.openedPage(AuthWebViewActivity.class);
            WebView view = auth.webView;
            assertEquals(URL, shadowOf(view).getLastLoadedUrl());

            // This URL only contains the callback inside its query string. The page loads it
            // itself and stays open, so a callback is not recognised by substring alone.
            shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, URL + "/next?r=" + callback);
            assertEquals(URL + "/next?r=" + callback, shadowOf(view).getLastLoadedUrl());
            assertFalse(auth.isFinishing());

            // The exact callback URL is taken over, and its full text comes back as data with
            // result 1.
            assertTrue(shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, callback));
            flutter.returnFrom(auth);
            Map<?, ?> result = (Map<?, ?>) reply.value;
            assertEquals(callback, result.get("data"));
            assertEquals(1, result.get("result"));
        }
    }

    @Test
    public void openOtherAppLaunchesTheAppOrSaysItIsMissing() {
        FlutterSide flutter = FlutterSide.start();
        // With no matching package installed, the call shows the not-installed toast. The argument
        // here is an empty string, and null later, so it names no app.
        flutter.call(WEBVIEW, "open_other_app", "");
        assertEquals("检查到您手机没有安装此应用，请安装后使用该功能", ShadowToast.getTextOfLatestToast());

        ComponentName wechat = new ComponentName("com.tencent.mm", "com.tencent.mm.ui.LauncherUI");
        // Registering the activity with a MAIN/LAUNCHER filter lets the package manager resolve a
        // launch intent for com.tencent.mm, so the second call can start it.
        shadowOf(flutter.activity.getPackageManager()).addActivityIfNotPresent(wechat);
        IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(flutter.activity.getPackageManager()).addIntentFilterForActivity(wechat, launcher);
        flutter.call(WEBVIEW, "open_other_app", null);
        assertEquals("com.tencent.mm", shadowOf(flutter.activity).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void openBaichuanWebviewOpensTheUrl() {
        FlutterSide flutter = FlutterSide.start();
        flutter.call(WEBVIEW, "open_baichuan_webview", page(URL));

        // The call opens no page of its own. It starts an ACTION_VIEW intent with the URL as its
        // data.
        Intent opened = shadowOf(flutter.activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(URL, opened.getDataString());
    }

    @Test
    public void baichuanPageShowsItsTitleAndOpensTheUrl() {
        // Setting up the activity is enough for it to show its title and start the view intent;
        // nothing is clicked.
        BaichuanWebViewActivity page = Robolectric.buildActivity(BaichuanWebViewActivity.class,
                new Intent().putExtra("url", URL).putExtra("title", "淘宝")).setup().get();

        assertEquals("淘宝", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(URL, shadowOf(page).getNextStartedActivity().getDataString());
    }

    @Test
    public void navigationBarBackWalksHistoryThenClosesAndCloseCloses() {
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", URL)).setup().get();
        // Two history entries give the page exactly one step to go back.
        shadowOf(web.webView).pushEntryToHistory(URL);
        shadowOf(web.webView).pushEntryToHistory(URL + "/2");

        // The first back press calls goBack once and keeps the page open. After that step there is
        // no earlier entry, so the next press finishes the page.
        web.findViewById(R.id.tv_back).performClick();
        assertEquals(1, shadowOf(web.webView).getGoBackInvocations());
        assertFalse(web.isFinishing());
        web.findViewById(R.id.tv_back).performClick();
        assertTrue(web.isFinishing());

        WebViewActivity other = Robolectric.buildActivity(WebViewActivity.class, new Intent().putExtra("url", URL)).setup().get();
        shadowOf(other.webView).pushEntryToHistory(URL);
        shadowOf(other.webView).pushEntryToHistory(URL + "/2");
        // Close finishes the page even while history remains to go back through.
        other.findViewById(R.id.tv_close).performClick();
        assertTrue(other.isFinishing());
    }
}
