/*
 * Declares an empty singleton object with no members or state.
 */
package tv.athena.util.registry

object Registry
