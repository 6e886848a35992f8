/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a queue of stored items. */
package io.sentry.cache.tape;

import java.io.IOException;

public interface f {
    void add(Object item) throws IOException;

    int size();
}
