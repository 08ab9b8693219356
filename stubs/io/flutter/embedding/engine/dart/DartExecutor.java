// Stand-in for the Flutter engine's DartExecutor. These machines have no Dart VM, so the Dart side
// is played by whoever holds this messenger (the start command, the tests): callFromDart hands a
// MethodCall to the Java handler of a channel, sentToDart lists what Java invoked, in order.
package io.flutter.embedding.engine.dart;

import io.flutter.plugin.common.BinaryMessenger;
import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DartExecutor implements BinaryMessenger {
    private final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    private final Map<String, List<MethodCall>> sent = new HashMap<>();

    @Override
    public synchronized void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler) {
        handlers.put(channel, handler);
    }

    @Override
    public synchronized void send(String channel, MethodCall call) {
        List<MethodCall> calls = sent.get(channel);
        if (calls == null) {
            calls = new ArrayList<>();
            sent.put(channel, calls);
        }
        calls.add(call);
    }

    /** The Dart side calls a method on the channel; false when no Java handler is set for it. */
    public boolean callFromDart(String channel, MethodCall call, MethodChannel.Result result) {
        MethodChannel.MethodCallHandler handler;
        synchronized (this) {
            handler = handlers.get(channel);
        }
        if (handler == null) {
            return false;
        }
        handler.onMethodCall(call, result);
        return true;
    }

    /** What Java has invoked on the channel so far, oldest first. */
    public synchronized List<MethodCall> sentToDart(String channel) {
        List<MethodCall> calls = sent.get(channel);
        return calls == null ? new ArrayList<MethodCall>() : new ArrayList<>(calls);
    }
}
