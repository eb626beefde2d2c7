/*
 * Builds failure text with the code appended in parentheses: code 1 gives "no login credential
 * stored(1)", any other code the unknown text.
 */
package com.yy.platform.loginlite;

/**
 * Texts of the SDK's own failures (category 3).
 */
public class ErrorHelper {
    public static final class Messages {
        public static String describe(int code) {
            String msg;
            if (code == 1) {
                msg = "no login credential stored(";
            } else {
                msg = "unknown login error(";
            }
            return msg + code + ")";
        }
    }
}
