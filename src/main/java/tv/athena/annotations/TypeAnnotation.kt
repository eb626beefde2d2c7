/*
 * Module-internal class annotation, stored in bytecode but not exposed to reflection.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.CLASS

@Target(CLASS)
@Retention(AnnotationRetention.BINARY)
internal annotation class TypeAnnotation
