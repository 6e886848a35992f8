/*
 * Stand-in for the error-reporting SDK's shrunk build (no served artifact): a queue file.
 * Layout: a magic int, the record count, then each record as its length and its bytes. A file
 * that does not read back in this layout is corrupt, and opening it throws IOException.
 */
package io.sentry.cache.tape;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;

public final class i {
    private static final int MAGIC = 0x51554555;

    /** Opens the file for reading and writing, creating it when missing. */
    public static RandomAccessFile r(File file, boolean legacy) throws IOException {
        return new RandomAccessFile(file, "rwd");
    }

    public i(File file, RandomAccessFile raf, int max, boolean legacy) throws IOException {
        if (raf.length() == 0) {
            raf.writeInt(MAGIC);
            raf.writeInt(0);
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
            raf.seek(raf.getFilePointer() + length);
        }
    }
}
