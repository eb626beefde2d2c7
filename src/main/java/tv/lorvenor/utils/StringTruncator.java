/*
 * Shortens a string to a byte budget. Each code point counts 1 when it encodes to one UTF-8 byte
 * and 2 otherwise, and "..." is appended, outside the budget, when anything was cut.
 */
package tv.lorvenor.utils;

import java.io.UnsupportedEncodingException;

public class StringTruncator {
    public static String truncateBytes(String str, int maxLength) {
        if (str == null) {
            // A null input is treated as empty and yields "".
            str = "";
        }
        StringBuffer result = new StringBuffer();
        int numBytes = 0;
        int length = str.length();
        try {
            for (int i = 0; i < length; i++) {
                // The loop runs over chars but slices by code point. Past the last code point,
                // safeSubstring returns "", which adds no bytes and no text.
                String temp = safeSubstring(str, i, i + 1);
                byte[] bytes = temp.getBytes("utf-8");
                int byteLength = bytes.length;
                if (byteLength == 1) {
                    numBytes++;
                } else if (byteLength > 1) {
                    numBytes += 2;
                }
                // With maxLength 3 and "ab中d", a and b total 2 and 中 brings it to 4, so the result
                // is "ab...".
                if (numBytes > maxLength) {
                    break;
                }
                result.append(temp);
            }

            // Compares char counts, so the ellipsis is added only when some input was dropped.
            if (result.length() < str.length()) {
                result.append("...");
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        return result.toString();
    }

    public static String safeSubstring(String s, int start, int end) {
        String result = "";
        try {
            // A null string or an out-of-range position throws here, and the caught exception
            // leaves the result empty.
            result = s.substring(s.offsetByCodePoints(0, start), s.offsetByCodePoints(0, end));
        } catch (Exception ex) {
        }
        return result;
    }

}
