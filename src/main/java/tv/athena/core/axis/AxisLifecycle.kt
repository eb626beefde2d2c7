/*
 * Gives implementers a release hook whose default body is empty.
 */
package tv.athena.core.axis

interface AxisLifecycle {
    fun release() {}
}
