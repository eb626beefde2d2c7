/*
 * Holds the integer player-state codes that MusicPlayer stores and compares, plus the shared log
 * tag.
 */
package tv.lorvenor.homeui.musicplayer

class MusicPlayerConfig {
    object PlayerState {
        const val IDLE = 0
        const val PLAYING = 1
        const val PAUSED = 2
        const val STOPPED = 3
    }

    companion object {
        const val TAG = "MusicPlayerService"
    }
}
