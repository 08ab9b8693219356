/*
 * Starts Umeng push and the four vendor push channels when the process starts, then relays push
 * events to Flutter through the static channel that setMethodChannel stores. Registration results,
 * notification clicks and received messages each become a named invokeMethod call, posted through
 * a Handler built on the main thread, since the application object is created there. Events that
 * arrive while the channel is null are dropped, except the device token, which is retried every 3
 * s until the channel exists, and a registration failure, which waits 3 s once. Raw payloads
 * become maps and lists through toChannelValue before they cross the channel.
 */
package com.evrolor.pushuo.umeng;

import android.app.Notification;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.message.IUmengRegisterCallback;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.UmengNotificationClickHandler;
import com.umeng.message.entity.UMessage;

import androidx.multidex.MultiDex;

import io.flutter.app.FlutterApplication;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.android.agoo.huawei.HuaWeiRegister;
import org.android.agoo.mezu.MeizuRegister;
import org.android.agoo.oppo.OppoRegister;
import org.android.agoo.xiaomi.MiPushRegistar;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends FlutterApplication {
    /**
     * Static so the callbacks set in onCreate and the token retry see what setMethodChannel
     * stores; it is null until then, and every forwarding path checks it first.
     */
    public static MethodChannel channel;
    private static final String TAG = MyApplication.class.getName();
    /**
     * Built while the application object is constructed on the main thread, so posted calls run
     * there, where MethodChannel calls must be made.
     */
    Handler handler=new Handler();
    /**
     * Polls for the channel: while it is null, it sleeps 3 s on the calling thread and calls
     * itself again, one stack frame per try with no limit; an interrupt ends the retries and the
     * token is not sent.
     */
    private void notifyDeviceToken(String deviceToken) {
        if (channel == null) {
            try {
                Thread.sleep(3000);
                notifyDeviceToken(deviceToken);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }else {
            handler.post(()->{
                channel.invokeMethod("deviceSuccess",deviceToken);
                Log.v("deviceSuccess","通道注册成功");
            });
        }
    }

    /**
     * A raw message value as the channel's codec can send it: JSON objects become maps, arrays
     * lists and JSON null null, at every depth; other values stay as they are.
     */
    private static Object toChannelValue(Object value) throws JSONException {
        // Example: {"a":[1,{"b":null}]} becomes a map with a -> list [1, map {b -> null}]; a
        // string or number comes back unchanged.
        if (value instanceof JSONObject) {
            Map<String, Object> map = new HashMap<String, Object>();
            Iterator<String> iterator = ((JSONObject) value).keys();
            while (iterator.hasNext()) {
                String key = iterator.next();
                map.put(key, toChannelValue(((JSONObject) value).get(key)));
            }
            return map;
        }
        if (value instanceof JSONArray) {
            List<Object> list = new ArrayList<Object>();
            for (int i = 0; i < ((JSONArray) value).length(); i++) {
                list.add(toChannelValue(((JSONArray) value).get(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }

    //保存与Flutter通信的通道
    public void setMethodChannel(MethodChannel methodChannel, MethodCall call, MethodChannel.Result result) {
        // Kept for all later events; replying 1 completes the method call that handed the channel
        // over.
        channel=methodChannel;
        result.success(1);
    }
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installs the secondary dex files before onCreate runs, so classes outside the main dex
        // can load.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        //初始化
        UMConfigure.init(this,
                "YOUR_UMENG_APPKEY",
                "Umeng",
                UMConfigure.DEVICE_TYPE_PHONE,
                "YOUR_UMENG_MESSAGE_SECRET");
        HuaWeiRegister.register(this);

        PushAgent mPushAgent = PushAgent.getInstance(this);

        //小米推送注册
        MiPushRegistar.register(this, "YOUR_MI_APP_ID", "YOUR_MI_APP_KEY");
        //OPPO推送注册
        OppoRegister.register(this, "YOUR_OPPO_APP_KEY", "YOUR_OPPO_APP_SECRET");
        //魅族推送注册
        MeizuRegister.register(this, "YOUR_MEIZU_APP_ID", "YOUR_MEIZU_APP_KEY");

        // The token or the failure arrives later through this callback and goes to Flutter as
        // "deviceSuccess" or "deviceFailed".
        mPushAgent.register(new IUmengRegisterCallback() {

            @Override
            public void onSuccess(String deviceToken) {
                //注册成功会返回device token
                Log.i(TAG, "注册成功：deviceToken：-------->  " + deviceToken);
                // Can block this callback's thread in 3 s steps until the channel exists.
                notifyDeviceToken(deviceToken);
            }

            @Override
            public void onFailure(String s, String s1) {
                Log.e(TAG, "注册失败：-------->  " + "s:" + s + ",s1:" + s1);
                // Flutter that has not set the channel yet gets 3 s more; once it is set, the
                // failure is posted to it like the token.
                try {
                    if (channel == null) {
                        Thread.sleep(3000);
                    }
                    if (channel != null) {
                        // For s = "-1" and s1 = "msg" the text reads "s:-1,s1msg", with no colon
                        // after s1.
                        handler.post(() -> channel.invokeMethod("deviceFailed", "s:" + s + ",s1" + s1));
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        });

        // launchApp, openActivity and openUrl call super first, so the SDK's default action runs
        // before Flutter is told; dealWithCustomAction does not call super.
        mPushAgent.setNotificationClickHandler(new UmengNotificationClickHandler() {
            @Override
            public void launchApp(Context context, UMessage msg) {
                super.launchApp(context, msg);
                if (channel == null) {
                    return;
                }
                // Only the message's extra field is sent here, not the raw payload as in the other
                // click events; without it nothing is forwarded.
                if (msg.extra == null) {
                    Log.e(TAG, "launchApp：推送参数 -------->  " + "null");
                    return;
                }
                handler.post(()->channel.invokeMethod("tapNotification",msg.extra));
            }

            @Override
            public void openActivity(Context context, UMessage msg) {
                super.openActivity(context, msg);
                try {
                    if (channel == null) {
                        return;
                    }
                    //将原始推送参数转发给Flutter
                    Map<String, Object> parmar = new HashMap<String, Object>();
                    // Copies every top-level key of the raw JSON into a map for the channel, nested
                    // objects and arrays as maps and lists; one JSONException drops the whole event.
                    Iterator<String> iterator = msg.getRaw().keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        parmar.put(key, toChannelValue(msg.getRaw().get(key)));
                    }
                    // The map is complete before posting, so the lambda only reads it on the main
                    // thread.
                    handler.post(()->channel.invokeMethod("openActivity",parmar));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            @Override
            public void openUrl(Context context, UMessage msg) {
                super.openUrl(context, msg);
                try {
                    if (channel == null) {
                        return;
                    }
                    // Same top-level copy as in openActivity; a JSONException here likewise drops
                    // the event.
                    Map<String, Object> parmar = new HashMap<String, Object>();
                    Iterator<String> iterator = msg.getRaw().keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        parmar.put(key, toChannelValue(msg.getRaw().get(key)));
                    }
                    handler.post(()->channel.invokeMethod("openUrl",parmar));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void dealWithCustomAction(Context context, UMessage msg) {
                try {
                    if (channel == null) {
                        return;
                    }
                    // Same copy again, forwarded as "dealWithCustomAction".
                    Map<String, Object> parmar = new HashMap<String, Object>();
                    Iterator<String> iterator = msg.getRaw().keys();
                    while (iterator.hasNext()) {
                        String key = iterator.next();
                        parmar.put(key, toChannelValue(msg.getRaw().get(key)));
                    }
                    handler.post(()->channel.invokeMethod("dealWithCustomAction", parmar));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        mPushAgent.setMessageHandler(new UmengMessageHandler() {
            //收到消息时将标题、提示和内容转发给Flutter，通知仍按默认样式显示
            @Override
            public Notification getNotification(Context context, UMessage msg) {
                Map<String, Object> parmar = new HashMap<String, Object>();
                String title=msg.title;
                String ticker=msg.ticker;
                String text=msg.text;
               // Missing fields become empty strings, so Flutter always gets three string values.
               if(ticker==null){
                   ticker="";
               }
               if(text==null){
                   text="";
               }
                if(title==null){
                    title="";
                }
                // Without a channel the message is not forwarded, but super still builds the
                // notification.
                if(channel==null){
                    return super.getNotification(context, msg);
                }
                parmar.put("title", title);
                parmar.put("ticker", ticker);
                parmar.put("text", text);
                handler.post(()->channel.invokeMethod("receiveMessage",parmar));
                // Forwarding leaves the notification as it is; the default one from super is
                // returned in both branches.
                return super.getNotification(context, msg);
            }
        });

    }

}
