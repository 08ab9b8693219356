// Stand-in for Umeng's UMConfigure (no Umeng server here): keeps the app key and message secret
// that push registration needs.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {
    public static final int DEVICE_TYPE_PHONE = 1;

    private static String appKey;
    private static String pushSecret;

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
        UMConfigure.appKey = appKey;
        UMConfigure.pushSecret = pushSecret;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getPushSecret() {
        return pushSecret;
    }
}
