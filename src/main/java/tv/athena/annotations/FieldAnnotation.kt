/*
 * Field-only annotation stored in class files but invisible to runtime reflection.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.FIELD

@Target(FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class FieldAnnotation
