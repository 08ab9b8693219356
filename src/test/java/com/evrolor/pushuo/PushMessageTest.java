/*
 * Feeds raw push messages to the push SDK's click and message handlers and checks what reaches
 * Flutter over the push channel and which screen starts. The after_open value decides the Flutter
 * method and the started activity for go_app, go_activity, go_url and go_custom. Other tests cover
 * a vendor click activity that forwards its body to MainActivity, and a receiver that must be
 * declared for one vendor's message action.
 */
package com.evrolor.pushuo;

import static com.evrolor.pushuo.FlutterSide.PUSH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.evrolor.pushuo.umeng.MipushActivity;
import com.evrolor.pushuo.umeng.MyApplication;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetChannel() {
        // The channel is static, so it is cleared after each test.
        MyApplication.channel = null;
    }

    /** Flutter has configured the push channel; the calls it got so far are forgotten. */
    private FlutterSide configured() {
        FlutterSide flutter = FlutterSide.start();
        // configUmeng sets the static channel that the handlers send through.
        flutter.call(PUSH, "configUmeng", null);
        return flutter;
    }

    /** The arguments of the latest call of the method that reached Flutter (other apps' device tokens may arrive too). */
    private static Object last(FlutterSide flutter, String method) {
        // Posted work runs first, so calls queued on the main looper have reached Flutter.
        ShadowLooper.idleMainLooper();
        List<Object> received = flutter.received(PUSH, method);
        // If the method never arrived, get throws and the test fails.
        return received.get(received.size() - 1);
    }

    private void tap(String json) throws JSONException {
        // The click handler the SDK uses for a notification tap is called directly, with a message
        // built from the raw JSON.
        PushAgent.getInstance(app).getNotificationClickHandler().handleMessage(app, new UMessage(new JSONObject(json)));
    }

    @Test
    public void aTappedNotificationReachesFlutterByItsAfterOpen() throws JSONException {
        FlutterSide flutter = configured();

        tap("{\"after_open\":\"go_app\",\"extra\":{\"id\":\"7\"}}");
        // go_app sends only the extra object as tapNotification and opens MainActivity.
        assertEquals(Collections.singletonMap("id", "7"), last(flutter, "tapNotification"));
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Nested objects and arrays of the raw message reach Flutter as maps and lists.
        tap("{\"after_open\":\"go_activity\",\"activity\":\"com.evrolor.pushuo.WebViewActivity\",\"extra\":{\"id\":\"7\"}}");
        // go_activity sends the whole message, including the activity name and extra, as
        // openActivity and starts that activity.
        assertEquals("com.evrolor.pushuo.WebViewActivity", ((Map<?, ?>) last(flutter, "openActivity")).get("activity"));
        assertEquals(Collections.singletonMap("id", "7"), ((Map<?, ?>) last(flutter, "openActivity")).get("extra"));
        assertEquals(WebViewActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        tap("{\"after_open\":\"go_url\",\"url\":\"http://backend.example/a\",\"body\":{\"title\":\"T\"}}");
        // go_url sends the url and body as openUrl and opens a view of that url.
        assertEquals("http://backend.example/a", ((Map<?, ?>) last(flutter, "openUrl")).get("url"));
        assertEquals(Collections.singletonMap("title", "T"), ((Map<?, ?>) last(flutter, "openUrl")).get("body"));
        assertEquals("http://backend.example/a", shadowOf(app).getNextStartedActivity().getDataString());

        tap("{\"after_open\":\"go_custom\",\"custom\":\"coupon\",\"extra\":{\"ids\":[1,2]}}");
        assertEquals("coupon", ((Map<?, ?>) last(flutter, "dealWithCustomAction")).get("custom"));
        // JSON numbers arrive as Integers, so the array compares equal to a list of 1 and 2.
        assertEquals(Collections.singletonMap("ids", Arrays.asList(1, 2)), ((Map<?, ?>) last(flutter, "dealWithCustomAction")).get("extra"));
    }

    @Test
    public void aTappedNotificationWithoutExtraLaunchesTheAppOnly() throws JSONException {
        FlutterSide flutter = configured();

        tap("{\"after_open\":\"go_app\"}");

        ShadowLooper.idleMainLooper();
        // A message with no extra sends no tapNotification; only the launch happens.
        assertTrue(flutter.received(PUSH, "tapNotification").isEmpty());
        assertEquals(MainActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aReceivedMessageReachesFlutterAndIsStillShown() throws JSONException {
        FlutterSide flutter = configured();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        PushAgent.getInstance(app).getMessageHandler().handleMessage(app,
                new UMessage(new JSONObject("{\"title\":\"T\",\"ticker\":\"K\",\"text\":\"X\"}")));
        Map<String, Object> expected = new HashMap<>();
        expected.put("title", "T");
        expected.put("ticker", "K");
        expected.put("text", "X");
        assertEquals(expected, last(flutter, "receiveMessage"));
        // Forwarding to Flutter does not suppress the system notification: one is posted per
        // message.
        assertEquals(1, shadowOf(manager).getAllNotifications().size());

        // Missing title, ticker and text reach Flutter as empty strings.
        PushAgent.getInstance(app).getMessageHandler().handleMessage(app, new UMessage(new JSONObject("{}")));
        expected.put("title", "");
        expected.put("ticker", "");
        expected.put("text", "");
        assertEquals(expected, last(flutter, "receiveMessage"));
        // The empty message still posts a notification, making two in all.
        assertEquals(2, shadowOf(manager).getAllNotifications().size());
    }

    @Test
    public void aVendorNotificationClickOpensMainActivityWithThePush() {
        String body = "{\"extra\":{\"id\":\"9\"}}";
        // The vendor activity receives the message in a body extra.
        MipushActivity activity = Robolectric.buildActivity(MipushActivity.class,
                new Intent().putExtra("body", body)).setup().get();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // The body passes through unchanged as pushMsg, the extra that MainActivity reads at
        // launch.
        assertEquals(body, started.getStringExtra("pushMsg"));
        // The activity finishes itself after forwarding.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theMeizuReceiverIsDeclaredAndReceives() {
        Intent message = new Intent("com.meizu.flyme.push.intent.MESSAGE");
        // The manifest must declare a receiver for this vendor action.
        assertTrue(shadowOf(app).hasReceiverForIntent(message));

        app.sendBroadcast(message);
        // Delivering the broadcast and running the looper must not throw.
        ShadowLooper.idleMainLooper();
    }
}
