package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l
import tv.lorvenor.ktv.data.songselection.SearchResultDataPage

/**
 * Each invocation creates a separate instance, so no state is shared.
 */
internal object SearchAssociationDataPageInitializer : () -> l<SearchResultDataPage> {
    override fun invoke() = l<SearchResultDataPage>()
}
