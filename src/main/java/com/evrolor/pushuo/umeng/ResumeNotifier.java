/*
 * Sends "onResume" with no arguments over the channel given at construction, after a 250 ms pause
 * that blocks the calling thread; a null channel sends nothing.
 */
package com.evrolor.pushuo.umeng;

import android.content.Context;

import io.flutter.plugin.common.MethodChannel;

public class ResumeNotifier {
    private MethodChannel channel;
    public ResumeNotifier(Context context, MethodChannel channel) {
        this.channel=channel;
    }

    public void notifyResume() {
        if(channel!=null) {
            try {
                Thread.sleep(250);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            channel.invokeMethod("onResume", null);
        }
    }
}
