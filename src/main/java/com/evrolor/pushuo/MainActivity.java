/*
 * Serves as the Flutter host activity and answers two method channels. The push channel handles
 * notification settings, push tags and push configuration. The webview channel opens native
 * WebView screens or other apps and reports the outcome to Dart. Each webview-channel call stores
 * its reply handle in resultCallback, and onActivityResult answers it by request code once the
 * opened screen finishes. A push payload from the launch Intent or a later Intent waits in
 * pendingPushMsg until the application's static channel exists, and is then sent as a
 * "tapNotification" call. The screen is locked to portrait before the Flutter view is created.
 */
package com.evrolor.pushuo;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.webkit.WebChromeClient;
import android.widget.Toast;

import androidx.core.app.NotificationManagerCompat;

import com.alibaba.baichuan.android.trade.AlibcTrade;
import com.alibaba.baichuan.android.trade.callback.AlibcTradeCallback;
import com.alibaba.baichuan.trade.biz.context.AlibcTradeResult;
import com.evrolor.pushuo.coupon.CouponWebViewActivity;
import com.evrolor.pushuo.coupon.CouponWebViewActivity2;
import com.evrolor.pushuo.umeng.MyApplication;
import com.evrolor.pushuo.umeng.ResumeNotifier;
import com.umeng.message.PushAgent;

import startup.support.ActivityStartup;

import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugins.GeneratedPluginRegistrant;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends io.flutter.app.FlutterActivity {

  //跳转普通网页
  private final int WEB_VIEW_REQ_CODE = 101;
  //跳转优惠券
  private final int COUPON_WEB_VIEW_REQ_CODE = 102;
  //跳转到用户授权页面
  private final int AUTH_WEB_VIEW_REQ_CODE = 103;
  //跳转到领券页面
  private final int COUPON_WEB_VIEW2_REQ_CODE = 104;
  /**
   * Set at the start of every webview-channel call and read by onActivityResult. Only the most
   * recent call's reply handle is held.
   */
  private MethodChannel.Result resultCallback;

  /**
   * Created in onCreate; onResume checks it for null before use.
   */
  private ResumeNotifier resumeNotifier;

  /**
   * Null or empty means there is nothing to deliver. onCreate and onNewIntent overwrite it with
   * the "pushMsg" extra, which may be null.
   */
  private String pendingPushMsg = "";

  /**
   * Copies the "extra" object of a JSON payload into a string map; for example,
   * {"extra":{"id":"7","k":"v"}} gives {id=7, k=v}. A parse error, including a missing "extra"
   * key, is printed, and the keys read before the error are returned, so the map may be empty.
   */
  private Map<String, String> parseExtras(String extraString) {
    Map<String, String> map = new HashMap<>();
    try {
      JSONObject jsonObj = new JSONObject(extraString);
      JSONObject extraJson = jsonObj.getJSONObject("extra");
      if (extraJson != null) {
        Iterator<?> it = extraJson.keys();
        while (it.hasNext()) {
          String key = (String) it.next();
          String value = extraJson.getString(key);
          map.put(key, value);
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    return map;
  }

  /**
   * The reply to the Flutter call comes later, through onActivityResult under
   * AUTH_WEB_VIEW_REQ_CODE.
   */
  private void startAuthWebView(String url, String title) {
    Intent authWebViewIntent = new Intent(MainActivity.this, AuthWebViewActivity.class);
    authWebViewIntent.putExtra("url", url);
    authWebViewIntent.putExtra("title", title);
    startActivityForResult(authWebViewIntent, AUTH_WEB_VIEW_REQ_CODE);
  }

  /**
   * The caller has already checked that userId is not null; the result arrives under
   * COUPON_WEB_VIEW_REQ_CODE.
   */
  private void startCouponWebView(String url, String title, String token, Integer userId) {
    Intent couponWebViewIntent = new Intent(MainActivity.this, CouponWebViewActivity.class);
    couponWebViewIntent.putExtra("url", url);
    couponWebViewIntent.putExtra("title", title);
    couponWebViewIntent.putExtra("token", token);
    couponWebViewIntent.putExtra("userId", userId);
    startActivityForResult(couponWebViewIntent, COUPON_WEB_VIEW_REQ_CODE);
  }

  /**
   * Like startCouponWebView, but it also passes "type" and reports under
   * COUPON_WEB_VIEW2_REQ_CODE.
   */
  private void startCouponWebView2(String url, String title, String token, Integer userId, String type) {
    Intent couponWebViewIntent = new Intent(MainActivity.this, CouponWebViewActivity2.class);
    couponWebViewIntent.putExtra("url", url);
    couponWebViewIntent.putExtra("title", title);
    couponWebViewIntent.putExtra("token", token);
    couponWebViewIntent.putExtra("userId", userId);
    couponWebViewIntent.putExtra("type", type);
    startActivityForResult(couponWebViewIntent, COUPON_WEB_VIEW2_REQ_CODE);
  }

  /**
   * Brings the device's push tags in line with the given list. It fetches the current tags,
   * deletes those not in the list and adds those not yet present; for example, current {a,b} and a
   * new list [b,c] delete {a} and add {c}. Nothing is changed if the fetch fails, an empty set
   * makes no call, and the delete and add outcomes are ignored.
   */
  private void updateTags(List<String> tags) {
    PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
    mPushAgent.getTagManager().getTags((isSuccess, result) -> {
      if (!isSuccess) {
        return;
      } else {
        //旧标签
        Set<String> deleteSet = new HashSet<>(result);
//                新标签
        Set<String> addSet = new HashSet<>(tags);

        deleteSet.removeAll(tags);
        if (deleteSet.size() > 0) {
          mPushAgent.getTagManager().deleteTags((isSuccess1, result1) -> {
          }, deleteSet.toArray(new String[0]));
        }

        addSet.removeAll(result);
        if (addSet.size() > 0) {
          mPushAgent.getTagManager().addTags((isSuccess1, result1) -> {
          }, addSet.toArray(new String[0]));
        }

      }
    });
  }

  /*
   * 返回一个是否开启通知的布尔值
   */
  public boolean isNotificationEnabled() {
    // Reports the system-level notification setting for this app.
    return NotificationManagerCompat.from(MainActivity.this).areNotificationsEnabled();
  }

  /**
   * 跳转到手机对应APP的配置界面
   */
  public void openAppSettings() {
    // Opens the system details page for this package. The new-task flag starts it in its own task.
    Intent localIntent = new Intent();
    localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    localIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
    localIntent.setData(Uri.fromParts("package", getPackageName(), null));
    startActivity(localIntent);
  }


  /**
   * Passes null for the WebView, client, display, taoke and tracking arguments. The title is not
   * used, and the outcome only reaches the log.
   */
  private void openBaichuanWebView(String url, String title) {
    //根据传入的url打开淘宝app或者打开新的URL
    AlibcTrade.openByUrl(this, "", url, null, null, new WebChromeClient(), null, null, null, new AlibcTradeCallback() {
      @Override
      public void onTradeSuccess(AlibcTradeResult result) {
        Log.i("WebViewActivity", "request success");

      }

      @Override
      public void onFailure(int code, String msg) {
        Log.e("WebViewActivity", "code=" + code + ", msg=" + msg);

      }
    });
  }

  /**
   * 把待处理的推送消息交给 Flutter，通道未就绪时一秒后重试
   */
  private void handlePendingPush() {
    // Nothing is sent for a null or empty message.
    if (pendingPushMsg == null || "".equals(pendingPushMsg)) {
      return;
    }
    // MyApplication.channel is a static field. While it is null, delivery is retried every second.
    MethodChannel methodChannel = MyApplication.channel;
    if (methodChannel != null) {
      methodChannel.invokeMethod("tapNotification", parseExtras(pendingPushMsg));
      // Cleared after sending, so a later call does not deliver the same message twice.
      pendingPushMsg = "";
    } else {
      // A new Handler on the UI thread calls this method again after 1000 ms. The retries continue
      // until the channel exists or the message is cleared.
      runOnUiThread(new Runnable() {
        @Override
        public void run() {
          new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
              handlePendingPush();
            }
          }, 1000);
        }
      });
    }
  }

  /**
   * The result comes back later through onActivityResult under WEB_VIEW_REQ_CODE.
   */
  private void startWebView(String url, String title) {
    Intent webViewIntent = new Intent(MainActivity.this, WebViewActivity.class);
    webViewIntent.putExtra("url", url);
    webViewIntent.putExtra("title", title);
    startActivityForResult(webViewIntent, WEB_VIEW_REQ_CODE);
  }

  /**
   * Deletes every tag that the fetch returns. If the fetch fails, nothing is deleted.
   */
  private void clearAllTags() {
    PushAgent mPushAgent = PushAgent.getInstance(MainActivity.this);
    mPushAgent.getTagManager().getTags((isSuccess, result) -> {
      if (!isSuccess) {
        return;
      } else {
        //旧标签
        mPushAgent.getTagManager().deleteTags((isSuccess1, result1) -> {
        }, result.toArray(new String[0]));
      }
    });
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);

    // A page left without RESULT_OK (back, close) answers null, so the call on Flutter's side completes.
    if (requestCode == WEB_VIEW_REQ_CODE) {
      if (resultCode != RESULT_OK) {
        resultCallback.success(null);
        return;
      }
      // The "result" extra is whatever the opened screen passed to setResult, and is forwarded to
      // Dart unchanged.
      Map<String, Object> result = (Map<String, Object>) data.getSerializableExtra("result");
      resultCallback.success(result);
    } else if (requestCode == COUPON_WEB_VIEW_REQ_CODE) {
      if (resultCode != RESULT_OK) {
        resultCallback.success(null);
        return;
      }
      Map<String, Object> result = (Map<String, Object>) data.getSerializableExtra("result");
      // A non-null result is wrapped as {success: 1, data: result}, the same shape as the
      // {success: 0} reply used when userId is missing.
      if (result != null) {
        HashMap<String, Object> hashMap = new HashMap<>();
        hashMap.put("success", 1);
        hashMap.put("data", result);
        resultCallback.success(hashMap);
        return;
      }
      resultCallback.success(null);
    } else if (requestCode == AUTH_WEB_VIEW_REQ_CODE) {
      if (resultCode != RESULT_OK) {
        resultCallback.success(null);
        return;
      }
      // From the authorization screen, this is the map holding the callback address under "data"
      // and 1 under "result".
      Map<String, Object> result = (Map<String, Object>) data.getSerializableExtra("result");
      resultCallback.success(result);
    } else if (requestCode == COUPON_WEB_VIEW2_REQ_CODE) {
      if (resultCode != RESULT_OK) {
        resultCallback.success(null);
        return;
      }
      Map<String, Object> result = (Map<String, Object>) data.getSerializableExtra("result");
      // Both branches forward the result as it is, so Dart receives either null or the page's map.
      if (result == null) {
        resultCallback.success(null);
      } else {
        resultCallback.success(result);
      }
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    //锁定竖屏模式
    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    // The orientation is set before super.onCreate creates the Flutter view.
    super.onCreate(savedInstanceState);
    //获取启动flutter页面 Intent 带过来的 pushMsg

    pendingPushMsg = getIntent().getStringExtra("pushMsg");

    ActivityStartup.attach(this);
    // Plugins are registered before the channels below are created on the Flutter view.
    GeneratedPluginRegistrant.registerWith(this);
    // The push channel; its reply handle is answered inside each case, not stored.
    MethodChannel methodChannel = new MethodChannel(getFlutterView(), "flutter.baizi.io/umeng_push");
    // The notifier receives this channel, and onResume uses it.
    this.resumeNotifier = new ResumeNotifier(this, methodChannel);
    methodChannel.setMethodCallHandler((call, result) -> {
      switch (call.method) {
        case "isOpenNotification": {
          result.success(isNotificationEnabled());
          break;
        }
        case "openNotificationPermission": {
          openAppSettings();
          result.success(1);
          break;
        }
        case "resetUserPushTags": {
          Object args = call.arguments;
          // Arguments that are not a List are skipped, but the call is still answered with 1.
          if (args instanceof List) {
            updateTags((List<String>) args);
          }
          result.success(1);
          break;
        }
        case "removeAllTags": {
          clearAllTags();
          result.success(1);
          break;
        }
        case "configUmeng": {
          MyApplication application = (MyApplication) getApplication();
          // The reply handle is passed to the application together with the channel instead of
          // being answered here.
          application.setMethodChannel(methodChannel, call, result);
          // Delivers a push that arrived before configuration, if one is waiting.
          handlePendingPush();
          break;
        }
        default: {
          result.notImplemented();
          break;
        }
      }
    });
    // The webview channel. Its reply handle is stored before the switch, so the launch cases can
    // answer it later from onActivityResult.
    new MethodChannel(getFlutterView(), "com.evrolor.pushuo/webview").setMethodCallHandler((call, result) -> {
      resultCallback = result;
      switch (call.method) {
        case "open_webview": {
          HashMap<String, String> params = (HashMap) call.arguments;
          String url = params.get("url");
          String title = params.get("title");
          startWebView(url, title);
          break;
        }
        case "coupon_webview": {
          HashMap<String, String> params = (HashMap) call.arguments;
          String url = params.get("url");
          String title = params.get("title");
          String token = params.get("token");
          // userId is read as an Integer. If it is missing, the call is answered at once with
          // {success: 0, data: message} and no screen opens.
          Integer userId = call.argument("userId");
//          获取不到userId
          if (userId == null) {
            HashMap<String, Object> hashMap = new HashMap<>();
//            失败
            hashMap.put("success", 0);
            hashMap.put("data", "登录失效，请先登录");
            resultCallback.success(hashMap);
            return;
          }
          startCouponWebView(url, title, token, userId);
          break;
        }
        case "detect_coupon_webview": {
          HashMap<String, String> params = (HashMap) call.arguments;
          String url = params.get("url");
          String title = params.get("title");
          String token = params.get("token");
          Integer userId = call.argument("userId");
          // Same check as coupon_webview, with an extra "type" argument passed on to the second
          // coupon screen.
          String type = call.argument("type");
//          获取不到userId
          if (userId == null) {
            HashMap<String, Object> hashMap = new HashMap<>();
//            失败
            hashMap.put("success", 0);
            hashMap.put("data", "登录失效，请先登录");
            resultCallback.success(hashMap);
            return;
          }
          startCouponWebView2(url, title, token, userId,type);
          break;
        }
        case "open_auth_webview": {
          HashMap<String, String> params = (HashMap) call.arguments;
          String url = params.get("url");
          String title = params.get("title");
          startAuthWebView(url, title);
          break;
        }
        case "open_other_app": {
//          微信
          String appPackage = (String) call.arguments;
          // A null or empty package name falls back to a fixed default package.
          if (appPackage == null || "".equals(appPackage)) {
//            应该给个默认值
            appPackage = "com.tencent.mm";
          }
          Intent intent = null;
          try {
            intent = getPackageManager().getLaunchIntentForPackage(appPackage);
            // 未安装时没有启动 Intent，同样提示用户
            if (intent == null) {
              throw new ActivityNotFoundException();
            }
            startActivity(intent);
            resultCallback.success(1);
          } catch (ActivityNotFoundException e) {
            // An app that is not installed shows a toast and answers 0; a successful launch
            // answers 1.
            Toast.makeText(this, "检查到您手机没有安装此应用，请安装后使用该功能", Toast.LENGTH_LONG).show();
            resultCallback.success(0);
          }
          break;
        }
        case "open_baichuan_webview": {
          HashMap<String, String> params = (HashMap) call.arguments;
          String url = params.get("url");
          String title = params.get("title");
          openBaichuanWebView(url, title);
          // Answered with 1 right away, because openBaichuanWebView starts nothing that reports
          // back through onActivityResult.
          resultCallback.success(1);
          break;
        }
        case "crash_app": {
          // Ends the process without answering the call.
          System.exit(0);
          break;
        }
        default:
          resultCallback.notImplemented();
          break;
      }
    });
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // The new Intent's "pushMsg" replaces any message still waiting, even with null, and delivery
    // is tried at once.
    pendingPushMsg = intent.getStringExtra("pushMsg");
    handlePendingPush();
  }

  @Override
  protected void onResume() {
    super.onResume();
    if (resumeNotifier != null) {
      // Runs on every resume once onCreate has created the notifier.
      resumeNotifier.notifyResume();
    }
  }


}
