/*
 * Declares an empty singleton object with no members or behavior.
 */
package tv.athena.annotations

object AnnotationHolder
