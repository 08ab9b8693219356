/*
 * Drives JingdongPlugin over the jingdong_plugin channel under Robolectric, with JD's Kepler SDK
 * replaced by its stub. The Dart caller is played by FlutterSide, or, in the last test, by a
 * FlutterEngine's DartExecutor. The first test expects 1 from initSdk and openUrl once the JD
 * package is installed, and checks the intent that was started. The second expects each refused
 * case to come back as its own error code. The third attaches the plugin through a
 * FlutterPluginBinding instead.
 */
package jingdong.flutter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.os.Build;

import com.evrolor.pushuo.FlutterSide;
import com.evrolor.pushuo.Reply;

import io.flutter.embedding.engine.FlutterEngine;
import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class JingdongPluginTest {
    /**
     * A JD product page, whose item.jd.com host passes the host check in the Kepler stub.
     */
    private static final String JD_PAGE = "https://item.jd.com/100012043978.html";
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a map from alternating keys and values; with an odd count, pairs[i + 1] throws
     * ArrayIndexOutOfBoundsException at the last key.
     */
    private static Map<String, String> arguments(String... pairs) {
        Map<String, String> map = new HashMap<>();
        for (int i = 0; i < pairs.length; i += 2) {
            map.put(pairs[i], pairs[i + 1]);
        }
        return map;
    }

    /**
     * Registers the JD package with Robolectric's package manager so the stub's getPackageInfo
     * lookup succeeds; until then, openUrl on a JD page fails.
     */
    private void installJd() {
        PackageInfo jd = new PackageInfo();
        jd.packageName = "com.jingdong.app.mall";
        shadowOf(app.getPackageManager()).installPackage(jd);
    }

    @Test
    public void initialisesTheSdkAndOpensJdPagesInTheJdApp() {
        FlutterSide flutter = FlutterSide.start();
        installJd();

        assertEquals(1, flutter.call("jingdong_plugin", "initSdk", arguments("appKey", "k", "keySecret", "s")).value);
        assertEquals(1, flutter.call("jingdong_plugin", "openUrl", arguments("url", JD_PAGE)).value);
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.jingdong.app.mall", opened.getPackage());
        assertEquals(JD_PAGE, opened.getDataString());
    }

    @Test
    public void eachFailureIsItsOwnError() {
        FlutterSide flutter = FlutterSide.start();
        // A missing appKey makes the Kepler stub call onFailure, which must come back as error
        // code "0".
        assertEquals("0", flutter.call("jingdong_plugin", "initSdk", arguments("keySecret", "s")).errorCode);

        // A non-JD host fails the stub's host check (status 4), which must come back as 423 with
        // the url in the message.
        Reply outside = flutter.call("jingdong_plugin", "openUrl", arguments("url", "http://backend.example/x"));
        assertEquals("423", outside.errorCode);
        assertTrue(outside.errorMessage.contains("http://backend.example/x"));
        // A JD url, with a network present but no JD app installed, fails the package check and
        // must give 422.
        assertEquals("422", flutter.call("jingdong_plugin", "openUrl", arguments("url", JD_PAGE)).errorCode);

        installJd();
        // With no active network, the stub's network check, which runs before the host and package
        // checks, fails and must give "1".
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertEquals("1", flutter.call("jingdong_plugin", "openUrl", arguments("url", JD_PAGE)).errorCode);
    }

    @Test
    public void theEngineCanAttachThePluginToo() {
        // Here the plugin registers through onAttachedToEngine rather than through FlutterSide.
        FlutterEngine engine = new FlutterEngine();
        new JingdongPlugin().onAttachedToEngine(new FlutterPlugin.FlutterPluginBinding(app, engine));

        Reply version = new Reply();
        engine.getDartExecutor().callFromDart("jingdong_plugin", new MethodCall("getPlatformVersion", null), version);
        // The expected text is "Android " followed by whatever Build.VERSION.RELEASE holds under
        // Robolectric.
        assertEquals("Android " + Build.VERSION.RELEASE, version.value);
        Reply unknown = new Reply();
        // A method name the plugin does not know must end in notImplemented, not in an error.
        engine.getDartExecutor().callFromDart("jingdong_plugin", new MethodCall("shareToJd", null), unknown);
        assertTrue(unknown.notImplemented);
    }
}
