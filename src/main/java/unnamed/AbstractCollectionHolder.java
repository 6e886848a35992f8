/*
 * Abstract Collection base that keeps its elements in a transient field.
 */
package unnamed;

import java.util.Collection;

public abstract class AbstractCollectionHolder extends ImmutableList implements Collection {
    public transient BackingList elements;
}
