package app.net;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * Disposes of an open file handle.
 */
public final class FileCleaner {

    /**
     * Closes file, ignoring a null file and close errors. A RandomAccessFile does not know its
     * path, so the file on disk stays.
     */
    public static void deleteFile(RandomAccessFile file) {
        if (file == null) {
            return;
        }
        try {
            file.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
