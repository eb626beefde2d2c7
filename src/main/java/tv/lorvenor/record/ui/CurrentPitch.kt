/*
 * Pairs a pitch value stored as a byte with an integer index.
 */
package tv.lorvenor.record.ui

data class CurrentPitch(val pitch: Byte, val index: Int)
