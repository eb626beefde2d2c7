/*
 * A release hook that is a no-op unless overridden.
 */
package tv.athena.core.service

interface IReleasable {
    fun release() {}
}
