// Stand-in for Flutter's v1 FlutterView: an empty view where Flutter would draw, and the messenger
// of the activity's channels, backed by a DartExecutor.
package io.flutter.view;

import android.content.Context;
import android.view.View;

import io.flutter.embedding.engine.dart.DartExecutor;
import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

public class FlutterView extends View implements BinaryMessenger {
    private final DartExecutor dartExecutor = new DartExecutor();

    public FlutterView(Context context) {
        super(context);
    }

    public DartExecutor getDartExecutor() {
        return dartExecutor;
    }

    @Override
    public void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        dartExecutor.setMessageHandler(channel, handler);
    }

    @Override
    public void send(String channel, MethodCall call) {
        dartExecutor.send(channel, call);
    }
}
