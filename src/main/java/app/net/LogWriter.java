package app.net;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Writes one batch as its own new file under the app's files dir.
 */
public final class LogWriter {

    /**
     * isLog picks the name prefix: "__send_log_data_" for event batches, "__send_data_" otherwise;
     * the rest of the name is made unique, so no batch overwrites another.
     */
    public static void write(Context context, String content, boolean isLog) throws IOException {
        final File file = File.createTempFile(isLog ? "__send_log_data_" : "__send_data_", "", context.getFilesDir());
        final FileOutputStream out = new FileOutputStream(file);
        try {
            out.write(content.getBytes("UTF-8"));
        } finally {
            out.close();
        }
    }
}
