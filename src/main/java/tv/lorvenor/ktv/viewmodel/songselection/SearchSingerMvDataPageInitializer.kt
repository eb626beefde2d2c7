package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.MvDataPage

/**
 * Each call returns a separate instance, never one shared with others.
 */
internal object SearchSingerMvDataPageInitializer : () -> l<MvDataPage> {
    override fun invoke() = l<MvDataPage>()
}
