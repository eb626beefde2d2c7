/*
 * Marks an Int as a sing status, readable through reflection at runtime.
 */
package tv.lorvenor.homeui.bean

import kotlin.annotation.AnnotationRetention
import kotlin.annotation.Retention

@Retention(AnnotationRetention.RUNTIME)
annotation class SingStatusRange
