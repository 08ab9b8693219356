// Stand-in for Umeng's Huawei push channel: these machines have no Huawei push service.
package org.android.agoo.huawei;

import android.content.Context;

public class HuaWeiRegister {
    public static void register(Context context) {
    }
}
