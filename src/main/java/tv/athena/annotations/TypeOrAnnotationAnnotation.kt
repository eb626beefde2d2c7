/*
 * Annotation that may go on classes or on other annotation classes, with binary retention so
 * reflection cannot see it.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.ANNOTATION_CLASS
import kotlin.annotation.AnnotationTarget.CLASS

@Target(CLASS, ANNOTATION_CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class TypeOrAnnotationAnnotation()
