package normeria.yy.com.library.packet;

/**
 * Unsigned 64-bit value; equal values are equal keys.
 */
public class Uint64 {
    private final long value;

    public Uint64(int value) {
        this((long) value);
    }

    public Uint64(long value) {
        this.value = value;
    }

    public static Uint64 toUInt(long value) {
        return new Uint64(value);
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Uint64 && (((Uint64) o).value == value);
    }

    @Override
    public int hashCode() {
        return (int) (value ^ (value >>> 32));
    }

    @Override
    public String toString() {
        return Long.toUnsignedString(value);
    }
}
