/*
 * Annotation for functions and constructors, kept in compiled output but not readable by
 * reflection.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.CONSTRUCTOR
import kotlin.annotation.AnnotationTarget.FUNCTION

@Target(FUNCTION, CONSTRUCTOR)
@Retention(AnnotationRetention.BINARY)
annotation class MethodOrConstructorAnnotation
