/*
 * Data-binding adapters that map layout attributes onto calls to PlayProgressWidget.
 */
package tv.lorvenor.widget.progressbar

import android.databinding.BindingAdapter

object PlayProgressBindings {

    @BindingAdapter("currentMvState")
    @JvmStatic
    fun setPlayState(v: PlayProgressWidget, state: Int) {
        // Only 1 means playing. Any other value, including 0, shows paused and so also hides the
        // loading indicator.
        when (state) {
            1 -> {
                v.setPlaying()
            }
            else -> {
                v.setPaused()
            }
        }
    }

    @BindingAdapter("socialVideoBuffering")
    @JvmStatic
    fun setLoadingState(v: PlayProgressWidget, isLoading: Boolean) {
        v.setLoading(isLoading)
    }
}
