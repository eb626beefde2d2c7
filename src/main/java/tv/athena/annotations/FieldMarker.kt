/*
 * Another field-only marker, likewise recorded in bytecode but hidden from reflection.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.FIELD

@Target(FIELD)
@Retention(AnnotationRetention.BINARY)
annotation class FieldMarker
