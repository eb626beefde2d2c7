package com.yy.platform.baseservice.util;

import android.content.Context;
import android.util.Log;

/**
 * Loads a native library by name. When the library is not packaged the failure is logged and
 * the caller goes on: the channel is then carried by whatever stands in for the library.
 */
public final class LibraryLoader {
	private LibraryLoader() {
	}

	public static boolean load(Context context, String name) {
		try {
			System.loadLibrary(name);
			return true;
		} catch (Throwable e) {
			Log.w("LibraryLoader", "load " + name + " failed: " + e);
			return false;
		}
	}
}
