package unnamed;

import kotlin.jvm.functions.Function1;

/**
 * A one-argument function whose behaviour is picked by kind.
 */
public final class MappingFunction implements Function1 {
    public final int kind;

    public MappingFunction(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object invoke(Object value) {
        switch (this.kind) {
            // kinds: add a case per use
            default:
                throw new IllegalArgumentException("MappingFunction kind " + this.kind);
        }
    }
}
