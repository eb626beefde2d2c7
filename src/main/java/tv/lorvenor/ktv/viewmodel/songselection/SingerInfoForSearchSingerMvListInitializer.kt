package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l

/**
 * Each call builds a fresh instance, so nothing is shared between callers.
 */
internal object SingerInfoForSearchSingerMvListInitializer : () -> l<Map<String, String>> {
    override fun invoke() = l<Map<String, String>>()
}
