package normeria.yy.com.library.packet;

/**
 * Unsigned value of one width (Uint8 to Uint64); equal values of one width are equal keys.
 */
public abstract class UnsignedValue {
    private final long value;

    UnsignedValue(long value) {
        this.value = value;
    }

    public int intValue() {
        return (int) value;
    }

    public long longValue() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o != null && o.getClass() == getClass() && ((UnsignedValue) o).value == value;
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
