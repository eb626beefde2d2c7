/*
 * Declares an empty singleton object with no members.
 */
package tv.athena.http.api.annotations

object Annotations
