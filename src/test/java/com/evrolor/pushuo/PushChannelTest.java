/*
 * Exercises the push method channel from end to end. It covers the system notification setting,
 * the app details screen, and tag changes seen through the preferences the push SDK writes. It
 * also checks how pushes, device tokens and failures that arrive before or after configUmeng are
 * held back and then delivered once Flutter has configured the channel.
 */
package com.evrolor.pushuo;

import static com.evrolor.pushuo.FlutterSide.PUSH;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;

import com.evrolor.pushuo.umeng.MyApplication;
import com.umeng.message.PushAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PushChannelTest {

    @After
    public void forgetChannel() {
        // The channel is a static field that outlives each test's activity, so it is cleared to
        // keep one test's configuration from reaching the next.
        MyApplication.channel = null;
    }

    /**
     * The push SDK stores its tags and device token in this preferences file, so the tests read it
     * directly.
     */
    private static SharedPreferences pushPreferences() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    private static Set<String> storedTags() {
        // A missing set reads as empty rather than null.
        return pushPreferences().getStringSet("tags", Collections.<String>emptySet());
    }

    @Test
    public void isOpenNotificationFollowsTheSystemSetting() {
        FlutterSide flutter = FlutterSide.start();
        NotificationManager manager = (NotificationManager) flutter.activity.getSystemService(Context.NOTIFICATION_SERVICE);

        shadowOf(manager).setNotificationsEnabled(false);
        assertEquals(false, flutter.call(PUSH, "isOpenNotification", null).value);
        shadowOf(manager).setNotificationsEnabled(true);
        assertEquals(true, flutter.call(PUSH, "isOpenNotification", null).value);
    }

    @Test
    public void openNotificationPermissionStartsTheAppDetailsScreen() {
        FlutterSide flutter = FlutterSide.start();

        flutter.call(PUSH, "openNotificationPermission", null);

        Intent started = shadowOf(flutter.activity).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", started.getAction());
        assertEquals("package:com.evrolor.pushuo", started.getDataString());
    }

    @Test
    public void resetUserPushTagsChangesOnlyTheDifference() {
        FlutterSide flutter = FlutterSide.start();
        // Seeds the stored tags a and b; the callback does nothing.
        PushAgent.getInstance(flutter.activity).getTagManager().addTags((ok, tags) -> { }, "a", "b");
        List<Set<String>> writes = new ArrayList<>();
        // Each preference write takes a snapshot of the whole tag set, which records every state
        // the reset passes through.
        SharedPreferences.OnSharedPreferenceChangeListener listener =
                (preferences, key) -> writes.add(new HashSet<>(storedTags()));
        pushPreferences().registerOnSharedPreferenceChangeListener(listener);

        Reply reply = flutter.call(PUSH, "resetUserPushTags", Arrays.asList("b", "c"));

        // A successful reset answers the integer 1.
        assertEquals(1, reply.value);
        // a deleted alone, then c added alone: b is never taken away.
        assertEquals(Arrays.asList(new HashSet<>(Arrays.asList("b")), new HashSet<>(Arrays.asList("b", "c"))), writes);
    }

    @Test
    public void removeAllTagsDeletesEveryStoredTag() {
        FlutterSide flutter = FlutterSide.start();
        PushAgent.getInstance(flutter.activity).getTagManager().addTags((ok, tags) -> { }, "a", "b");

        // Success is again the integer 1, and the stored set must end up empty.
        assertEquals(1, flutter.call(PUSH, "removeAllTags", null).value);
        assertTrue(storedTags().isEmpty());
    }

    @Test
    public void configUmengKeepsTheChannelAnswersAndSendsTheWaitingPushOnce() {
        // The push arrives as the pushMsg extra at launch, before Flutter has configured the
        // channel, so nothing has been sent yet.
        FlutterSide flutter = FlutterSide.start(new Intent().putExtra("pushMsg", "{\"extra\":{\"id\":\"7\"}}"));
        assertTrue(flutter.received(PUSH, "tapNotification").isEmpty());

        Reply reply = flutter.call(PUSH, "configUmeng", null);
        // A second configUmeng must not send the waiting push again.
        flutter.call(PUSH, "configUmeng", null);
        // The main looper is advanced three seconds so that delayed posts run.
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        assertTrue(reply.answered);
        assertTrue(MyApplication.channel != null);
        // Exactly one tapNotification arrives, carrying the payload's extra object, despite two
        // configUmeng calls.
        assertEquals(Collections.singletonList(Collections.singletonMap("id", "7")), flutter.received(PUSH, "tapNotification"));
    }

    @Test
    public void aNewerPushOnReEntryReplacesTheWaitingOne() {
        FlutterSide flutter = FlutterSide.start(new Intent().putExtra("pushMsg", "{\"extra\":{\"id\":\"7\"}}"));
        // newIntent models a second push reaching the running activity before configuration.
        flutter.controller.newIntent(new Intent().putExtra("pushMsg", "{\"extra\":{\"id\":\"8\"}}"));

        flutter.call(PUSH, "configUmeng", null);
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

        // Only id 8 is delivered: the newer push replaced id 7 instead of being queued behind it.
        assertEquals(Collections.singletonList(Collections.singletonMap("id", "8")), flutter.received(PUSH, "tapNotification"));
    }

    @Test
    public void resumeIsSentToFlutter() {
        FlutterSide flutter = FlutterSide.start();
        int before = flutter.received(PUSH, "onResume").size();

        // A pause followed by a resume sends one more onResume to Flutter.
        flutter.controller.pause().resume();

        assertEquals(before + 1, flutter.received(PUSH, "onResume").size());
    }

    @Test
    public void aTokenIssuedBeforeTheChannelReachesFlutterOnceItExists() throws InterruptedException {
        FlutterSide flutter = FlutterSide.start();
        // Registration runs on another thread, so this waits up to 5 seconds (50 tries of 100 ms)
        // for the token to be stored.
        for (int i = 0; i < 50 && !pushPreferences().contains("device_token"); i++) {
            Thread.sleep(100);
        }
        String token = pushPreferences().getString("device_token", null);
        ShadowLooper.idleMainLooper();
        // While the channel is not configured, the token is held back.
        assertTrue(flutter.received(PUSH, "deviceSuccess").isEmpty());

        flutter.call(PUSH, "configUmeng", null);
        // This waits up to 10 seconds for the held token to be sent after configUmeng.
        for (int i = 0; i < 100 && !flutter.received(PUSH, "deviceSuccess").contains(token); i++) {
            Thread.sleep(100);
            ShadowLooper.idleMainLooper();
        }
        List<Object> tokens = flutter.received(PUSH, "deviceSuccess");
        // Other tokens may also arrive, so the check uses contains rather than equality.
        assertTrue(token + " not in " + tokens, token != null && tokens.contains(token));
    }

    @Test
    public void aFailedRegistrationReachesFlutterThatHasTheChannel() {
        FlutterSide flutter = FlutterSide.start();
        flutter.call(PUSH, "configUmeng", null);
        MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
        // With no active network, the next registration fails.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);

        // The app starts again with no network, so its registration fails.
        app.onCreate();

        // The failure must reach the channel that was already configured, within the 10-second
        // limit of idleUntil.
        FlutterSide.idleUntil(() -> !flutter.received(PUSH, "deviceFailed").isEmpty());
    }

    @Test
    public void anUnknownMethodIsNotImplemented() {
        // An unknown method answers notImplemented rather than an error.
        assertTrue(FlutterSide.start().call(PUSH, "no_such_method", null).notImplemented);
    }
}
