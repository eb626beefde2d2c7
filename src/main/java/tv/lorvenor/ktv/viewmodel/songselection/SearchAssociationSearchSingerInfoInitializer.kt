package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l

/**
 * Each call creates its own instance, never a shared or cached one.
 */
internal object SearchAssociationSearchSingerInfoInitializer : () -> l<Map<String, String>> {
    override fun invoke() = l<Map<String, String>>()
}
