package tv.athena.core.service

/**
 * An object that subscribes to EventBus and is told when it is released.
 */
interface IEventObserver {
    fun onRelease() {}
}
