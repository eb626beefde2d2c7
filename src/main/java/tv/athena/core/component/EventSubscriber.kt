package tv.athena.core.component

/**
 * Marks an object that registers with EventBus.
 */
interface EventSubscriber
