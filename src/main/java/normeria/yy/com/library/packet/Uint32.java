package normeria.yy.com.library.packet;

/**
 * Unsigned 32-bit value; equal values are equal keys.
 */
public class Uint32 extends UnsignedValue {
    public Uint32(int value) {
        this((long) value);
    }

    public Uint32(long value) {
        super(value & 0xFFFFFFFFL);
    }

    public static Uint32 toUInt(long value) {
        return new Uint32(value);
    }
}
