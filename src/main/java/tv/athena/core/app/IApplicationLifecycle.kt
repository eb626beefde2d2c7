/*
 * A single onCreate callback that implementers must provide, with no default.
 */
package tv.athena.core.app

interface IApplicationLifecycle {
    fun onCreate()
}
