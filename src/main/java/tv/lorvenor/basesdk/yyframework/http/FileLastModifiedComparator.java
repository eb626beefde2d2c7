/*
 * Orders files oldest-first by modification time. It clamps the long difference so the int result
 * keeps its sign, because a 3,000,000,000 ms gap cast directly would wrap to a negative number.
 */
package tv.lorvenor.basesdk.yyframework.http;

import java.io.File;
import java.util.Comparator;

class FileLastModifiedComparator implements Comparator<File> {
    @Override
    public int compare(File file1, File file2) {
        long res = file1.lastModified() - file2.lastModified();
        if (res > Integer.MAX_VALUE) {
            return Integer.MAX_VALUE;
        }

        if (res < -Integer.MAX_VALUE) {
            return -Integer.MAX_VALUE;
        }

        return (int) res;
    }
}
