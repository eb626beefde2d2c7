package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l

/**
 * Returns a new instance on every call, so none is reused.
 */
internal object SearchAssociationSearchMvInfoInitializer : () -> l<Map<String, String>> {
    override fun invoke() = l<Map<String, String>>()
}
