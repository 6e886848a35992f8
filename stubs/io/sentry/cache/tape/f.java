/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a queue of stored items. */
package io.sentry.cache.tape;

public interface f {
}
