// Stand-in for JD's Kepler SDK (no JD service here): initialisation needs a key and a secret; a
// page opens in the JD app, for JD's own hosts only, when there is a network and the app is there.
package com.kepler.jd.login;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;

import com.kepler.jd.Listener.AsyncInitListener;
import com.kepler.jd.Listener.OpenAppAction;
import com.kepler.jd.sdk.bean.KeplerAttachParameter;

public class KeplerApiManager {
    private static final String JD_PACKAGE = "com.jingdong.app.mall";
    private static final KeplerApiManager webViewService = new KeplerApiManager();

    /**
     * The listener runs synchronously, before this method returns, after an emptiness check only;
     * Kepler's asyncInitSdk answers later, once its initialisation completes.
     */
    public static void asyncInitSdk(Application application, String appKey, String keySecret,
                                    AsyncInitListener listener) {
        if (appKey == null || appKey.isEmpty() || keySecret == null || keySecret.isEmpty()) {
            listener.onFailure();
        } else {
            listener.onSuccess();
        }
    }

    public static KeplerApiManager getWebViewService() {
        return webViewService;
    }

    public void openAppWebViewPage(Context context, String url, KeplerAttachParameter parameter,
                                   OpenAppAction action) {
        ConnectivityManager connectivity =
                (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        if (network == null || !network.isConnected()) {
            action.onStatus(-1100, g.c.a.a.a.b().a("kepler_check_net"));
            return;
        }
        Uri uri = Uri.parse(url == null ? "" : url);
        String host = uri.getHost();
        if (host == null || !(host.equals("jd.com") || host.endsWith(".jd.com"))) {
            action.onStatus(4, url);
            return;
        }
        try {
            context.getPackageManager().getPackageInfo(JD_PACKAGE, 0);
        } catch (PackageManager.NameNotFoundException e) {
            action.onStatus(3, JD_PACKAGE);
            return;
        }
        context.startActivity(new Intent(Intent.ACTION_VIEW, uri).setPackage(JD_PACKAGE)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        action.onStatus(0, url);
    }
}
