package unnamed;

import java.io.Serializable;
import java.util.AbstractList;

// A read-only list: the subclass gives get and size, and every change throws.
public abstract class ImmutableList extends AbstractList implements Serializable {
}
