package tv.athena.core.init

/**
 * A start-up step of the main process, run once by the program's start (StartupRunner).
 */
interface Initializer {
    fun init() {}

    fun initialize() {}
}
