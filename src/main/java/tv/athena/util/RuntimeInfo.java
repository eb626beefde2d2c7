package tv.athena.util;

import android.content.Context;

/**
 * The same process data as AppContext, under the names some callers read; AppContext sets it.
 */
public final class RuntimeInfo {
    public static Context sAppContext;
    public static boolean sIsDebuggable;

    private RuntimeInfo() {
    }
}
