// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): which vendor push the
// device has, from its manufacturer.
package com.yy.pushsvc.util;

import android.os.Build;

public class SystemUtil {
    public static boolean isMiUi() {
        return "Xiaomi".equalsIgnoreCase(Build.MANUFACTURER);
    }

    public static boolean isHuaWei() {
        return "HUAWEI".equalsIgnoreCase(Build.MANUFACTURER);
    }
}
