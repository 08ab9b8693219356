// Stand-in for Umeng's PushAgent (no push server here): one per app. Registration needs a network,
// issues a device token once per install, kept in the app's preferences, and answers on a worker
// thread as the SDK does; the tags live in the same preferences. Pushed messages reach the app
// through the handlers kept here, as the push channel hands them on.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.umeng.commonsdk.UMConfigure;

import java.util.UUID;

public class PushAgent {
    private static PushAgent instance;

    private final Context context;
    private final TagManager tagManager;
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        this.context = context;
        this.tagManager = new TagManager(preferences());
    }

    public static synchronized PushAgent getInstance(Context context) {
        Context application = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        if (instance == null || instance.context != application) {
            instance = new PushAgent(application);
        }
        return instance;
    }

    private SharedPreferences preferences() {
        return context.getSharedPreferences("umeng_push", Context.MODE_PRIVATE);
    }

    public void register(final IUmengRegisterCallback callback) {
        new Thread(() -> {
            String appKey = UMConfigure.getAppKey();
            String secret = UMConfigure.getPushSecret();
            if (appKey == null || appKey.isEmpty() || secret == null || secret.isEmpty()) {
                callback.onFailure("-1", "UMConfigure has no app key or message secret");
                return;
            }
            NetworkInfo network = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
            if (network == null || !network.isConnected()) {
                callback.onFailure("-2", "no network");
                return;
            }
            String deviceToken;
            synchronized (PushAgent.class) {
                deviceToken = preferences().getString("device_token", null);
                if (deviceToken == null) {
                    deviceToken = UUID.randomUUID().toString().replace("-", "");
                    preferences().edit().putString("device_token", deviceToken).commit();
                }
            }
            callback.onSuccess(deviceToken);
        }, "umeng-register").start();
    }

    public TagManager getTagManager() {
        return tagManager;
    }

    public void onAppStart() {
    }

    public void setMessageHandler(UmengMessageHandler messageHandler) {
        this.messageHandler = messageHandler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler notificationClickHandler) {
        this.notificationClickHandler = notificationClickHandler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }
}
