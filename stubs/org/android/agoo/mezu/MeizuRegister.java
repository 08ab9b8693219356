// Stand-in for Umeng's Meizu push channel: these machines have no Meizu push service.
package org.android.agoo.mezu;

import android.content.Context;

public class MeizuRegister {
    public static void register(Context context, String appId, String appKey) {
    }
}
