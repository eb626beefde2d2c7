/*
 * Song wraps one HomeAccompanimentInfo as an observable list-item view model. Its getters turn the
 * model's download fields, bitrate, pitch URL, cover and singers into display strings and resource
 * ids. setDownloadStatus, setPlayStatus and setPlayProcess change state and then call
 * notifyChange, so bound views read every getter again. Play state, start and end stamps and
 * playback progress belong to each item, and the play setters ignore ids other than acpId, except
 * for songId 0. download and playOrPause go to services found through ServiceLocator, and
 * playOrPause first fills in local paths when unzipPath is empty.
 */
package tv.lorvenor.homeui.song.viewmodel

import android.databinding.BaseObservable
import android.databinding.Bindable
import android.support.annotation.Keep
import android.text.TextUtils
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.homeui.OssImageUrl
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.DataSource
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.musicplayer.MusicPlayerConfig.PlayerState
import tv.lorvenor.homeui.song.binding.SongItemListener
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.kpi.SongFileUtils
import tv.lorvenor.widget.text.emptyText

@Keep
data class Song(val homeModel: HomeAccompanimentInfo, private var playState: Int = 0, private var startPlayTime: Long = 0L, private var endPlayTime: Long = 0L) : BaseObservable() {
    /**
     * Latest playback progress for this song. Only setPlayProcess with a matching id sets it, and
     * STOPPED or IDLE clears it; while it is null, playingProcess is 0 and isLoading is false.
     */
    private var playProcess: PlayProgress? = null
    companion object {
        val songClick: SongItemListener
            get() = mSongClick

        /**
         * One handler is created on the first read of songClick, and every Song shares it.
         */
        private val mSongClick by lazy { SongClickHandler() }

    }

    /**
     * Zero while playState is PLAYING. Otherwise it is the whole seconds between the last start and the
     * last end, e.g. start 10_000 ms and end 73_500 ms give 63.
     */
    val playedTime: Int
        get() {
            if (playState == PlayerState.PLAYING) {
                return 0
            }
            if (startPlayTime > 0) {
                return ((endPlayTime - startPlayTime) / 1000).toInt()
            }
            return 0
        }

    val singerName: String
        get() = getSingerNameByPlaceHolder("unknown")

    private fun getSingerNameByPlaceHolder(placeHolder: String = String.emptyText()): String {
        if (homeModel.singers.isEmpty()) {
            return placeHolder
        }
        // Joins at most five names with "/" and marks the rest with "...", so six singers A to F
        // give "A/B/C/D/E/...".
        return homeModel.singers.joinToString("/", String.emptyText(), String.emptyText(), limit = 5, truncated = "...") { it.name }
    }

    private fun getContentLength(): String = FileUtil.formatFileSize(homeModel.acpFileSize)

    /**
     * Estimates the downloaded bytes from the percentage, multiplying before dividing; a size of
     * 2,000,000 at progress 40 gives 800,000.
     */
    private fun getDownloadLength(): String = FileUtil.formatFileSize(homeModel.acpFileSize * homeModel.downloadProgress / 100)

    val showLength: String
        get() {
            val progress = homeModel.downloadProgress
            // Below 1 or above 99 only the total size shows; progress 40 shows "downloaded/total".
            if (1 > progress || 99 < progress) {
                return getContentLength()
            }
            return getDownloadLength() + "/" + getContentLength()
        }

    val qualityTag: Int
        get() {
            // 0 means no tag drawable, which is also what scoreTag returns for an empty pitchUrl.
            return if (homeModel.bitrate >= 320) R.drawable.tag_hq else 0
        }

    val scoreTag: Int
        get() {
            return if (TextUtils.isEmpty(homeModel.pitchUrl)) 0 else R.drawable.tag_score
        }

    val songName: String
        get() = homeModel.songName

    val downloadTag: Int
        @Bindable
        get() {
            return if (homeModel.downloadStatus == 87) R.drawable.downloaded_tag else R.drawable.cloud_not_download
        }

    val isShowDownloadStatus: Boolean
        @Bindable
        get() {
            return homeModel.downloadStatus == 81
        }

    val downloadStatus: Int
        @Bindable
        get() {
            // Codes 81, 82 and 83 share the icon that any unmatched code gets; 87 gives 0, so no
            // icon is drawn.
            return when (homeModel.downloadStatus) {
                81, 82, 83 -> R.drawable.icon_song_download
                87 -> 0
                86 -> R.drawable.download_to_retry
                84 -> R.drawable.download_to_pause
                else -> R.drawable.icon_song_download
            }
        }

    val playBg: Int
        @Bindable
        get() {
            return if (playState == PlayerState.PLAYING) R.color.item_song_playing else R.color.item_song_normal
        }

    val playingProcess: Int
        get() {
            // A paused song keeps its progress object but reports 0 here, because the percent
            // counts only while PLAYING.
            if (playProcess != null && playState == PlayerState.PLAYING) {
                return playProcess!!.percent
            }
            return 0
        }

    val playStatus: Int
        get() {
            return if (playState != PlayerState.PLAYING) 0 else 1
        }

    val isLoading: Boolean
        get() {
            // This does not check playState, so a song with unbuffered progress counts as loading
            // in any state.
            return if (playProcess != null) !playProcess!!.isBuffered else false
        }

    /**
     * Because progress defaults to 0, a call with only a status resets the progress;
     * setDownloadStatus(84) leaves progress at 0. A negative progress keeps the old value.
     */
    fun setDownloadStatus(status: Int = -1, progress: Int = 0) {
        if (status != -1) {
            homeModel.downloadStatus = status
        }
        if (progress >= 0) {
            homeModel.downloadProgress = progress
        }
        notifyChange()
    }

    val acpId: Long
        get() {
            return homeModel.acpId
        }

    val acpUrl: String
        get() = homeModel.acpUrl

    /**
     * Returns true when this item took the new state. With songId 0 the state is copied without
     * stamping times or clearing progress.
     */
    fun setPlayStatus(songId: Long, playState: Int): Boolean {

        // songId 0 only affects the song that is currently playing
        if (songId == 0L) {
            if (this.playState == PlayerState.PLAYING) {
                this.playState = playState
                notifyChange()
                return true
            }
        } else if (songId == acpId) {
            this.playState = playState
            // Entering PLAYING stamps the start time and any other state stamps the end time.
            // playedTime depends on both.
            if (playState == PlayerState.PLAYING) {
                startPlayTime = System.currentTimeMillis()
            } else {
                endPlayTime = System.currentTimeMillis()
            }
            // STOPPED and IDLE drop the progress, so playingProcess falls to 0 and isLoading to
            // false.
            if (playState == PlayerState.STOPPED || playState == PlayerState.IDLE) {
                playProcess = null
            }
            notifyChange()
            return true
        }
        return false
    }

    fun setPlayProcess(songId: Long, progress: PlayProgress) {
        // Each list item gets every progress update; only the item whose acpId matches stores it.
        if (songId == acpId) {
            playProcess = progress
            notifyChange()
        }
    }

    val coverThumbnail: String
        get() = OssImageUrl.compressUrl(homeModel.coverUrl, 50)

    fun toRecordInfo(): RecordInfo {
        return RecordInfo.CREATOR.fromAccompaniment(homeModel)
    }

    fun download() {
        ServiceLocator.getService(ISongDownloadService::class.java)!!.startDownload(homeModel)
    }

    fun playOrPause(from: Int = 0) {
        ServiceLocator.getService(IMusicPlayerService::class.java)!!.toggleMusic(getDataSource(from))
    }

    private fun getDataSource(from: Int): DataSource {
        // An empty unzipPath means the local paths were never filled in, so they are filled before
        // the model builds its data source.
        if (TextUtils.isEmpty(homeModel.unzipPath)) {
            toHomeAccompaniment()
        }
        return homeModel.getMusicPlayDataSource(from)
    }

    val resZipUrl: String
        get() = homeModel.zipUrl

    /**
     * Fills in the local zip paths and the singer names of [homeModel] and returns it.
     */
    fun toHomeAccompaniment(): HomeAccompanimentInfo {
        homeModel.apply {
            zipPath = SongFileUtils.getZipPathById(acpId)
            unzipPath = SongFileUtils.getUnZipPathById(acpId, zipMd5)
            // Uses the empty placeholder, unlike singerName, which falls back to "unknown".
            singerNameListString = getSingerNameByPlaceHolder()
        }
        return homeModel
    }
}
