/*
 * A static helper that closes several Closeable objects in one call.
 */
package jp.ne.gallenor.bousai.bousaiapp.util;

import java.io.Closeable;
import java.io.IOException;

public final class CloseableUtil {
    /**
     * Closes each given object in order, skipping nulls; a failure to close one is ignored so the
     * rest are still closed.
     */
    public static void close(Closeable... closeables) {
        for (Closeable closeable : closeables) {
            if (closeable == null) {
                continue;
            }
            try {
                // Only IOException is caught; an unchecked exception from close ends the loop, and
                // the later items stay open.
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }
}
