package normeria.yy.com.library.packet;

/**
 * Unsigned 16-bit value; equal values are equal keys.
 */
public class Uint16 extends UnsignedValue {
    public Uint16(int value) {
        this((long) value);
    }

    public Uint16(long value) {
        super(value & 0xFFFFL);
    }

    public static Uint16 toUInt(long value) {
        return new Uint16(value);
    }
}
