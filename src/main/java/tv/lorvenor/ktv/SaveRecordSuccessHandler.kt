package tv.lorvenor.ktv

import tv.athena.util.toast.ToastUtils
import tv.lorvenor.main.R

/**
 * Shows a success toast only when the save result is true; false or null shows nothing.
 */
object SaveRecordSuccessHandler : (Boolean?) -> Unit {
    override fun invoke(saved: Boolean?) {
        if (saved ?: false) {
            ToastUtils.show(R.string.screen_save_song_success)
        }
    }
}
