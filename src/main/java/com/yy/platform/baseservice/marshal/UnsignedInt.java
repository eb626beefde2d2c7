/*
 * Masking in the constructor keeps only the low 32 bits, so valueOf(-1) holds 4294967295 and
 * intValue gives -1 back.
 */
package com.yy.platform.baseservice.marshal;

/**
 * Unsigned 32-bit value, kept in a long.
 */
public final class UnsignedInt {
	private final long value;

	private UnsignedInt(long value) {
		this.value = value & 0xFFFFFFFFL;
	}

	public static UnsignedInt valueOf(long value) {
		return new UnsignedInt(value);
	}

	public int intValue() {
		return (int) value;
	}

	public long longValue() {
		return value;
	}
}
