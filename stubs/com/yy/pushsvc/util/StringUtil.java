// Stand-in for the YY push SDK (com.yy.pushsvc, not served by any registry): host name checks.
package com.yy.pushsvc.util;

import java.util.regex.Pattern;

public class StringUtil {
    private static final Pattern IP = Pattern.compile("((25[0-5]|2[0-4]\\d|1?\\d?\\d)\\.){3}(25[0-5]|2[0-4]\\d|1?\\d?\\d)");
    private static final Pattern DOMAIN = Pattern.compile("([a-zA-Z0-9]([a-zA-Z0-9-]*[a-zA-Z0-9])?\\.)+[a-zA-Z]{2,}");

    public static boolean isIp(String s) {
        return s != null && IP.matcher(s).matches();
    }

    public static boolean isDomain(String s) {
        return s != null && DOMAIN.matcher(s).matches();
    }
}
