/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): told when the device is shaken. */
package io.sentry.android.core;

public interface x1 {
    void c();
}
