/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a queue kept in memory only. */
package io.sentry.cache.tape;

public final class b implements f {
}
