package com.yy.platform.baseservice.marshal;

public final class Uint32 {
	private Uint32() {
	}

	/**
	 * Widens an int read off the wire as unsigned: -1 gives 4294967295.
	 */
	public static long toLong(int value) {
		return value & 0xFFFFFFFFL;
	}
}
