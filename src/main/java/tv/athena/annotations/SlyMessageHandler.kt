package tv.athena.annotations

/**
 * Marks a method that takes events from EventBus; its class's SlyBinder calls it.
 */
@Target(AnnotationTarget.FUNCTION)
annotation class SlyMessageHandler
