/*
 * Decides for each hostname whether GslbDns should ask the GSLB client. Blocked names are refused.
 * In ipOnlyMode, which starts true, any name that is not a dotted-digit IPv4 literal is accepted.
 * Otherwise only names that contain an allowed entry as a substring qualify.
 */
package tv.lorvenor.basesdk.yyframework.http.dns;

import java.util.HashSet;

public class DnsHostFilter {
    private static String tag = "DnsParser";
    private static volatile boolean ipOnlyMode = true;

    private final static HashSet<String> allowedHosts = new HashSet<>();
    private final static HashSet<String> blockedHosts = new HashSet<>();
    private final static HashSet<String> pendingHosts = new HashSet<>();

    private static volatile boolean hostsLoaded = false;

    private static volatile boolean dnsEnabled = false;


    public static boolean shouldUseGslb(String hostname) {
        if (hostname == null || hostname.isEmpty()) {
            return false;
        }

        synchronized (blockedHosts) {
            if (blockedHosts.contains(hostname)) {
                return false;
            }
        }

        if (!ipOnlyMode) {
            synchronized (allowedHosts) {

                // Matching is by substring: an entry "cdn.example" accepts "img.cdn.example" and
                // any other name that contains it.
                for (String host : allowedHosts) {
                    if (hostname.indexOf(host) != -1) {
                        return true;
                    }
                }
            }
            return false;
        } else {
            return isNotIpAddress(hostname);
        }
    }

    private static boolean isNotIpAddress(String hostname) {
        if (hostname.length() < 7 || hostname.length() > 15 || "".equals(hostname)) {
            return true;
        }

        /**
         *　检查每个字符是否为数字或者.
         */
        boolean res = true;
        for (int i = 0; i < hostname.length(); i++) {
            if (hostname.charAt(i) != '.' && !Character.isDigit(hostname.charAt(i))) {
                res = false;
                break;
            }
        }

        return !res;
    }


}
