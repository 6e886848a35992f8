/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): the file-backed queue of scope values, built from a queue file and a converter. */
package io.sentry.cache.tape;

import io.sentry.r0;

public final class d implements f {
    public d(i file, r0 converter) {
    }
}
