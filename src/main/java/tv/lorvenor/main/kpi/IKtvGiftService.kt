/*
 * Declares a gift timer with start, stop and one replaceable listener.
 */
package tv.lorvenor.main.kpi

interface IKtvGiftService {
    fun startTime()
    fun stopTime()
    fun setKtvGiftListener(listener: IKtvGiftListener)
    fun clearKtvGiftListener()
}
