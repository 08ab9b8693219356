/*
 * Connects the "jingdong_plugin" Flutter method channel to a KeplerHandler. Both registration
 * paths, the Registrar-based registerWith and onAttachedToEngine, build a new plugin instance,
 * give it a handler over the application and set that instance as the channel's call handler.
 * onMethodCall then routes each call by its method name.
 */
package jingdong.flutter;

import android.app.Application;
import android.os.Build;

import io.flutter.embedding.engine.plugins.FlutterPlugin;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.PluginRegistry;

/** JingdongPlugin */
public class JingdongPlugin implements FlutterPlugin, MethodChannel.MethodCallHandler {

  /**
   * This is set only through setHandler, and onMethodCall dereferences it for initSdk and openUrl,
   * so an instance needs a handler before it is set on a channel.
   */
  private KeplerHandler handler;

  /** Plugin registration. */
  public static void registerWith(PluginRegistry.Registrar registrar) {
    MethodChannel channel = new MethodChannel(registrar.messenger(), "jingdong_plugin");
    JingdongPlugin plugin = new JingdongPlugin();
    plugin.setHandler(new KeplerHandler(registrar.activity().getApplication()));
    channel.setMethodCallHandler(plugin);
  }

  public void setHandler(KeplerHandler handler){
    this.handler = handler;
  }

  @Override
  public void onAttachedToEngine(FlutterPlugin.FlutterPluginBinding flutterPluginBinding) {
    // The handler goes on a freshly created instance, not on this one, and that new instance is
    // what receives calls.
    final MethodChannel channel = new MethodChannel(flutterPluginBinding.getFlutterEngine().getDartExecutor(), "jingdong_plugin");
    JingdongPlugin plugin = new JingdongPlugin();
    plugin.setHandler(new KeplerHandler((Application) flutterPluginBinding.getApplicationContext()));
    channel.setMethodCallHandler(plugin);
  }

  @Override
  public void onDetachedFromEngine(FlutterPlugin.FlutterPluginBinding binding) {
  }

  @Override
  public void onMethodCall(MethodCall call, MethodChannel.Result result) {
    // initSdk and openUrl return right after delegating, and the handler answers result later.
    // Every other name falls through to the check below.
    switch (call.method){
      case "initSdk":
        handler.initSdk(call,result);
        return;
      case "openUrl":
        handler.openUrl(call, result);
        return;
    }

    // getPlatformVersion is answered with the OS release string, and any other unmatched name gets
    // notImplemented.
    if (call.method.equals("getPlatformVersion")) {
      result.success("Android " + Build.VERSION.RELEASE);
    } else {
      result.notImplemented();
    }
  }
}
