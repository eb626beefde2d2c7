package tv.lorvenor.ktv.viewmodel.songselection

import android.arch.lifecycle.l

/**
 * Each invocation yields its own instance, so holders never share state.
 */
internal object SingerIdForMvListInitializer : () -> l<Long> {
    override fun invoke() = l<Long>()
}
