/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): turns a scope value into the bytes the scope cache stores, with the options' serializer. */
package io.sentry;

import io.sentry.cache.PersistingScopeObserver;

import java.nio.charset.StandardCharsets;

public final class r0 {
    private final PersistingScopeObserver observer;

    public r0(PersistingScopeObserver observer) {
        this.observer = observer;
    }

    public byte[] a(Object value) {
        return observer.a.serializer.serialize(value).getBytes(StandardCharsets.UTF_8);
    }
}
