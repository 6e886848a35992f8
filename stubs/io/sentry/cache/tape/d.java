/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a queue of items stored in a queue file, turned into bytes by the converter. */
package io.sentry.cache.tape;

import io.sentry.r0;

import java.io.IOException;

public final class d implements f {
    private final i file;
    private final r0 converter;

    public d(i file, r0 converter) {
        this.file = file;
        this.converter = converter;
    }

    @Override
    public void add(Object item) throws IOException {
        file.add(converter.a(item));
    }

    @Override
    public int size() {
        return file.size();
    }
}
