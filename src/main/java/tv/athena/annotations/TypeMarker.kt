/*
 * Class-level marker annotation kept in bytecode and not visible to runtime reflection.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.CLASS

@Target(CLASS)
@Retention(AnnotationRetention.BINARY)
annotation class TypeMarker
