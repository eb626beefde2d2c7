package tv.lorvenor.homeui.musicplayer

import android.os.Handler
import android.os.HandlerThread

/**
 * The thread every MediaPlayer call of MusicPlayer runs on; tasks are posted to its looper.
 */
class PlayerThread(name: String) : HandlerThread(name) {

    private val handler: Handler by lazy { Handler(looper) }

    fun post(task: Runnable) {
        handler.post(task)
    }

    fun postDelayed(task: Runnable, delayMs: Long) {
        handler.postDelayed(task, delayMs)
    }

    fun remove(task: Runnable) {
        handler.removeCallbacks(task)
    }
}
