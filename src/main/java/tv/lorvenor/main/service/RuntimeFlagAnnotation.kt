/*
 * Declares a parameterless annotation for type usages, retained so reflection can read it at
 * runtime.
 */
package tv.lorvenor.main.service

@Target(AnnotationTarget.TYPE)
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeFlagAnnotation
