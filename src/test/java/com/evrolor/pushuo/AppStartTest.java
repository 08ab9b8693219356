/*
 * Starts the main activity once and checks the wiring it sets up: the custom Application class,
 * portrait orientation, and that both app channels and both plugins answer their calls.
 */
package com.evrolor.pushuo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ActivityInfo;
import android.os.Build;

import com.evrolor.pushuo.umeng.MyApplication;

import java.util.Collections;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void appStartsWithBothChannelsAndBothPlugins() {
        FlutterSide flutter = FlutterSide.start();

        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApplication);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, flutter.activity.getRequestedOrientation());
        // isOpenNotification answers a Boolean even before configUmeng has been called.
        assertTrue(flutter.call(FlutterSide.PUSH, "isOpenNotification", null).value instanceof Boolean);
        // An unknown method gets notImplemented, which shows a handler is registered, because call
        // asserts that one exists.
        assertTrue(flutter.call(FlutterSide.WEBVIEW, "no_such_method", null).notImplemented);
        assertEquals("Android " + Build.VERSION.RELEASE,
                flutter.call("jingdong_plugin", "getPlatformVersion", null).value);
        // An empty list deletes nothing and still reports success true.
        Map<?, ?> deleted = (Map<?, ?>) flutter.call("ps_compose_image", "deleteImages", Collections.emptyList()).value;
        assertEquals(true, deleted.get("success"));
    }
}
