package com.huawei.osc.ui.upload;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Stream helper of the PC upload web server.
 */
public final class IOUtil {
    /**
     * buffer size of one copy step
     */
    private static final int BUFFER_SIZE = 8192;

    private IOUtil() {
    }

    /**
     * Copies all bytes of in to out, flushes out (which commits a Jetty
     * response) and closes in.
     *
     * @param in  InputStream
     * @param out OutputStream
     * @throws IOException on a read or write error
     */
    public static void pipe(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[BUFFER_SIZE];
        try {
            int read;
            // read returns -1 only at end of stream; each step writes exactly the bytes read.
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        } finally {
            // in is closed even when a read or write fails; out is left open for the caller.
            in.close();
        }
    }
}
