package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l

/**
 * Each call builds a fresh instance, so holders never share one.
 */
internal object SearchAssociationSearchAllInfoInitializer : () -> l<Map<String, String>> {
    override fun invoke() = l<Map<String, String>>()
}
