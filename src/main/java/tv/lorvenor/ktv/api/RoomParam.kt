/*
 * Defines a marker annotation for value parameters that is kept only in source.
 */
package tv.lorvenor.ktv.api

@Target(AnnotationTarget.VALUE_PARAMETER)
@Retention(AnnotationRetention.SOURCE)
annotation class RoomParam
