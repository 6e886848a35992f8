/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a performance transaction. */
package io.sentry;

public interface ITransaction {
}
