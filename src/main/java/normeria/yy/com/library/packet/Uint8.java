package normeria.yy.com.library.packet;

/**
 * Unsigned 8-bit value; equal values are equal keys.
 */
public class Uint8 extends UnsignedValue {
    public Uint8(int value) {
        this((long) value);
    }

    public Uint8(long value) {
        super(value & 0xFFL);
    }

    public static Uint8 toUInt(long value) {
        return new Uint8(value);
    }
}
