/*
 * Declares a singleton object whose only content is an empty nested Marker interface.
 */
package tv.athena.core.holder

object Singleton {
    interface Marker
}
