/*
 * Runs the nested Launch test from main through JUnitCore. Launch builds MainActivity through
 * Robolectric's lifecycle and takes the DartExecutor behind its FlutterView. It sends one call per
 * channel and prints each answer. It then waits until Java has sent at least two calls back on the
 * umeng push channel, and prints them.
 */
package com.evrolor.pushuo;

import com.evrolor.pushuo.umeng.MyApplication;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * Starts the app under Robolectric, its Android host on these machines: MyApplication, then
 * MainActivity, created as Android creates them. Flutter's side is played through the Flutter
 * stand-in: one call on each channel shows that it answers, and configUmeng shows the push
 * registration reaching Flutter.
 */
public class StartApp {

    public static void main(String[] args) {
        // The process exits with 0 only when every test passed, and with 1 otherwise.
        System.exit(JUnitCore.runClasses(Launch.class).wasSuccessful() ? 0 : 1);
    }

    @RunWith(RobolectricTestRunner.class)
    public static class Launch {

        @Test
        public void start() throws InterruptedException {
            // setup() drives the activity through create, start, postCreate, resume and visible,
            // so handlers set up during creation exist before the calls below.
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            System.out.println("\nStarted " + RuntimeEnvironment.getApplication().getClass().getName()
                    + " and " + activity.getClass().getName());
            DartExecutor dart = activity.getFlutterView().getDartExecutor();
            Map<String, String> noUser = new HashMap<>();
            // The coupon_webview call carries only this url in its argument map.
            noUser.put("url", "http://backend.example/");
            // When no handler is set for a channel, callFromDart returns false, ask ignores it and
            // nothing is printed for that call.
            ask(dart, "flutter.baizi.io/umeng_push", "isOpenNotification", null);
            ask(dart, "com.evrolor.pushuo/webview", "coupon_webview", noUser);
            ask(dart, "jingdong_plugin", "getPlatformVersion", null);
            ask(dart, "ps_compose_image", "deleteImages", Collections.emptyList());
            ask(dart, "flutter.baizi.io/umeng_push", "configUmeng", null);
            // The device token reaches Flutter once the channel exists (the app checks every 3 s).
            for (int i = 0; i < 100 && dart.sentToDart("flutter.baizi.io/umeng_push").size() < 2; i++) {
                // At most 100 rounds of 100 ms, about 10 s in all. After each sleep, the main
                // looper's queued tasks are run so that work posted to it can reach the executor.
                Thread.sleep(100);
                ShadowLooper.idleMainLooper();
            }
            for (MethodCall call : dart.sentToDart("flutter.baizi.io/umeng_push")) {
                System.out.println("Flutter received " + call.method + " " + call.arguments);
            }
            System.out.println("Push channel kept by the application: " + (MyApplication.channel != null) + "\n");
        }

        /**
         * Calls the channel as Dart would and prints the success value, the error code and
         * message, or "not implemented"; error details are not printed.
         */
        private static void ask(DartExecutor dart, String channel, String method, Object arguments) {
            dart.callFromDart(channel, new MethodCall(method, arguments), new MethodChannel.Result() {
                @Override
                public void success(Object result) {
                    System.out.println(channel + " " + method + " -> " + result);
                }

                @Override
                public void error(String code, String message, Object details) {
                    System.out.println(channel + " " + method + " -> error " + code + " " + message);
                }

                @Override
                public void notImplemented() {
                    System.out.println(channel + " " + method + " -> not implemented");
                }
            });
        }
    }
}
