/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): told when a span finishes. */
package io.sentry;

public interface a4 {
    void b(x3 span);
}
