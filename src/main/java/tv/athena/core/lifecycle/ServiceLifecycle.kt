/*
 * Offers release with an empty default, so implementing it costs nothing.
 */
package tv.athena.core.lifecycle

interface ServiceLifecycle {
    fun release() {}
}
