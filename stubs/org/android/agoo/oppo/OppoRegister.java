// Stand-in for Umeng's OPPO push channel: these machines have no OPPO push service.
package org.android.agoo.oppo;

import android.content.Context;

public class OppoRegister {
    public static void register(Context context, String appKey, String appSecret) {
    }
}
