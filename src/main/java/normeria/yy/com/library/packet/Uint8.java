package normeria.yy.com.library.packet;

/**
 * Unsigned 8-bit value; equal values are equal keys.
 */
public class Uint8 {
    private final long value;

    public Uint8(int value) {
        this((long) value);
    }

    public Uint8(long value) {
        this.value = value & 0xFFL;
    }

    public static Uint8 toUInt(long value) {
        return new Uint8(value);
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint8 && (((Uint8) o).value == value);
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString() {
        return String.valueOf(value);
    }
}
