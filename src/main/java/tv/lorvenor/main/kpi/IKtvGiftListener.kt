/*
 * Declares callbacks carrying the seconds until the next gift and free gift amounts.
 */
package tv.lorvenor.main.kpi

interface IKtvGiftListener {
    fun onNextGiftTime(seconds: Int)
    fun onAddFreeGift(amount: Int)
}
