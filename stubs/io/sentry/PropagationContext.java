/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a trace propagation context; each one made is a new trace. */
package io.sentry;

public final class PropagationContext {
}
