/*
 * Decodes a tree of tagged binary values from a ByteReader. Each value is a type byte followed by
 * its payload. Strings carry a short length prefix, and objects, maps and lists recurse through
 * readValue for their entries. An instance is a PayloadReader for a SampleOutput that also holds a
 * marker and two long arrays.
 */
package unnamed;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public final class ObjectDecoder extends PayloadReader {
    public long marker;
    public long[] firstValues;
    public long[] secondValues;

    // Reads one value of the given type tag; unknown tags give null.
    public static Serializable readValue(int type, ByteReader buffer) {
        // Tags: 0 double, 1 boolean, 2 string, 3 object ended by tag 9, 8 map with a count, 10
        // list with a count, 11 date. Any other tag returns null and reads no payload bytes.
        switch (type) {
            case 0:
                return Double.longBitsToDouble(buffer.readLong());
            case 1:
                // Only the byte value 1 gives true, and every other byte gives false.
                return buffer.readByte() == 1;
            case 2:
                return readString(buffer);
            case 3: {
                HashMap result = new HashMap<>();
                while (true) {
                    String key = readString(buffer);
                    int valueType = buffer.readByte();
                    // 9 marks the end of the object
                    if (valueType == 9) {
                        return result;
                    }
                    Serializable value = readValue(valueType, buffer);
                    // Values of unknown type come back null and are left out, so the key is
                    // missing from the result.
                    if (value != null) {
                        result.put(key, value);
                    }
                }
            }
            default:
                return null;
            case 8:
                return readMap(buffer);
            case 10: {
                int length = buffer.readInt();
                // The int count sizes the list, but the capacity is bounded by initialCapacity.
                ArrayList result = new ArrayList<>(initialCapacity(length, buffer));
                for (int i = 0; i < length; i++) {
                    Serializable value = readValue(buffer.readByte(), buffer);
                    if (value != null) {
                        result.add(value);
                    }
                }
                return result;
            }
            case 11:
                // The double holds milliseconds since the epoch, and the cast drops any fraction,
                // so 1500000000000.7 becomes 1500000000000.
                Date date = new Date((long) Double.longBitsToDouble(buffer.readLong()));
                // skips the two bytes that follow the time value
                buffer.skip(2);
                return date;
        }
    }

    public static HashMap readMap(ByteReader buffer) {
        int length = buffer.readInt();
        HashMap result = new HashMap<>(initialCapacity(length, buffer));
        for (int i = 0; i < length; i++) {
            String key = readString(buffer);
            // As with objects, entries whose value decodes to null are not stored.
            Serializable value = readValue(buffer.readByte(), buffer);
            if (value != null) {
                result.put(key, value);
            }
        }
        return result;
    }

    // Each entry takes at least one byte, so the remaining data bounds the count.
    private static int initialCapacity(int length, ByteReader buffer) {
        int remaining = Math.max(0, buffer.data.length - buffer.position);
        // With a count of 1000000 and 20 bytes left, the capacity is 20. A negative count gives 0,
        // and the read loop then runs zero times.
        return Math.max(0, Math.min(length, remaining));
    }

    public static String readString(ByteReader buffer) {
        int to = buffer.readShort();
        // The start offset is taken before skipping so the string can be built from the bytes just
        // passed over, decoded with the platform default charset.
        int offset = buffer.position;
        buffer.skip(to);
        return new String(buffer.data, offset, to);
    }

    public ObjectDecoder(SampleOutput output) {
        super(output);
    }
}
