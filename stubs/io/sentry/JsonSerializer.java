/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the options' serializer, which the files only hand on. */
package io.sentry;

public final class JsonSerializer {
}
