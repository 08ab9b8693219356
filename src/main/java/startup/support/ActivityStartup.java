package startup.support;

import android.app.Activity;

import com.umeng.message.PushAgent;

/**
 * The push SDK's rule: every activity reports its start.
 */
public final class ActivityStartup {

    public static void attach(Activity activity) {
        PushAgent.getInstance(activity).onAppStart();
    }
}
