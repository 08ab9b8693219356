package com.evrolor.pushuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.evrolor.pushuo.umeng.MyApplication;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

/** Starts MainActivity as Android does and plays the Dart side of its channels. */
public class FlutterSide {
    public static final String PUSH = "flutter.baizi.io/umeng_push";
    public static final String WEBVIEW = "com.evrolor.pushuo/webview";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;
    private ShadowActivity.IntentForResult page;

    private FlutterSide(ActivityController<MainActivity> controller) {
        this.controller = controller;
        this.activity = controller.get();
        this.dart = activity.getFlutterView().getDartExecutor();
    }

    public static FlutterSide start(Intent intent) {
        // The channel is static: a test starts from an app whose Flutter side has not configured yet.
        MyApplication.channel = null;
        return new FlutterSide(Robolectric.buildActivity(MainActivity.class, intent).setup());
    }

    public static FlutterSide start() {
        return start(new Intent());
    }

    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        assertTrue("no handler on " + channel, dart.callFromDart(channel, new MethodCall(method, arguments), reply));
        return reply;
    }

    /** The arguments of each call of the method that reached Flutter on the channel, oldest first. */
    public List<Object> received(String channel, String method) {
        List<Object> arguments = new ArrayList<>();
        for (MethodCall call : dart.sentToDart(channel)) {
            if (call.method.equals(method)) {
                arguments.add(call.arguments);
            }
        }
        return arguments;
    }

    /** The page MainActivity started for a result, created as Android creates it. */
    public <T extends Activity> T openedPage(Class<T> type) {
        page = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(type.getName(), page.intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, page.intent).setup().get();
    }

    /** Hands the finished page's result back to MainActivity, as Android does. */
    public void returnFrom(Activity finished) {
        assertTrue(finished.isFinishing());
        shadowOf(activity).receiveResult(page.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
    }

    /** Runs the main looper until the condition holds, while other threads work (10 s at most). */
    public static void idleUntil(BooleanSupplier condition) {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            try {
                Thread.sleep(50);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
        ShadowLooper.idleMainLooper();
        assertTrue("timed out", condition.getAsBoolean());
    }
}
