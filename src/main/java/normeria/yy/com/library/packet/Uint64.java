package normeria.yy.com.library.packet;

/**
 * Unsigned 64-bit value; equal values are equal keys.
 */
public class Uint64 extends UnsignedValue {
    public Uint64(int value) {
        this((long) value);
    }

    public Uint64(long value) {
        super(value);
    }

    public static Uint64 toUInt(long value) {
        return new Uint64(value);
    }
}
