package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.MvDataPage

/**
 * Every call returns a new instance rather than a cached one.
 */
internal object SingerMvDataPageInitializer : () -> l<MvDataPage> {
    override fun invoke() = l<MvDataPage>()
}
