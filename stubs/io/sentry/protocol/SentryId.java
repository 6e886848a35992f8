/* Stand-in for the error-reporting SDK's shrunk build (no served artifact): an event or replay id. */
package io.sentry.protocol;

import java.util.UUID;

public final class SentryId {
    public static final SentryId EMPTY_ID = new SentryId(new UUID(0, 0));

    private final UUID uuid;

    public SentryId(UUID uuid) {
        this.uuid = uuid;
    }

    @Override
    public boolean equals(Object other) {
        return other instanceof SentryId && uuid.equals(((SentryId) other).uuid);
    }

    @Override
    public int hashCode() {
        return uuid.hashCode();
    }
}
