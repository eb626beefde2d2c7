/*
 * Checks that a string consists only of ASCII digits and, for the range form, that its length is 4
 * to 15.
 */
package tv.lorvenor.auth.util;

import android.text.TextUtils;

public class NumberValidator {
    /**
     * 判断字符串是否是数字
     */
    public static boolean isDigits(String str) {
        if (TextUtils.isEmpty(str)) {
            return false;
        }
        return str.matches("\\d+");
    }

    public static boolean isDigitsInRange(String str) {
        boolean dig = isDigits(str);
        // "1234" passes; "123" and a 16-digit string fail.
        return dig && str.length() >= 4 && str.length() <= 15;
    }
}
