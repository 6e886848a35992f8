package unnamed;

import java.util.List;

// A repeated field's list; an immutable one is replaced by a mutable copy before it changes.
public interface ProtoList extends List {
    ProtoList copyWithCapacity(int capacity);
}
