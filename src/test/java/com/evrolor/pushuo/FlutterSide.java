package com.evrolor.pushuo;

import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.evrolor.pushuo.umeng.MyApplication;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Starts MainActivity as Android does and plays the Dart side of its channels. */
public class FlutterSide {
    public static final String PUSH = "flutter.baizi.io/umeng_push";
    public static final String WEBVIEW = "com.evrolor.pushuo/webview";

    public final ActivityController<MainActivity> controller;
    public final MainActivity activity;
    public final DartExecutor dart;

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

    public List<String> methodsReceived(String channel) {
        List<String> methods = new ArrayList<>();
        for (MethodCall call : dart.sentToDart(channel)) {
            methods.add(call.method);
        }
        return methods;
    }
}
