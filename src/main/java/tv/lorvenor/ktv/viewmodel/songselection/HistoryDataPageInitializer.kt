package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.MvDataPage

/**
 * Each call returns a new instance, so no two holders share one.
 */
internal object HistoryDataPageInitializer : () -> l<MvDataPage> {
    override fun invoke() = l<MvDataPage>()
}
