/*
 * Stand-in for the Flutter engine (not served): the in-process binary messenger that method
 * channels are built on. The Dart side is played by call(), which hands a method call to the
 * handler registered for a channel and returns what the app replied; sentToDart lists what the
 * app invoked on the Dart side.
 */
package unnamed;

import io.flutter.plugin.common.MethodCall;
import io.flutter.plugin.common.MethodChannel;
import io.flutter.plugin.common.a;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class Semaphore {
    public final Map<String, MethodChannel.MethodCallHandler> handlers = new HashMap<>();
    public final List<Invocation> sentToDart = new ArrayList<>();

    /**
     * Calls a method on a channel as the Dart side would. No handler answers "not implemented", a
     * handler that throws answers an error.
     */
    public Reply call(String channel, String method, Object arguments) {
        Reply reply = new Reply();
        MethodChannel.MethodCallHandler handler = handlers.get(channel);
        if (handler == null) {
            reply.a();
        } else {
            try {
                handler.onMethodCall(new MethodCall(method, arguments), reply);
            } catch (RuntimeException e) {
                // As the engine does, a handler that throws answers an error.
                reply.b(null, "error", e.getMessage());
            }
        }
        return reply;
    }

    /** One call that the app made on the Dart side; callback, when given, takes Dart's answer. */
    public static final class Invocation {
        public final String channel;
        public final String method;
        public final Object arguments;
        public final a callback;

        public Invocation(String channel, String method, Object arguments, a callback) {
            this.channel = channel;
            this.method = method;
            this.arguments = arguments;
            this.callback = callback;
        }
    }

    /** What the app answered: kind is null until it answers, then notImplemented, error or success. */
    public static final class Reply implements MethodChannel.Result {
        public volatile String kind;
        public volatile Object value;
        public volatile String code;
        public volatile String message;

        @Override
        public void a() {
            kind = "notImplemented";
        }

        @Override
        public void b(Object details, String code, String message) {
            this.value = details;
            this.code = code;
            this.message = message;
            kind = "error";
        }

        @Override
        public void c(Object value) {
            this.value = value;
            kind = "success";
        }
    }
}
