/*
 * Three hooks, empty by default; ServiceLocator calls start when it creates a service that
 * implements this.
 */
package tv.athena.core.service

interface ServiceLifecycle {
    fun start() {}

    fun onDestroy() {}

    fun release() {}
}
