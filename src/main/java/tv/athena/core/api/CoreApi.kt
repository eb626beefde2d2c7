/*
 * An interface with one optional release hook that does nothing unless overridden.
 */
package tv.athena.core.api

interface CoreApi {
    fun release() {}
}
