/*
 * Holds the state of the karaoke singing screen for one room: the current requested song and
 * singer, a stage value, playback progress, the countdown, the MV switch, the original-song switch
 * and error codes, all published as LiveData. The stage moves between 1, 2, 3 and 4 through
 * changeStage, which prepareSing, startSing, onEndSing, onEmptySongList and the timers call.
 * changeStage also records or reports the singing time and calls exitRoom when leaving stage 4.
 * Timed work runs on TaskExecutor: a one-second countdown ends in a ready request or a forced
 * start, and a one-second progress tick reschedules itself while stage is 2. Server calls go
 * through SongRepository on the io scheduler with results on the main thread; onCleared disposes
 * them together with the timers, the player and the EventBus registration.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.graphics.Color
import android.media.AudioManager
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.ForegroundColorSpan
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.file.FileUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.taskexecutor.TaskHandle
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.IMvDownloadService
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.basesdk.kpi.basedatarepository.ApiResponse
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.RoomInfo
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.api.SongRepository
import tv.lorvenor.ktv.event.AccompanimentPlayEndEvent
import tv.lorvenor.ktv.event.SingerChangedEvent
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.bean.Marker
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.service.ContinuePlaySongEvent
import tv.lorvenor.main.service.EndSingEvent
import tv.lorvenor.main.service.EndSingRespData
import tv.lorvenor.main.service.NotReadyToSingEvent
import tv.lorvenor.main.service.PauseSongEvent
import tv.lorvenor.main.service.RequestedSong
import tv.lorvenor.main.service.SwitchSingModeEvent
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.utils.VideoPlayerWrapper

/**
 * 唱歌界面逻辑
 */
class MVControllerViewModel(application: Application) : AndroidViewModel(application) {
    @Retention(AnnotationRetention.RUNTIME)
    annotation class StageType

    /**
     * The song the screen works on. prepareSing, startSing and recoverSinging set it, and
     * onEmptySongList clears it to null. Every server request reads songId from it and skips the
     * call when it is missing.
     */
    private var requestedSong: RequestedSong? = null

    /**
     * Uid of the user who sings the current song, or 0 after the list empties. isCurrentSinger
     * compares the logged-in user against it to choose between the singer and audience branches.
     */
    private var singerUid: Long = 0

    /**
     * 当前的唱歌模式
     */
    private var singMode = 0

    /**
     * 已播放的进度
     */
    private var playedProgress = 0L

    /**
     * The last non-zero singer. prepareSing compares it with the new singer so the reminder dialog
     * only appears when the singer changes, even across an empty-list gap.
     */
    private var previousSingerUid = 0L
    /**
     * The pending one-second progress tick. Always replace or cancel it while holding the
     * singProgressLiveData lock, as updateSingingProgress and onCleared do.
     */
    private var singingProgressTask: TaskHandle? = null
    /**
     * Shared by the countdown and the prepare-timeout task, so starting either one cancels
     * whichever is pending.
     */
    private var countDownTask: TaskHandle? = null
    /**
     * Subscription to the original-song download progress, which the singer branch of prepareSing
     * opens. It is disposed when the next song is prepared and in onCleared.
     */
    private var originalSongDisposable: Disposable? = null

    /**
     * Time onEndSing entered stage 4. onEmptySongList uses it to keep the end stage visible for at
     * least 3 seconds.
     */
    private var emptyListStartTime = 0L

    /**
     * Set last in onCleared. Tick callbacks that are already queued check it so they do not touch
     * the released player.
     */
    private var cleared = false

    /**
     * 底层播放模块
     */
    val audioModel = VideoPlayerWrapper(application)

    companion object {
        // Held in the companion, so it is shared by every instance in the process. The next view
        // model starts with the last MV choice, and audience members return to it on each song
        // change.
        private var lastMvSwitch = true
    }

    /** 进度数据 */
    val audioProgress: Long
        get() = audioModel.currentPosition

    /**
     * 唱歌阶段 {1:准备 2:演唱中 3:无歌曲 4:演唱结束}
     */
    val stageLiveData = MutableLiveData<Int>()

    /**
     * 倒计时时长数据
     */
    val countDownLiveData = MutableLiveData<Int>()

    /**
     * 开启MV的开关
     */
    var mMvSwitchLiveData = MutableLiveData<Boolean>()
        /**
         * Only setMvSwitch, prepareSing and recoverSinging change the switch; the UI observes it.
         */
        private set

    /**
     * 歌手状态。
     */
    var isSinging = MutableLiveData<Boolean>()
        /**
         * Mirrors whether the song is playing or paused. toggleSing branches on it, so it must
         * never be null; init seeds it with false.
         */
        private set

    /**
     * 当前歌曲进度
     */
    val singProgressLiveData = MutableLiveData<Long>()

    /** 听众端卡顿提示 */
    val audienceShowCatonTipsLiveData = MutableLiveData<Boolean>()

    /**
     * 歌手未准备好的提示语
     */
    val notReadyTipLiveData = MutableLiveData<String>()

    /**
     * 异常状态通知
     */
    val prepareErrorLiveData = MutableLiveData<Int>()
    /**
     * Carries download progress and the original-song results that toggleOriginalSong and
     * downloadOriginalSong produce.
     */
    val toastLiveData = MutableLiveData<ActionResult>()
    /**
     * Kept in line with room.isOriginalSongOn after each toggle; for the singer, startSing also
     * seeds it from the room.
     */
    val originalSongOnLiveData = MutableLiveData<Boolean>() //原唱开关状态
    /**
     * Receives the payload of the end-sing event before the stage moves to 4.
     */
    val endSingDataLiveData = MutableLiveData<EndSingRespData>()

    /**
     * Wall-clock start of the current singing period, or -1 when none is running. changeStage sets
     * it on entering stage 2, and reportSingingStats resets it to -1.
     */
    private var singStartTime = -1L

    /**
     * Holds every repository and download subscription so onCleared can dispose of all of them at
     * once.
     */
    private val compositeDisposable = CompositeDisposable()

    /**
     * 提示跟随的提示语
     */
    val dialogResLiveData = MutableLiveData<Int>()

    /**
     * Registers with the EventBus first so the annotated handlers below receive events. The
     * LiveData seeds that follow are required: later code reads several of them with !!.
     * changeStage(3) starts from a null stage, so none of its timing or exit branches run.
     */
    init {
        EventBus.register(this)

        mMvSwitchLiveData.value = lastMvSwitch
        isSinging.value = false
        prepareErrorLiveData.value = 0
        audienceShowCatonTipsLiveData.value = false
        singProgressLiveData.value = 0

        countDownLiveData.value = 0
        changeStage(3)

        audioModel.setCallback(object : VideoPlayerWrapper.PlayerCallback {
            override fun onLowerQualityUnavailable() {
                // Only the first quality warning is shown. prepareSing and recoverSinging reset
                // the flag for the next song.
                if (audienceShowCatonTipsLiveData.value!!) {
                    //不再弹出多次
                    return
                }
                audienceShowCatonTipsLiveData.value = true
            }

            override fun onRetry() {
                reportSingEvent("9")
            }
        })

        originalSongOnLiveData.value = true
        notReadyTipLiveData.value = ""
    }

    /**
     * 获取当前歌曲
     */
    fun getRequestedSong() = requestedSong

    /**
     * 获取当前歌手的uid
     */
    fun getSingerUid() = singerUid


    /**
     * mv开关的设置
     */
    fun setMvSwitch(on: Boolean) {
        // An unchanged value returns early, so nothing is persisted or reported twice.
        if (mMvSwitchLiveData.value == on) {
            return
        }
        mMvSwitchLiveData.value = on
        lastMvSwitch = on
        // The choice goes to the companion field for this process and to shared prefs under
        // key_ktv_last_enable_mv.
        SharedPrefsCache.getInstance()?.put("key_ktv_last_enable_mv", on)

        if (on) {
            reportSingEvent("7")
        } else {
            reportSingEvent("6")
        }
        KLog.info("MVControllerViewModel", "update MV Switch $on")
    }

    /**
     * 获取播放的MV源，若是本地可播放文件，则优先选择本地文件
     */
    fun getPlayableMv(): Marker {
        // A local file wins when it exists on disk. It is wrapped in a new VideoInfo with id -1
        // and the local path; otherwise the online marker from the song is returned as is. With no
        // song or no mv the result is VideoInfo(-2, "").
        val song = requestedSong
        if (song != null) {
            song.mv?.let { video ->
                return if (FileUtils.exists(video.mvFilePath)) {
                    KLog.info("MVControllerViewModel", "Local Mv Exist! Use local : ${File(video.mvFilePath).exists()}")
                    MvInfo.VideoInfo(-1, video.mvFilePath)
                } else {
                    KLog.info("MVControllerViewModel", "Local Mv Not Exist! Use onLine")
                    video
                }
            }
        }
        return MvInfo.VideoInfo(-2, "")
    }

    /**
     * 设置进度
     */
    fun seekTo(progress: Long) {
        if (progress < 0) {
            KLog.info("MVControllerViewModel", "Invalid Progress $progress")
            return
        }
        // An audience member who is still in stage 1 follows the singer's published position. If
        // the countdown has already reached 0, this also moves the stage to 2; the seek and
        // progress update happen in both cases.
        if (!isCurrentSinger(AccountManager.getUserId())
                && stageLiveData.value == 1) {
            if (countDownLiveData.value!! <= 0) {
                changeStage(2)
            }
            KLog.info("MVControllerViewModel", "Skip to Prepare state! ${stageLiveData.value}")
            audioModel.seekTo(progress)
            updateSingingProgress(progress)
            return
        }

        // Anywhere else, seeking only applies while the MV is shown and the stage is 2; other
        // calls are ignored.
        if (mMvSwitchLiveData.value!! && stageLiveData.value == 2) {
            KLog.info("MVControllerViewModel", "Seek Progress: $progress ${stageLiveData.value}")
            audioModel.seekTo(progress)
            updateSingingProgress(progress)
        }
    }

    /**
     * 预加载MV
     */
    fun preloadMv() {
        // With the MV switch off, nothing is prepared and playedProgress is kept for later.
        if (!mMvSwitchLiveData.value!!) {
            KLog.info("MVControllerViewModel", "Mv Had Closed, Skip preload")
            return
        }

        val playableMv = getPlayableMv()
        audioModel.prepare(playableMv, object : VideoPlayerWrapper.PreloadCallback {
            override fun onPreloadCompleted() {
                // The callback can arrive after the song has changed. When the current playable
                // marker no longer equals the one that was prepared, the result is dropped.
                if (playableMv != getPlayableMv()) {
                    KLog.warn("MVControllerViewModel", "Video Source Had Changed! ")
                    return
                }

                val stage = stageLiveData.value
                // An audience member still in stage 1 with a known position jumps straight into
                // stage 2 at that position. For example, playedProgress 42000 starts the tick at
                // 42000.
                if (!isCurrentSinger(AccountManager.getUserId())
                        && stage != null && stage == 1 && playedProgress > 0) {
                    changeStage(2)
                    updateSingingProgress(playedProgress)
                    KLog.info("MVControllerViewModel", "onPreloadCompleted! to Singing")
                } else {
                    KLog.info("MVControllerViewModel", "onPreloadCompleted! ")
                }

                // The stored position is used once and cleared afterwards, whichever branch ran.
                playedProgress = 0L
            }
        })
        // The seek is issued right after prepare, so it uses the position that initSinging or
        // recoverSinging stored.
        if (playedProgress >= 0) {
            audioModel.seekTo(playedProgress)
        }
    }

    /**
     * 演唱结束
     */
    fun onEndSing(endSingEvent: EndSingEvent) {
        // The end data is published before the stage changes, so observers of stage 4 can read it.
        endSingDataLiveData.value = endSingEvent.data
        changeStage(4)
        emptyListStartTime = System.currentTimeMillis()
        // The empty task only serves as a 5-second timer. If nothing moved the stage away from 4
        // in the meantime, it falls back to 3, and changeStage then exits the room.
        TaskExecutor.execute {

        }.onComplete {
            if (stageLiveData.value == 4) {
                changeStage(3)
            }
        }.runAfter(5000)
    }

    /**
     * 歌曲切换，准备状态
     */
    fun prepareSing(requestedSong: RequestedSong) {
        this.requestedSong = requestedSong
        notReadyTipLiveData.value = ""
        // The old singer is kept only when it was real (greater than 0), so a 0 left by an empty
        // list does not overwrite the last actual singer.
        previousSingerUid = if (singerUid > 0) singerUid else previousSingerUid
        singerUid = requestedSong.uid
        audienceShowCatonTipsLiveData.value = false

        // Stage 1 and a countdown of 5 come before startCountDownTask, because the task exits at
        // once when the stage is not 1.
        changeStage(1)
        countDownLiveData.value = 5
        isSinging.value = false

        startCountDownTask()
        if (isCurrentSinger(AccountManager.getUserId())) {
            if (previousSingerUid != singerUid) {
                // The dialog text is chosen before the switch is turned back on, so the second
                // reminder variant only appears when the singer had the MV off.
                dialogResLiveData.value = if (!mMvSwitchLiveData.value!!) {
                    R.string.mv_sing_remind_dialog2
                } else {
                    R.string.mv_sing_remind_dialog
                }
            } else {
                dialogResLiveData.value = 0
            }
            // 重新打开MV开关
            if (!mMvSwitchLiveData.value!!) {
                mMvSwitchLiveData.value = true
            }
            // Only the singer hands the song's mv to the download service and watches its
            // original-song progress. The old subscription is disposed first so only one stays
            // open.
            ServiceLocator.getService(IMvDownloadService::class.java)?.startSing(requestedSong.mv)
            originalSongDisposable?.dispose()
            originalSongDisposable = ServiceLocator.getService(IMvDownloadService::class.java)?.getOriginalSongObservable()?.subscribe(
                    Consumer { t ->
                        KLog.info("MVControllerViewModel", "Progress: ${t.progress} ${t.remoteUrl}")
                    }, Consumer { }, Action {

            })
            KLog.info("MVControllerViewModel", "Singer Prepare to Sing ${isSinging.value} Singer: $previousSingerUid -> $singerUid")
        } else {
            // An audience member goes back to the process-wide MV choice, which a singer turn may
            // have forced on.
            if (mMvSwitchLiveData.value != lastMvSwitch) {
                mMvSwitchLiveData.setValue(lastMvSwitch)
            }
            originalSongDisposable?.dispose()
            ServiceLocator.getService(IMvDownloadService::class.java)?.startSing(null)
            KLog.info("MVControllerViewModel", "Audience prepare ${isSinging.value}")
        }
        EventBus.post(SingerChangedEvent(singerUid))
        prepareErrorLiveData.setValue(0)
    }


    /**
     * 唱歌
     */
    fun startSing(requestedSong: RequestedSong, singMode: Int) {
        // The log line prints the old song id, because requestedSong is replaced only on the next
        // line.
        KLog.info("MVControllerViewModel", "Start to sing ${requestedSong.songId} preMv: ${this.requestedSong?.songId}  ${isSinging.value}")
        this.requestedSong = requestedSong
        isSinging.value = true
        this.singMode = singMode
        // changeStage(2) records singStartTime only when coming from another stage. The assignment
        // below then resets it unconditionally, so a repeated startSing restarts the timing.
        changeStage(2)
        updateSingingProgress(0)

        singStartTime = System.currentTimeMillis()
        prepareErrorLiveData.setValue(0)
        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("ktv_sing")
        if (isCurrentSinger(AccountManager.getUserId())) {
            // The singer takes the original-song state from the room, defaulting to true when
            // there is no room.
            originalSongOnLiveData.value = KtvRoomHolder.getRoom()?.isOriginalSongOn ?: true
        }
    }



    /**
     * 歌曲列表为空。距演唱结束不足3秒时，延迟切换阶段
     */
    fun onEmptySongList() {
        // Example: if the end happened 1200 ms ago, the switch to stage 3 is delayed by 1800 ms,
        // and only if the stage is still 4 by then. When emptyListStartTime is still 0, the
        // elapsed time is large and the switch is immediate.
        val elapsed = System.currentTimeMillis() - emptyListStartTime
        val minDelay = 3000L
        if (elapsed < minDelay) {
            TaskExecutor.execute {

            }.onComplete {
                if (stageLiveData.value == 4) {
                    changeStage(3)
                }
            }.runAfter(minDelay - elapsed)
        } else {
            changeStage(3)
        }
        // The state below is cleared even when the stage change is deferred, so the deferred task
        // only changes the stage.
        previousSingerUid = singerUid
        singerUid = 0L
        playedProgress = 0
        singingProgressTask?.cancel()
        isSinging.value = false
        requestedSong = null
        EventBus.post(SingerChangedEvent(singerUid))
        KLog.info("MVControllerViewModel", "requested song empty")
    }


    /**
     * 切换阶段
     */
    private fun changeStage(stage: Int) {
        // Only one branch runs. Entering 2 starts timing; leaving 2 reports and resets it; leaving
        // 4 exits the room. A move from 4 straight to 2 therefore starts timing without calling
        // exitRoom.
        if (stageLiveData.value != 2 && stage == 2) {
            singStartTime = System.currentTimeMillis()
        } else if (stageLiveData.value == 2 && stage != 2) {
            reportSingingStats()
        } else if (stageLiveData.value == 4 && stage != 4) {
            KtvRoomHolder.getRoom()?.exitRoom()
        }
        KLog.info("MVControllerViewModel", "MvStage ${stageLiveData.value} -> $stage")
        stageLiveData.value = stage
    }

    /**
     * 演唱时长统计
     */
    fun reportSingingStats() {
        // Only the singer reports, and only when timing is running. Example: singStartTime set
        // 95400 ms ago gives key4 "95".
        if (singStartTime > 0 && isCurrentSinger(AccountManager.getUserId())) {
            KLog.info("MVControllerViewModel", "report headset state : ${(getApplication<Application>().getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn()}")
            val room = KtvRoomHolder.getRoom()
            HiidoReporter.reportEvent("7016", "0093",
                    mapOf("key1" to (room?.roomUid ?: 0).toString(), //房间ID
                            "key2" to (room?.roomTypeCode ?: ""), //房间类型
                            "key3" to (requestedSong?.mv?.mvId ?: 0).toString(), //MV ID
                            "key4" to ((System.currentTimeMillis() - singStartTime) / 1000).toString(), //演唱时长
                            "key5" to (requestedSong?.songId ?: 0).toString(), //点歌ID
                            // 设置是否插入耳机：1 为插入，0 未插入
                            "key6" to if ((getApplication<Application>().getSystemService(Context.AUDIO_SERVICE) as AudioManager).isWiredHeadsetOn()) {
                                "1"
                            } else {
                                "0"
                            }
                    )
            )
        }
        KLog.info("MVControllerViewModel", "Singing Time: ${(System.currentTimeMillis() - singStartTime) / 1000}")
        // The reset happens even when nothing was reported, so a second call reports nothing until
        // stage 2 is entered again.
        singStartTime = -1L
    }

    /**
     * 进去房间时的歌曲状态
     */
    fun initSinging(roomInfo: RoomInfo) {
        val songs = roomInfo.requestedSongs
        // No songs, or a singStatus of 0, is handled like an empty list.
        if (songs == null || songs.isEmpty() || roomInfo.singStatus == 0) {
            KLog.info("MVControllerViewModel", "RequestSong ${roomInfo.requestedSongs?.size ?: 0} Status: ${roomInfo.singStatus}")
            onEmptySongList()
            return
        }

        val song = songs[0]
        song.mv.selectDownloadResources()
        //正在播放，且 Audio Progress有效
        val playingSong = AudioModel.requestedSong
        // The audio player is already playing this same song with a positive position, so the
        // state is rebuilt from it instead of counting down again.
        if (playingSong != null && playingSong.songId == song.songId && AudioModel.currentPlayTime > 0) {
            recoverSinging(roomInfo)
            KLog.info("MVControllerViewModel", "Audio Model Progress Valid, continue Play")
            return
        }

        // prepareSing replaces requestedSong, so the comparison below checks the published
        // timestamp against the new first song.
        prepareSing(song)
        if (!isCurrentSinger(AccountManager.getUserId())) {
            //设置Mock进度条
            if (roomInfo.lastPubTimeStamp?.songId == requestedSong?.songId) {
                playedProgress = roomInfo.lastPubTimeStamp?.mvTime ?: 0
                KLog.info("MVControllerViewModel", "set Init HadPlayedProgress $playedProgress")
            } else {
                playedProgress = 0
            }
        } else {
            playedProgress = 0L
        }
        // prepareSing set this to false; it is reset here from the room's status, which is true
        // only for status 1.
        isSinging.value = roomInfo.singStatus == 1
        KLog.info("MVControllerViewModel", "initSinging MV ${isSinging.value}")
    }

    /**
     * 恢复唱歌状态
     */
    private fun recoverSinging(info: RoomInfo) {
        // The caller guarantees at least one song, which makes the !! safe here.
        val song = info.requestedSongs!![0]
        requestedSong = song
        singerUid = requestedSong!!.uid
        audienceShowCatonTipsLiveData.value = false
        // Stored before preloadMv so the preload seeks to the player's current time.
        playedProgress = AudioModel.currentPlayTime
        mMvSwitchLiveData.value = true
        preloadMv()
        // startSing resets progress to 0. The next line overrides that with the player's time, so
        // the tick continues from the real position.
        startSing(requestedSong!!, info.singMode)
        updateSingingProgress(AudioModel.currentPlayTime)
        isSinging.value = info.singStatus == 1
        mMvSwitchLiveData.value = true
        originalSongOnLiveData.value = !AudioModel.isPlayerAccompaniment
        KLog.info("MVControllerViewModel", "recoverSinging MV ${isSinging.value}")
    }

    /**
     * 暂停唱歌
     */
    fun pauseSing(progress: Long) {
        isSinging.value = false
        // Only a positive progress seeks the player, stops the tick and pins the shown value;
        // otherwise only isSinging changes.
        if (progress > 0) {
            audioModel.seekTo(progress)
            singingProgressTask?.cancel()
            singProgressLiveData.value = progress
        }
        KLog.info("MVControllerViewModel", "pause Sing")
    }

    /**
     * 恢复唱歌
     */
    fun resumeSing() {
        isSinging.value = true
        // The tick restarts from the stored value; init seeded it, so it is never null.
        updateSingingProgress(singProgressLiveData.value!!)
        KLog.info("MVControllerViewModel", "Continue to Sing")
    }

    /**
     * 获取歌手信息
     */
    fun getSingerInfo(): UserInfo? {
        val room = KtvRoomHolder.getRoom()
        return room?.getUserInfo(singerUid)
    }

    /**
     * 获取进度文本
     */
    fun getProgressText(): Spannable {
        val duration = requestedSong?.mv?.duration ?: 0L
        // The progress is converted from milliseconds and capped at the mv duration. Example:
        // 65000 ms with duration 200 shows "01:05/03:20", and only the first part is colored.
        val kCurrentProgress = Math.min(singProgressLiveData.value!! / 1000, duration)

        val builder = SpannableStringBuilder()
        builder.append(formatTime(kCurrentProgress))
        builder.setSpan(ForegroundColorSpan(Color.parseColor("#FF4A00")), 0, builder.length,
                Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        builder.append("/")
        builder.append(formatTime(duration))

        return builder
    }

    /**
     * 格式化时间
     */
    private fun formatTime(timeInSeconds: Long): String {
        // Example: 125 gives mins 2 and secs 5, which formats as "02:05"; 600 gives "10:00".
        val mins = timeInSeconds / 60
        val secs = timeInSeconds % 60
        return "${if (mins < 10) "0" else ""}$mins:${if (secs < 10) "0" else ""}$secs"
    }

    /**
     * 定时统计当前进度
     */
    private fun updateSingingProgress(newProgress: Long) {
        // setValue is only allowed on the main thread, so calls from other threads use postValue.
        if (Looper.getMainLooper() == Looper.myLooper()) {
            singProgressLiveData.value = newProgress
        } else {
            singProgressLiveData.postValue(newProgress)
        }

        // Holding the same lock as onCleared means a tick cannot be scheduled while it is being
        // cancelled. Each call replaces the pending tick, so only one chain runs at a time.
        synchronized(singProgressLiveData) {
            singingProgressTask?.cancel()
            singingProgressTask = TaskExecutor.execute {}.onComplete {
                if (cleared) {
                    KLog.info("MVControllerViewModel", "Had cleared! exit!")
                    return@onComplete
                }
                if (stageLiveData.value == null || stageLiveData.value != 2) {
                    KLog.info("MVControllerViewModel", "Not Singing?, exit")
                    return@onComplete
                }
                // When another caller stored a different value in the meantime, this chain stops
                // and leaves the newer chain running.
                if (newProgress != singProgressLiveData.value) {
                    KLog.info("MVControllerViewModel", "Had been override? ${singProgressLiveData.value} : $newProgress")
                    return@onComplete
                }

                val videoProgress = audioModel.currentPosition
                KLog.info("MVControllerViewModel", "Video Progress ${mMvSwitchLiveData.value} -> $videoProgress")
                // With the MV shown, the player position drives progress. Otherwise progress
                // advances by a fixed 1000 per tick, so 3000 becomes 4000.
                updateSingingProgress(if (mMvSwitchLiveData.value!!) videoProgress else newProgress + 1000)
            }.runAfter(1000)
        }
    }

    /**
     * 开始倒计时
     */
    private fun startCountDownTask() {
        // prepareSing sets the count to 5. Each tick lowers it by one, so it reaches 0 after 5
        // seconds, and the sixth tick, about 6 seconds in, acts on it.
        countDownTask?.cancel()
        countDownTask = TaskExecutor.execute {
        }.onComplete {
            //阶段已变化则退出
            if (stageLiveData.value == null || stageLiveData.value != 1) {
                KLog.info("MVControllerViewModel", "Stage had changed?")
                return@onComplete
            }

            val curCount = countDownLiveData.value!!
            if (curCount <= 0) {
                // The singer asks the server to start, with one retry. Everyone else waits 3 more
                // seconds for stage 2 before forcing it.
                if (singerUid == AccountManager.getUserId()) {
                    sendReadyToSing(1)
                    KLog.info("MVControllerViewModel", "Notify prepare Completed! Request to Sing")
                } else {
                    KLog.info("MVControllerViewModel", "Continue to waiting ")
                    startPrepareTimeTask()
                }
                return@onComplete
            }
            KLog.info("MVControllerViewModel", "Count down $curCount")
            countDownLiveData.value = curCount - 1
            startCountDownTask()
        }.runAfter(1000)
    }

    /**
     * 等待3秒后，仍在准备阶段则强制进入演唱阶段
     */
    private fun startPrepareTimeTask() {
        countDownTask?.cancel()
        countDownTask = TaskExecutor.execute {
        }.onComplete {
            //阶段已变化则退出
            if (stageLiveData.value == null || stageLiveData.value != 1) {
                KLog.info("MVControllerViewModel", "Stage had changed?")
                return@onComplete
            }
            // The audience starts the progress tick from 0 when the singer has not started within
            // the timeout.
            changeStage(2)
            updateSingingProgress(0)
            KLog.info("MVControllerViewModel", "Timeout to singing , go singing now! ")
        }.runAfter(3000)
    }

    /**
     * This method receives EventBus events. The end-sing request gets one retry; a second failure
     * publishes error 1.
     */
    @RuntimeMethodAnnotation
    fun onAudioPlayEnd(event: AccompanimentPlayEndEvent) {
        KLog.info("MVControllerViewModel", "onPlayEnd")
        sendEndSongs(1)
    }


    /**
     * 切换唱歌状态
     */
    fun toggleSing() {
        // While the song is playing, sendStartSing sends the pause request with the current
        // position; while paused, sendStopSing sends continuePlaySong.
        if (isSinging.value!!) {
            sendStartSing()
            reportSingEvent("1")
        } else {
            sendStopSing()
            reportSingEvent("2")
        }
    }

    fun isCurrentSinger(singerId: Long): Boolean {
        return singerUid == singerId
    }

    @RuntimeMethodAnnotation
    fun onSingModeChangedEvent(event: SwitchSingModeEvent) {
        KLog.info("MVControllerViewModel", "onSingModeChangedEvent event:${event.data}")
        // A missing payload resets the mode to 0.
        singMode = event.data?.singMode ?: 0
    }

    @RuntimeMethodAnnotation
    fun onNotReadyEvent(event: NotReadyToSingEvent) {
        val singerName = event.data?.audience?.userInfo?.nickName
        // A notice without a nickname, or one for a song other than the current song, is ignored.
        if (singerName == null || event.data?.requestedSong?.songId != requestedSong?.songId) {
            KLog.info("MVControllerViewModel", "Song Had Changed! Skip network tips")
            return
        }

        if (isCurrentSinger(AccountManager.getUserId())) {
            KLog.info("MVControllerViewModel", "is CurSinger Do Nothing")
        } else {
            // The room owner gets a tip through LiveData; other audience members get a toast.
            if (KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId()) == true) {
                notReadyTipLiveData.value =
                        BasicConfig.getInstance().application.getString(R.string.singer_cannot_ready_dialog, singerName)
            } else {
                val string = BasicConfig.getInstance().application.getString(R.string.singer_cannot_ready_audience, singerName)
                ToastUtils.show(string)
            }
        }
        KLog.info("MVControllerViewModel", "Singer network is terrible!")
    }

    /**
     * 通知后台暂停歌曲
     */
    private fun sendStartSing() {
        val room = KtvRoomHolder.getRoom()
        val roomUid = room?.roomUid ?: 0
        val songId = requestedSong?.songId ?: 0
        // Without a room or a song id, no request is sent.
        if (roomUid == 0L || songId == 0L) {
            KLog.info("MVControllerViewModel", "Room Id is Empty, Skip ")
            return
        }

        // On code 0, PauseSongsNotifyHandler posts PauseSongEvent; failures are only logged.
        val observable = SongRepository.pauseSong(roomUid, audioModel.currentPosition, songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PauseSongsNotifyHandler, PauseSongsErrorHandler)
        compositeDisposable.add(observable)
    }


    /**
     * 通知后台继续播放歌曲
     */
    private fun sendStopSing() {
        val room = KtvRoomHolder.getRoom()
        val roomUid = room?.roomUid ?: 0
        val songId = requestedSong?.songId ?: 0
        if (roomUid == 0L || songId == 0L) {
            KLog.info("MVControllerViewModel", "Room Id is Empty, Skip ")
            return
        }

        // On code 0, PauseSongsSuccessHandler posts ContinuePlaySongEvent.
        val observable = SongRepository.continuePlaySong(roomUid, songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(PauseSongsSuccessHandler, PauseSongsFailureHandler)
        compositeDisposable.add(observable)
    }

    /**
     * 通知后台演唱结束，失败时按次数重试
     */
    private fun sendEndSongs(retryCount: Int = 0) {
        KLog.info("MVControllerViewModel", "End Songs Start $retryCount")
        val room = KtvRoomHolder.getRoom()
        val roomUid = room?.roomUid ?: 0
        val songId = requestedSong?.songId ?: 0
        if (roomUid == 0L || songId == 0L) {
            KLog.info("MVControllerViewModel", "Room Id is Empty, Skip ")
            return
        }
        val observable = SongRepository.endSing(roomUid, songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(EndSongsSuccessHandler, Consumer<Throwable> {
                    KLog.warn("MVControllerViewModel", "End Songs Failed?? Retry$retryCount Error: $it")
                    // Each failure retries with one fewer attempt. With retryCount 1 that makes
                    // two attempts; after that, error 1 is published for retryRequest.
                    if (retryCount > 0) {
                        sendEndSongs(retryCount - 1)
                    } else {
                        prepareErrorLiveData.setValue(1)
                    }
                })
        compositeDisposable.add(observable)
    }

    /**
     * 通知后台准备演唱，失败时按次数重试
     */
    private fun sendReadyToSing(retryCount: Int = 0) {
        KLog.info("MVControllerViewModel", "Ready to Sing $retryCount")
        val room = KtvRoomHolder.getRoom()
        val roomUid = room?.roomUid ?: 0
        val songId = requestedSong?.songId ?: 0
        if (roomUid == 0L || songId == 0L) {
            KLog.info("MVControllerViewModel", "Room Id is Empty, Skip ")
            return
        }
        val observable = SongRepository.readyToSing(roomUid, songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(ReadyToSingSuccessHandler, Consumer<Throwable> {
                    KLog.info("MVControllerViewModel", "Ready to Sing Error!! RetryCount:$retryCount Error: $it")
                    // The countdown calls this with 1, so it makes two attempts before publishing
                    // error 2.
                    if (retryCount > 0) {
                        sendReadyToSing(retryCount - 1)
                    } else {
                        prepareErrorLiveData.setValue(2)
                    }
                })
        compositeDisposable.add(observable)
    }

    /**
     * 直接切歌
     */
    fun cutSongs() {
        val room = KtvRoomHolder.getRoom()
        val roomUid = room?.roomUid ?: 0
        val songId = requestedSong?.songId ?: 0
        if (roomUid == 0L || songId == 0L) {
            KLog.info("MVControllerViewModel", "Room Id is Empty, Skip ")
            return
        }
        val observable = SongRepository.cutSong(roomUid, songId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(CutSongsSuccessHandler, CutSongsFailureHandler)
        compositeDisposable.add(observable)
        // The cut event is reported whenever the request is sent, before its result arrives.
        reportSingEvent("3")
    }

    /**
     * 上报唱歌操作事件
     */
    fun reportSingEvent(action: String) {
        val room = KtvRoomHolder.getRoom()
        HiidoReporter.reportEvent("7016", "0091",
                mapOf("key1" to (room?.roomUid ?: 0).toString(), //房间ID
                        "key2" to (room?.roomTypeCode ?: ""), //房间类型
                        "key3" to (requestedSong?.mv?.mvId ?: 0).toString(), //MV ID
                        "key4" to action, //操作类型
                        "key5" to (room?.userRole ?: "0") //用户角色
                )
        )
    }

    /**
     * 切换原唱开关
     */
    fun toggleOriginalSong() {
        val room = KtvRoomHolder.getRoom() ?: return
        val mv = requestedSong?.mv ?: return
        // When original is on, switching the player turns it off. When it is off, a local file is
        // opened and switched to; with neither a file nor a URL, the no-original toast is shown;
        // otherwise a download starts and the switch stays off.
        if (room.isOriginalSongOn) {
            room.switchPlayer()
        } else {
            val localMusic = FileUtils.exists(mv.musicFilePath)
            if (localMusic) {
                room.openOriginal(mv.musicFilePath)
                room.switchPlayer()
                KLog.info("MVControllerViewModel", "Open Original Song")
            } else if (mv.oriSongAudioSelectedUrl.isEmpty()) {
                toastLiveData.value = ActionResult(6, R.string.recording_no_original_toast)
            } else {
                downloadOriginalSong()
            }
        }

        // Reflects room.isOriginalSongOn immediately after the calls above.
        originalSongOnLiveData.value = room.isOriginalSongOn
    }

    /**
     * 下载原唱
     */
    private fun downloadOriginalSong() {
        val mv = requestedSong?.mv ?: return
        // The download service's existing original-song stream is reused when it has one; only
        // when none exists is a new download started for this mv.
        var songObservable = ServiceLocator.getService(IMvDownloadService::class.java)?.getOriginalSongObservable()
        if (songObservable == null) {
            songObservable = ServiceLocator.getService(IMvDownloadService::class.java)?.onlyDownloadOriginalSong(mv)
            KLog.info("RecordViewModel", "re download original song")
        }
        if (songObservable == null) {
            KLog.info("RecordViewModel", "Start Download song failed , skip")
            return
        }

        compositeDisposable.add(songObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(Consumer {
                    KLog.debug("MVControllerViewModel", "download progress ${it.progress}")
                    toastLiveData.value = ActionResult(2, 0, it.progress)
                }, Consumer {
                    KLog.error("MVControllerViewModel", "download original song Failed!", it)
                    toastLiveData.value = ActionResult(6, R.string.recording_no_original_toast)
                }, Action {
                    // Completion alone does not mean success; the file must also exist on disk.
                    if (FileUtils.exists(mv.musicFilePath)) {
                        KLog.debug("MVControllerViewModel", "Download success!!")
                        toastLiveData.value = ActionResult(5, R.string.original_download_success_toast)
                    } else {
                        toastLiveData.value = ActionResult(6, R.string.recording_no_original_toast)
                    }
                }))
    }

    /**
     * 重试失败的请求，仅歌手可用
     */
    fun retryRequest() {
        // The error is cleared before the checks, so a call from a non-singer still dismisses it.
        val errorEvent = prepareErrorLiveData.value
        prepareErrorLiveData.value = 0
        if (!isCurrentSinger(AccountManager.getUserId()) || errorEvent == 0) {
            KLog.info("MVControllerViewModel", "retry request Failed! only for singer")
            return
        }
        // The retried request is called with the default retryCount of 0, so it makes one attempt
        // and publishes the error again if that fails.
        when (errorEvent) {
            1 -> sendEndSongs()
            2 -> sendReadyToSing()
            else -> KLog.info("MVControllerViewModel", "Error Request Failed!!")
        }
        reportSingEvent("5")
    }

    override fun onCleared() {
        super.onCleared()
        compositeDisposable.dispose()
        originalSongDisposable?.dispose()

        // 取消定时任务
        countDownTask?.cancel()

        synchronized(singProgressLiveData) {
            singingProgressTask?.cancel()
        }

        KLog.info("MVControllerViewModel", "onCleared!!!")
        // The callback is removed before release, so no player event reaches the view model after
        // this point.
        audioModel.setCallback(null)
        audioModel.release()
        EventBus.unregister(this)
        cleared = true
    }

    /**
     * Used by sendStopSing for the continuePlaySong result.
     */
    private object PauseSongsSuccessHandler : Consumer<ApiResponse<Any>> {
        override fun accept(t: ApiResponse<Any>) {
            if (0 == t.code) {
                EventBus.post(ContinuePlaySongEvent())
            }
            KLog.info("MVControllerViewModel", "Pause Songs Success?? $t")
        }
    }

    private object PauseSongsFailureHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            KLog.warn("MVControllerViewModel", "Pause Songs Failed?? $t")
        }
    }

    private object CutSongsSuccessHandler : Consumer<ApiResponse<Any>> {
        override fun accept(t: ApiResponse<Any>) {
            KLog.info("MVControllerViewModel", "Cut Songs Success?? $t")
        }
    }

    private object CutSongsFailureHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            KLog.warn("MVControllerViewModel", "Cut Songs Failed?? $t")
        }
    }

    /**
     * Used by sendStartSing for the pauseSong result.
     */
    private object PauseSongsNotifyHandler : Consumer<ApiResponse<Any>> {
        override fun accept(t: ApiResponse<Any>) {
            if (0 == t.code) {
                EventBus.post(PauseSongEvent())
            }
            KLog.info("MVControllerViewModel", "Pause Songs Success?? $t")
        }
    }

    private object PauseSongsErrorHandler : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            KLog.warn("MVControllerViewModel", "Pause Songs Failed?? $t")
        }
    }

    private object EndSongsSuccessHandler : Consumer<ApiResponse<Any>> {
        override fun accept(t: ApiResponse<Any>) {
            KLog.info("MVControllerViewModel", "End Songs Success?? $t")
        }
    }

    private object ReadyToSingSuccessHandler : Consumer<ApiResponse<Any>> {
        override fun accept(t: ApiResponse<Any>) {
            KLog.info("MVControllerViewModel", "Ready to Sing $t")
        }
    }
}
