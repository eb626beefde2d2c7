package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.SearchResultDataPage

/**
 * Each invocation returns a new instance, so no holder shares it.
 */
internal object SearchDataPageInitializer : () -> l<SearchResultDataPage> {
    override fun invoke() = l<SearchResultDataPage>()
}
