package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.MvDataPage

/**
 * Each call builds a fresh instance, so nothing is shared between holders.
 */
internal object HotDataPageInitializer : () -> l<MvDataPage> {
    override fun invoke() = l<MvDataPage>()
}
