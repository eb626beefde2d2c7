/*
 * Declares a single no-argument initialize() hook for startup code to run.
 */
package tv.athena.core.startup

interface Initializer {
    fun initialize()
}
