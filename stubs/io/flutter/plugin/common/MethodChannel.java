/*
 * Stand-in for the Flutter engine (not served): a named channel on the in-process messenger.
 * The app's handler answers calls that the Dart side makes, and invokeMethod records a call to
 * the Dart side on the messenger.
 */
package io.flutter.plugin.common;

import unnamed.Semaphore;

public final class MethodChannel {
    public final Semaphore messenger;
    public final String name;

    public MethodChannel(Semaphore messenger, String name) {
        this.messenger = messenger;
        this.name = name;
    }

    public void setMethodCallHandler(MethodCallHandler handler) {
        if (handler == null) {
            messenger.handlers.remove(name);
        } else {
            messenger.handlers.put(name, handler);
        }
    }

    public void invokeMethod(String method, Object arguments, a callback) {
        messenger.sentToDart.add(new Semaphore.Invocation(name, method, arguments, callback));
    }

    public interface Result extends a {
    }

    public interface MethodCallHandler {
        void onMethodCall(MethodCall call, Result result);
    }
}
