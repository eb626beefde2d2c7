package tv.athena.core.event

/**
 * Marks a class as an event sent over EventBus.
 */
interface Event
