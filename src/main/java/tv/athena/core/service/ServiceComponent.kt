package tv.athena.core.service

/**
 * A service ServiceLocator starts: initialize() runs once, after the service is created.
 */
interface ServiceComponent {
    fun initialize() {}
}
