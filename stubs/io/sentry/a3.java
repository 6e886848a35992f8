/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the base of the options types. */
package io.sentry;

public abstract class a3 {
}
