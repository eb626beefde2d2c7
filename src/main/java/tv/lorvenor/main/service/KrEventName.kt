package tv.lorvenor.main.service

/**
 * Marks the event name of a response event class.
 */
@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.CLASS)
annotation class KrEventName(val value: String)
