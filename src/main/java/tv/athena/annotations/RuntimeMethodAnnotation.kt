/*
 * Function annotation with runtime retention, so reflection can read it while the program runs.
 */
package tv.athena.annotations

import kotlin.annotation.AnnotationTarget.FUNCTION

@Target(FUNCTION)
@Retention(AnnotationRetention.RUNTIME)
annotation class RuntimeMethodAnnotation
