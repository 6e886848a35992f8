package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A one-argument function whose behaviour is picked by kind.
 */
public final class SerializerFactory implements Function1 {
    public final int kind;

    public SerializerFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            case 0:
                // One byte as two lowercase hex digits
                return String.format("%02x", (Byte) value);
            // kinds: add a case per use
            default:
                throw new IllegalArgumentException("SerializerFactory kind " + this.kind);
        }
    }
}
