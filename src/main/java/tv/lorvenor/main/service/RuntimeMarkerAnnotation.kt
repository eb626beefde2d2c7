/*
 * Declares a parameterless annotation with default targets, retained so reflection can read it at
 * runtime.
 */
package tv.lorvenor.main.service

@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeMarkerAnnotation
