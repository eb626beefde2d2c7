/*
 * Plays short mp3 clips from the melody folder in assets through one shared MediaPlayer that is
 * created only when first needed. playSound builds the asset path and hands it to a TaskExecutor
 * task. Under the object's lock, that task creates the player if needed, resets it, loads the
 * asset's file-descriptor range, prepares synchronously and starts playback. openSoundPlayer and
 * release lock on the same object, so creation, playback setup and release cannot interleave.
 * After release, the next play creates a new player.
 */
package tv.lorvenor.melody.util

import android.media.AudioManager
import android.media.MediaPlayer
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.taskexecutor.TaskExecutor

/**
 * 指定播放声音工具
 */
object MelodySound {

    private const val TAG = "MelodySound"

    private var mediaPlayer: MediaPlayer? = null

    /**
     * 播放器未创建时先创建
     */
    fun initSoundPlayer() {
        if (mediaPlayer == null) {
            openSoundPlayer()
        }
    }

    /**
     * @param key：文件名：melody/ + key + .mp3
     */
    fun playSound(key: String) {
        val assetName = "melody/$key.mp3"
        KLog.info(TAG, "playSound assetName = $assetName")
        playAsset(assetName)
    }
    /**
     * 播放asset下的音频文件名
     */
    private fun playAsset(assetName: String) {
        TaskExecutor.createTask {
            // 播放
            synchronized(this@MelodySound) {
                // The field is copied to a local so the null check and the later calls use one
                // reference.
                var mMediaPlayer = mediaPlayer
                if (mMediaPlayer == null) {
                    this@MelodySound.openSoundPlayer()
                    mMediaPlayer = mediaPlayer
                }
                if (mMediaPlayer != null) {
                    // reset returns the player to idle, so a new data source can be set whether
                    // the last clip finished or is still playing.
                    mMediaPlayer.reset()
                    val afd = AppContext.getContext().assets.openFd(assetName)
                    try {
                        mMediaPlayer.setDataSource(
                                afd.fileDescriptor,
                                afd.startOffset,
                                afd.length
                        )
                    } finally {
                        // The descriptor is closed even when setDataSource throws, and MediaPlayer
                        // lets the caller close it once that call returns.
                        afd.close()
                    }
                    mMediaPlayer.prepare()
                    mMediaPlayer.start()
                    true
                } else {
                    false
                }
            }
        }.onSuccess {
            // $it is the Boolean returned by the task block.
            KLog.info(TAG, "Play Success $it ! Asset $assetName")
        }.onError {
            KLog.info(TAG, "Play Error ! Asset $assetName")
        }.execute()
    }

    @Synchronized
    private fun openSoundPlayer() {
        KLog.info(TAG, "openSoundPlayer mediaPlayer is $mediaPlayer")
        if (mediaPlayer == null) {
            mediaPlayer = MediaPlayer().apply {
                setAudioStreamType(AudioManager.STREAM_MUSIC)
                setOnErrorListener(ErrorListener)
            }
        }
    }

    @Synchronized
    fun release() {
        mediaPlayer?.run {
            release()
            mediaPlayer = null
        }
    }
}
