/*
 * Shortens strings to a display width by measuring each code point's UTF-8 byte length. A helper
 * slices a string by code point positions and returns an empty string when those positions are out
 * of range.
 */
package tv.lorvenor.roomchat.truncate;

import java.io.UnsupportedEncodingException;

public class TextTruncator {


    /**
     * Cuts the text to the given width, counting one-byte characters as 1 and others as 2,
     * and appends "..." when something was cut.
     */
    public static String truncate(String str, int maxwidth) {
        // Null is treated as empty text, which yields an empty result.
        if (str == null) {
            str = "";
        }
        StringBuffer result = new StringBuffer();
        int length = str.length();
        int width = 0;
        try {
            // i counts code points while the bound is the char length, so past the last code point
            // the helper returns an empty slice that adds no width and appends nothing.
            for (int i = 0; i < length; ) {
                int next = i + 1;
                String codePoint = substringByCodePoints(str, i, next);
                byte[] ch = codePoint.getBytes("utf-8");
                if (ch.length == 1) {
                    width += 1;
                } else if (ch.length > 1) {
                    width += 2;
                }
                // Stops at the first code point that would push width past maxwidth; e.g. maxwidth
                // 3 with "ab中d" keeps "ab" (width 2, then 4 with 中) and returns "ab...".
                if (width > maxwidth) {
                    break;
                }
                result.append(codePoint);
                i = next;
            }
            // The kept prefix equals the original exactly when nothing was cut, so comparing char
            // lengths detects truncation.
            if (result.length() < str.length()) {
                result.append("...");
            }
        } catch (UnsupportedEncodingException e) {
            // Every Java platform must support UTF-8, so this branch is not expected to run.
            e.printStackTrace();
        }
        return result.toString();
    }

    public static String substringByCodePoints(String s, int codePointBeginIndex, int codePointEndIndex) {
        // An out-of-range index throws and leaves this empty default as the result.
        String result = "";
        try {
            // Code point indexes are converted to char offsets, so a surrogate pair is never
            // split.
            int beginIndex = s.offsetByCodePoints(0, codePointBeginIndex);
            int endIndex = s.offsetByCodePoints(0, codePointEndIndex);
            result = s.substring(beginIndex, endIndex);
        } catch (Exception e) {
        }
        return result;
    }

}
