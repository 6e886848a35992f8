package unnamed;

import java.util.Arrays;
import java.util.RandomAccess;

// An array-backed ProtoList; EMPTY is the shared immutable empty list.
public final class ProtoArrayList extends ProtoListBase implements ProtoList, RandomAccess {
    public static final ProtoArrayList EMPTY = new ProtoArrayList(new Object[0], 0);

    static {
        EMPTY.mutable = false;
    }

    public Object[] elements;
    public int count;

    public ProtoArrayList(Object[] elements, int count) {
        this.elements = elements;
        this.count = count;
    }

    @Override
    public ProtoList copyWithCapacity(int capacity) {
        return new ProtoArrayList(Arrays.copyOf(elements, Math.max(capacity, count)), count);
    }

    @Override
    public Object get(int index) {
        if (index < 0 || index >= count) {
            throw new IndexOutOfBoundsException("Index:" + index + ", Size:" + count);
        }
        return elements[index];
    }

    @Override
    public int size() {
        return count;
    }

    @Override
    public void add(int index, Object element) {
        ensureMutable();
        if (index < 0 || index > count) {
            throw new IndexOutOfBoundsException("Index:" + index + ", Size:" + count);
        }
        if (count == elements.length) {
            elements = Arrays.copyOf(elements, Math.max(count * 3 / 2 + 1, 10));
        }
        System.arraycopy(elements, index, elements, index + 1, count - index);
        elements[index] = element;
        count++;
        modCount++;
    }

    @Override
    public Object remove(int index) {
        ensureMutable();
        Object removed = get(index);
        System.arraycopy(elements, index + 1, elements, index, count - index - 1);
        elements[--count] = null;
        modCount++;
        return removed;
    }

    @Override
    public Object set(int index, Object element) {
        ensureMutable();
        Object old = get(index);
        elements[index] = element;
        return old;
    }
}
