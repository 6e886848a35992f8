/*
 * Wraps one required origin object and prints as the simple class name followed by the origin in
 * brackets.
 */
package unnamed;

import java.util.Objects;

public final class OriginHolder extends OriginBase {
    public final Object origin;

    public OriginHolder(Object origin) {
        // A null origin fails here with a NullPointerException whose message is "origin", which
        // lets toString call origin.toString without a check.
        Objects.requireNonNull(origin, "origin");
        this.origin = origin;
    }

    @Override
    public final String toString() {
        StringBuilder builder = new StringBuilder(this.getClass().getSimpleName());
        builder.append("[");
        builder.append(this.origin.toString());
        builder.append("]");
        return builder.toString();
    }
}
