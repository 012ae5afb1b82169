/*
 * Gives each app install a persistent random identifier. On first use a UUID string is written to
 * a file named INSTALLATION in the app's files directory, and later reads return it. id caches the
 * value per process and is synchronized so concurrent first calls cannot both create the file.
 */
package jp.ne.gallenor.bousai.lib.utils;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.UUID;

public class Installation {
    public static String cachedId;

    public static String readFile(File file) throws IOException {
        RandomAccessFile f = null;
        try {
            f = new RandomAccessFile(file, "r");
            // The whole file is read into one array sized from its length and decoded with the
            // default charset.
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            return new String(bytes);
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    public static void writeNewId(File file) throws IOException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            out.write(UUID.randomUUID().toString().getBytes());
        } finally {
            if (out != null) {
                out.close();
            }
        }
    }

    public synchronized static String id(Context context) {

        if (cachedId == null) {

            File installation = new File(
                    context.getFilesDir(), "INSTALLATION");

            try {
                if (!installation.exists()) {
                    writeNewId(installation);
                }
                cachedId = readFile(installation);
            } catch (Exception e) {
                // I/O failure becomes an unchecked exception and cachedId stays null, so a later
                // call retries.
                throw new RuntimeException(e);
            }
        }

        return cachedId;
    }
}
