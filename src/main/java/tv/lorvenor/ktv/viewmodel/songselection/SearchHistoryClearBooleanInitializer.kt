package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l

/**
 * Every call builds a fresh instance, so no state carries over.
 */
internal object SearchHistoryClearBooleanInitializer : () -> l<Boolean> {
    override fun invoke() = l<Boolean>()
}
