package normeria.yy.com.library.packet;

/**
 * Unsigned 32-bit value; equal values are equal keys.
 */
public class Uint32 {
    private final long value;

    public Uint32(int value) {
        this((long) value);
    }

    public Uint32(long value) {
        this.value = value & 0xFFFFFFFFL;
    }

    public static Uint32 toUInt(long value) {
        return new Uint32(value);
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint32 && (((Uint32) o).value == value);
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
