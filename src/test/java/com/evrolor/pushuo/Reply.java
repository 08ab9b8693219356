/*
 * Records the single answer one method call receives (a value, an error, or not-implemented) so a
 * test can read it once the call has run.
 */
package com.evrolor.pushuo;

import io.flutter.plugin.common.MethodChannel;

/** What Flutter's side receives as the answer to one call. */
public class Reply implements MethodChannel.Result {
    public volatile boolean answered;
    public volatile Object value;
    public volatile String errorCode;
    public volatile String errorMessage;
    public volatile boolean notImplemented;

    @Override
    public void success(Object result) {
        value = result;
        // This is set after the value, so any thread that sees answered as true through this
        // volatile field also sees the value written before it.
        answered = true;
    }

    @Override
    public void error(String code, String message, Object details) {
        errorCode = code;
        errorMessage = message;
        answered = true;
    }

    @Override
    public void notImplemented() {
        notImplemented = true;
        answered = true;
    }
}
