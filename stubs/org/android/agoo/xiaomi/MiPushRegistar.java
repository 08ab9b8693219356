// Stand-in for Umeng's Xiaomi push channel: these machines have no Xiaomi push service.
package org.android.agoo.xiaomi;

import android.content.Context;

public class MiPushRegistar {
    public static void register(Context context, String appId, String appKey) {
    }
}
