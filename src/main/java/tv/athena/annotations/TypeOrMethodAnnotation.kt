/*
 * Annotation usable on classes and functions, retained in bytecode only and invisible to
 * reflection.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.CLASS
import kotlin.annotation.AnnotationTarget.FUNCTION

@Target(CLASS, FUNCTION)
@Retention(AnnotationRetention.BINARY)
annotation class TypeOrMethodAnnotation
