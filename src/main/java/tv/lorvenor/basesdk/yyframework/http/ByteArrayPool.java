package tv.lorvenor.basesdk.yyframework.http;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

/**
 * Pool of byte arrays for reuse, capped by their total length in bytes rather than by count.
 */
public class ByteArrayPool {

    /**
     * The buffer pool, arranged both by last use and by buffer size
     */
    private List<byte[]> buffersByLastUse = new LinkedList<>();
    /**
     * Holds the same arrays as buffersByLastUse, kept in the other order.
     */
    private List<byte[]> buffersBySize = new ArrayList<>(64);

    /**
     * The total size of the buffers in the pool
     */
    private int currentSize = 0;

    /**
     * The size limit of the pool, in bytes.
     */
    private final int sizeLimit;

    /**
     * Compares buffers by size
     */
    protected static final Comparator<byte[]> bufferComparator = new Comparator<byte[]>() {
        // Shorter arrays sort first. The subtraction cannot overflow because array lengths are
        // never negative.
        @Override
        public int compare(byte[] lhs, byte[] rhs) {
            return lhs.length - rhs.length;
        }
    };

    /**
     * @param sizeLimit the maximum size of the pool, in bytes.
     */
    public ByteArrayPool(int sizeLimit) {
        this.sizeLimit = sizeLimit;
    }

}
