package normeria.yy.com.library.packet;

/**
 * Unsigned 16-bit value; equal values are equal keys.
 */
public class Uint16 {
    private final long value;

    public Uint16(int value) {
        this((long) value);
    }

    public Uint16(long value) {
        this.value = value & 0xFFFFL;
    }

    public static Uint16 toUInt(long value) {
        return new Uint16(value);
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint16 && (((Uint16) o).value == value);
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
