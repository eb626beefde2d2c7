package tv.athena.core.service

/**
 * A service ServiceLocator starts: init() runs once, after the service is created.
 */
interface IService {
    fun init() {}

    fun release() {}
}
