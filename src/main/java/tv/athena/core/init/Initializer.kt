package tv.athena.core.init

/**
 * A start-up step of the main process, run once by tv.athena.util.Startup.
 */
interface Initializer {
    fun init() {}

    fun initialize() {}
}
