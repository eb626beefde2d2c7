/*
 * Kept data holder that wraps a list of HomeAccompanimentInfo entries.
 */
package tv.lorvenor.homeui.song.viewmodel

import android.support.annotation.Keep
import tv.lorvenor.main.bean.HomeAccompanimentInfo

@Keep
data class SongList(val accompaniments: List<HomeAccompanimentInfo>)
