/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): work done on a scope. */
package io.sentry;

public interface ScopeCallback {
    void run(IScope scope);
}
