package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.SingerDataPage

/**
 * A new instance is created on each call, never a reused one.
 */
internal object SingerDataPageInitializer : () -> l<SingerDataPage> {
    override fun invoke() = l<SingerDataPage>()
}
