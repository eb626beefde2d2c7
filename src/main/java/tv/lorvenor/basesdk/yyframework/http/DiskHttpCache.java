/*
 * Declares the disk-backed HttpCache with three parts: a shared ByteArrayPool capped at 5 * 1024
 * bytes, a stream wrapper that tallies the bytes passing through it, and a helper holder that
 * cannot be instantiated.
 */
package tv.lorvenor.basesdk.yyframework.http;

import java.io.FilterInputStream;
import java.io.IOException;

public class DiskHttpCache  implements HttpCache {

    public static String tag = "DiskCache";
    private final static ByteArrayPool pool = new ByteArrayPool(5 * 1024);


    private static class CountingInputStream extends FilterInputStream {
        private int bytesRead;

        @Override
        public int read() throws IOException {
            int v = super.read();
            // A single-byte read returns -1 at end of stream, and that value must not be counted
            // as data.
            if (v != -1) {
                bytesRead++;
            }
            return v;
        }

        @Override
        public int read(byte[] buffer, int offset, int count) throws IOException {
            int result = super.read(buffer, offset, count);
            if (result != -1) {
                bytesRead += result;
            }
            return result;
        }

        protected CountingInputStream() {
            super(null);
        }
    }

    static class DiskCacheUtils {

        private DiskCacheUtils() { }
    }

}
