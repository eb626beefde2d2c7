/*
 * Orders path strings by the integer in the file name, read between the last '/' and the first '.'
 * after it. So "logs/9.txt" sorts before "logs/10.txt", which plain text order would reverse.
 */
package tv.lorvenor.basesdk.api.a;

import java.util.Comparator;

final class NumericFileNameComparator implements Comparator {
    @Override
    public int compare(Object filePath1, Object filePath2) {
        return compareNumericNames((String) filePath1, (String) filePath2);
    }

    public int compareNumericNames(String filePath1, String filePath2) {
        int lastSlashIndex = filePath1.lastIndexOf("/");
        int lastDotIndex = filePath1.indexOf(".", lastSlashIndex + 1);
        // Throws if the name has no dot or the part before it isn't an integer.
        int left = Integer.parseInt(filePath1.substring(lastSlashIndex + 1, lastDotIndex));

        int lastSlashIndex2 = filePath2.lastIndexOf("/");
        int lastDotIndex2 = filePath2.indexOf(".", lastSlashIndex2 + 1);
        int right = Integer.parseInt(filePath2.substring(lastSlashIndex2 + 1, lastDotIndex2));

        return Integer.compare(left, right);
    }
}
