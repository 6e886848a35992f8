/*
 * Stand-in for the error-reporting SDK's shrunk build (no served artifact): a queue file of at most max byte records, the oldest dropped first.
 * Layout: a magic int, the record count, then each record as its length and its bytes. A file
 * that does not read back in this layout is corrupt, and opening it throws IOException.
 */
package io.sentry.cache.tape;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayDeque;

public final class i {
    private static final int MAGIC = 0x51554555;

    private final RandomAccessFile raf;
    private final int max;
    private final ArrayDeque<byte[]> records = new ArrayDeque<>();

    /** Opens the file for reading and writing, creating it when missing. */
    public static RandomAccessFile r(File file, boolean legacy) throws IOException {
        return new RandomAccessFile(file, "rwd");
    }

    public i(File file, RandomAccessFile raf, int max, boolean legacy) throws IOException {
        this.raf = raf;
        this.max = max;
        if (raf.length() == 0) {
            write();
            return;
        }
        raf.seek(0);
        int count = raf.readInt() == MAGIC ? raf.readInt() : -1;
        if (count < 0) {
            throw new IOException("Corrupt queue file " + file);
        }
        for (int k = 0; k < count; k++) {
            int length = raf.readInt();
            if (length < 0 || length > raf.length() - raf.getFilePointer()) {
                throw new IOException("Corrupt queue file " + file);
            }
            byte[] record = new byte[length];
            raf.readFully(record);
            records.add(record);
        }
    }

    public synchronized void add(byte[] record) throws IOException {
        records.add(record);
        while (records.size() > max) {
            records.removeFirst();
        }
        write();
    }

    public synchronized int size() {
        return records.size();
    }

    private void write() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(bytes);
        out.writeInt(MAGIC);
        out.writeInt(records.size());
        for (byte[] record : records) {
            out.writeInt(record.length);
            out.write(record);
        }
        raf.setLength(0);
        raf.seek(0);
        raf.write(bytes.toByteArray());
    }
}
