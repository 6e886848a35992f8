/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): a queue kept in memory only. */
package io.sentry.cache.tape;

import java.util.concurrent.ConcurrentLinkedQueue;

public final class b implements f {
    private final ConcurrentLinkedQueue<Object> items = new ConcurrentLinkedQueue<>();

    @Override
    public void add(Object item) {
        items.add(item);
    }

    @Override
    public int size() {
        return items.size();
    }
}
