// Stand-in for the Flutter engine's BinaryMessenger (no engine or Dart VM on these machines):
// method calls cross as MethodCall objects instead of encoded bytes.
package io.flutter.plugin.common;

public interface BinaryMessenger {

    /** Keeps the handler that answers the Dart side's calls on the channel. */
    void setMessageHandler(String channel, MethodChannel.MethodCallHandler handler);

    /** Hands a call from Java to the Dart side of the channel. */
    void send(String channel, MethodCall call);
}
