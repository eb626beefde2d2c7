/*
 * Sorts by last-modified time in descending order by comparing the second file's time with the
 * first's.
 */
package tv.athena.klog.hide.util

import java.io.File

/**
 * Newest log file first.
 */
class LogFileComparator : Comparator<File> {
    override fun compare(o1: File, o2: File): Int = o2.lastModified().compareTo(o1.lastModified())
}
