package unnamed;

import java.util.AbstractList;

// A list that refuses changes once it is no longer mutable.
public abstract class ProtoListBase extends AbstractList {
    public boolean mutable = true;

    protected final void ensureMutable() {
        if (!mutable) {
            throw new UnsupportedOperationException();
        }
    }
}
