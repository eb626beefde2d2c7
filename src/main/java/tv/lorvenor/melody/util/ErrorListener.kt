/*
 * Logs MediaPlayer error codes under the MelodySound tag for any player this listener is attached
 * to.
 */
package tv.lorvenor.melody.util

import android.media.MediaPlayer
import android.media.MediaPlayer.OnErrorListener
import tv.athena.klog.api.KLog

/**
* 点歌音播放Error
*/
object ErrorListener: OnErrorListener {
    override fun onError(mp: MediaPlayer?, what: Int, extra: Int): Boolean {
        KLog.error("MelodySound", "setOnErrorListener what = $what, extra = $extra")
        // Returning true marks the error as handled, so no completion callback follows.
        return true
    }
}
