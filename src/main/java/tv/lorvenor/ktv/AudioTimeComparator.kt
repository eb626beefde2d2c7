/*
 * Orders PubTimestampEvent values by audio time, ascending. An event with no data payload counts
 * as audio time 0.
 */
package tv.lorvenor.ktv

import tv.lorvenor.main.service.PubTimestampEvent

object AudioTimeComparator : Comparator<PubTimestampEvent> {
    override fun compare(o1: PubTimestampEvent, o2: PubTimestampEvent): Int {
        return compareAudioTime(o1, o2)
    }

    fun compareAudioTime(w1: PubTimestampEvent, w2: PubTimestampEvent): Int {
        val audioTime1 = w1.data?.audioTime ?: 0L
        val audioTime2 = w2.data?.audioTime ?: 0L
        return audioTime1.compareTo(audioTime2)
    }

}
