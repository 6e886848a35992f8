/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): makes a value when it is first needed. */
package io.sentry.util;

public interface g<T> {
    T e();
}
