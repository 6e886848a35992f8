/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the SDK's logger. Every form ends in f(level, error, format, args). */
package io.sentry;

public interface ILogger {
    void f(SentryLevel level, Throwable error, String format, Object... args);

    default void n(SentryLevel level, String format, Object... args) {
        f(level, null, format, args);
    }

    default void log(SentryLevel level, String format, Object... args) {
        f(level, null, format, args);
    }

    default void log(SentryLevel level, String message, Throwable error) {
        f(level, error, message);
    }
}
