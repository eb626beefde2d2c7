/*
 * Keeps one process-wide voice session for a karaoke room: it builds the live-audio engine, joins
 * and leaves the channel, and drives two file players that play the same song together while one
 * is held at volume 0. initEngine must run before joinChannel. joinChannel starts a periodic
 * heartbeat. The open methods load files, and play, pause and resume drive both the players and
 * the engine's audio saver, which records the session to an .aac file. Engine volume callbacks
 * feed speaker detection, captureVolume, speakerPts and the throttled timestamp reports. leaveRoom
 * tears everything down and calls reset, so a new initEngine is needed before the next join.
 */
package tv.lorvenor.ktv.yylive

import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.text.TextUtils
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.proto.service.lorvenor.ktv.room.timestamp.nano.TimestampReq
import com.yy.proto.service.lorvenor.ktv.room.timestamp.nano.TimestampRsp
import com.yy.yylivesdk4cloud.YYLiveAudioFilePlayer
import com.yy.yylivesdk4cloud.YYLiveRtcEngine
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import io.reactivex.Observable
import java.io.File
import java.util.concurrent.TimeUnit
import tv.athena.auth.api.AccountManager
import tv.athena.config.manager.AppConfig
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.file.FileUtils
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.homeui.bean.SingModeRange
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.ktv.api.SongRepository
import tv.lorvenor.ktv.data.KtvAudioEffect
import tv.lorvenor.ktv.event.AccompanimentPlayEndEvent
import tv.lorvenor.ktv.event.SaveMvRecordEvent
import tv.lorvenor.ktv.event.SpeakerStartEvent
import tv.lorvenor.ktv.event.SpeakerStopEvent
import tv.lorvenor.ktv.report.ActReporter
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.RequestedSong
import tv.lorvenor.roomchat.api.roomchatevent.ActionChatMessageEvent

/**
 * All state lives in this single object, so reset is what makes it ready for the next room;
 * compensateValue, the frequencies, the audio effect and the recording fields are not touched by
 * reset.
 */
object AudioModel {

    private const val TAG = "AudioModel"

    /**
     * Null until initEngine and again after reset; every engine call uses ?., so calls outside
     * that window do nothing and log -1 where a code is printed.
     */
    private var rtcEngine: YYLiveRtcEngine? = null

    /**
     * Kept so leaveRoom can unregister the same handler object from YYLiveRtcWrapper.
     */
    private var eventHandler: YYLiveRtcEventAdapter? = null

    fun initEngine() {
        rtcEngine = YYLiveRtcWrapper.createEngine().apply {
            // Sets the area and the channel profile.
            setArea(1)
            // A configured profile of 1 is passed through alone; any other value, including the
            // default 0, selects profile 0 plus an explicit audio profile.
            if (channelProfile == 1) {
                setChannelProfile(1)
            } else {
                setChannelProfile(0)
                setAudioProfile(2, 2, 0)
            }

            enableAudioVolumeIndication(
                100,
                5,
                16,
                0
            )   // Enables interval reports with audio volume indication.
            enableCaptureVolumeIndication(
                100,
                5,
                16,
                0
            )
            // Applies voiceVolume at creation, so a value stored by the setter while rtcEngine was
            // null still reaches the new engine.
            setMicVolume(voiceVolume)


        }

        eventHandler =  object: YYLiveRtcEventAdapter() {

            // Local microphone callback: the user's own id goes to checkSpeaker, the log is
            // throttled to one line per 1500 ms through lastVolumeTime, and cpt also serves as the
            // audio timestamp for sendTimestampIfDue.
            override fun onCaptureVolumeIndication(volume: Int, cpt: Int) {
                if (System.currentTimeMillis() - lastVolumeTime > 1500) {
                    KLog.info(TAG, "onCaptureVolumeIndication volume = $volume, cpt = $cpt")
                    lastVolumeTime = System.currentTimeMillis()
                }
                checkSpeaker(AccountManager.getUserId(), volume)
                // postValue, unlike setValue, may be called off the main thread.
                captureVolume.postValue(cpt)
                sendTimestampIfDue(cpt.toLong())
            }

            // Remote speakers arrive as a batch; a uid that does not parse becomes 0, which
            // checkSpeaker never adds as a speaker.
            override fun onAudioVolumeIndication(speakers: Array<out YYLiveRtcEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
                speakers?.forEachIndexed { index, speaker ->
                  KLog.debug(TAG, "onAudioVolumeIndication uid = ${speaker.uid}, volume = ${speaker.volume}, time = ${speaker.pts}, totalVolume = $totalVolume")
                    // lastAudioVolumeTime moves only on the last speaker, so a whole batch is
                    // logged together: with last = 0, a three-speaker batch at 2000 ms logs all
                    // three and then sets last to 2000.
                    if (System.currentTimeMillis() - lastAudioVolumeTime > 1500) {
                        KLog.info(TAG, "onAudioVolumeIndication uid = ${speaker.uid}, volume = ${speaker.volume}, time = ${speaker.pts}, totalVolume = $totalVolume")
                        if (index == speakers.size - 1) {
                            lastAudioVolumeTime = System.currentTimeMillis()
                        }
                    }
                    checkSpeaker(speaker.uid.toLongOrNull() ?: 0, speaker.volume)
                    // speakerPts only takes the pts of a speaker for whom the current room's
                    // isCurrentSinger returns true.
                    speaker.uid?.toLongOrNull()?.let { speakerUid ->
                        if (KtvRoomHolder.getRoom()?.isCurrentSinger(speakerUid) == true) {
                            speakerPts.value = speaker.pts.toLong()
                        }
                    }
                }
            }


        }

        // eventHandler was assigned just above, so the !! cannot fail here.
        YYLiveRtcWrapper.addHandler(eventHandler!!)
    }

    /**
     * Before initEngine, or after reset, the setter only stores the value, because rtcEngine is
     * null.
     */
    var voiceVolume = 50
        set(value) {
            KLog.info(TAG, "set voiceVolume $value")
            field = value
            rtcEngine?.setMicVolume(value)
        }

    /**
     * Goes only to the audible player, so the muted one stays at 0: with isPlayerAccompaniment
     * true, setting 70 gives the accompaniment 70 and leaves the original at 0.
     */
    var accompanyVolume = 50
        set(value) {
            KLog.info(TAG, "set accompanyVolume $value")
            field = value
            if (isPlayerAccompaniment) {
                accompanimentPlayer?.setPlayVolume(value)
            } else {
                originalPlayer?.setPlayVolume(value)
            }
        }

    /**
     * Read from config in init and pushed to a player only when a file is opened, so a change does
     * not reach players that are already open.
     */
    var compensateValue = 0
        set(value) {
            field = value
            KLog.info(TAG, "compensateValue = $value")
        }

    /**
     * roomId is stored first because the heartbeat request and the recording path read it. joined
     * becomes true once the engine call returns, independent of code.
     */
    fun joinChannel(rid: Long, token: ByteArray, channelName: String, info: String, uid: String,publish:Boolean) {
        roomId = rid
        val code = rtcEngine?.joinChannel(token, channelName, info, uid,publish) ?: -1
        KLog.info(TAG, "joinChannel rid = $rid, channelName = $channelName, uid = $uid, result = $code")
        startHeartBeat()
        ActReporter.start(KtvRoomHolder.getRoom()?.roomUid ?: 0L)
        joined = true
    }

    fun enableAudio() {
        val code = rtcEngine?.enableAudio() ?: -1
        KLog.info(TAG, "enableAudio = $code")
    }

    fun disableAudio() {
        val code = rtcEngine?.disableAudio() ?: -1
        KLog.info(TAG, "disableAudio = $code")
    }

    /** Nothing in this build turns the low-volume mode on. */
    fun isLowVolumeMode(): Boolean = false

    /**
     * closeMic and openMic differ only in the mode value passed to publishByMode.
     */
    fun closeMic() {
        KLog.info(TAG, "closeMic")
        rtcEngine?.publishByMode(1)
    }

    fun openMic() {
        KLog.info(TAG, "openMic")
        rtcEngine?.publishByMode(2)
    }

    fun setSpeakerphone(b: Boolean) {
        val code = rtcEngine?.setEnableSpeakerphone(b) ?: -1
        KLog.info(TAG, "setEnableSpeakerphone = $code")
    }

    fun leaveChannel() {
        val code = rtcEngine?.leaveChannel() ?: -1
        KLog.info(TAG, "leaveChannel = $code")
    }


    /**
     * The original and accompaniment players run side by side on one song; isPlayerAccompaniment
     * picks the one that is heard.
     */
    private var originalPlayer: YYLiveAudioFilePlayer? = null

    private var accompanimentPlayer: YYLiveAudioFilePlayer? = null


    /**
     * Returns null when there is no engine or creation fails; callers then skip their setup
     * through ?.let and leave the field null, so the next open tries again.
     */
    private fun createFilePlayer(): YYLiveAudioFilePlayer? {
        rtcEngine?.let {
            it.createAudioFilePlayer()?.let { player ->
                KLog.info(TAG, "createAudioFilePlayer")
                return player
            }
        }
        return null
    }

    /**
     * Position of the audible player in milliseconds, or 0 when that player is null; sendTimestamp
     * reports it as the music time.
     */
    val currentPlayTime: Long
        get() = ((if (isPlayerAccompaniment) accompanimentPlayer else originalPlayer)?.getCurrentPlayTimeMS() ?: 0L)
                .also {
                    KLog.debug(TAG, "getCurrentPlayTimeMS isPlayerAccompaniment = $isPlayerAccompaniment, currentTime = $it")
                }

    /**
     * Path of the last successful open, checked by openOriginal to skip a reopen; close and reset
     * clear it.
     */
    private var openedPath: String = ""


    /**
     * Adds the original track to a song whose accompaniment is already open. It seeks to the
     * accompaniment's position so both stay aligned (accompaniment at 42,000 ms → the original
     * seeks to 42,000). It stays silent while the accompaniment is audible and starts only if
     * playback is running.
     */
    fun openOriginal(originalPath: String) {
        if (openedPath == originalPath) {
            KLog.info(TAG, "no need reopen originalPath = $originalPath")
            return
        }
        KLog.info(TAG, "open originalPath = $originalPath")
        if (FileUtils.isFileExist(originalPath)) {
            if (originalPlayer == null) {
                originalPlayer = createFilePlayer()
            }
            originalPlayer?.let { player ->
                player.close()
                val openResult = player.open(originalPath)
                if (openResult) {
                    openedPath = originalPath
                }
                KLog.info(
                    TAG,
                    "originalPlayer open result = $openResult, compensateValue = $compensateValue, toneData = ${toneData.value}, accompanyVolume = $accompanyVolume"
                )
                player.setKaraokeCompensateValue(compensateValue)
                player.setSemitone(toneData.value!!)
                player.seek(accompanimentPlayer?.getCurrentPlayTimeMS() ?: 0L)
                if (isPlayerAccompaniment) {
                    player.setPlayVolume(0)
                } else {
                    player.setPlayVolume(accompanyVolume)
                }
                if (isPlaying) {
                    player.play()
                }
            }
        } else {
            KLog.error(TAG, "file is not existed")
        }
    }

    /**
     * true means the accompaniment is heard and the original is muted; each accompaniment or
     * both-file open and reset set it back to true.
     */
    var isPlayerAccompaniment = true
        private set

    /**
     * Set by play, cleared by pause, the open methods, the end callback and reset; openOriginal
     * reads it to decide whether to start its player.
     */
    private var isPlaying = false

    /**
     * Loads a song with the accompaniment only and leaves it paused until play. The end callback
     * is attached only when the player object is first created, so later opens reuse that
     * callback.
     */
    fun openAccompaniment(accompanimentPath: String) {
        isPlayerAccompaniment = true
        isPlaying = false
        KLog.info(TAG, "accompanimentPath = $accompanimentPath")
        if (FileUtils.isFileExist(accompanimentPath)) {
            if (accompanimentPlayer == null) {
                accompanimentPlayer = createFilePlayer()
                accompanimentPlayer?.setPlayerNotify(object : YYLiveAudioFilePlayer.IYYLiveAudioFilePlayerCallback {

                    override fun onAudioFilePlayEnd() {
                        KLog.info(TAG, "onAudioFilePlayEnd accompanimentPlayer accompanimentPath = $accompanimentPath")
                        isPlaying = false
                        // Posts an empty original path, which tells listeners that no original
                        // track was part of this song.
                        EventBus.post(AccompanimentPlayEndEvent("", accompanimentPath))
                    }
                })
            }
            accompanimentPlayer?.let { player ->
                player.close()
                val openResult = player.open(accompanimentPath)
                KLog.info(
                    TAG,
                    "accompanimentPlayer open result = $openResult, compensateValue = $compensateValue, toneData = ${toneData.value}, accompanyVolume = $accompanyVolume"
                )
                player.setKaraokeCompensateValue(compensateValue)
                player.setSemitone(toneData.value!!)
                player.setPlayVolume(accompanyVolume)
            }
        } else {
            KLog.error(TAG, "file is not existed")
        }
    }

    /**
     * Opens both tracks paused, each at accompanyVolume; because isPlayerAccompaniment is set true
     * here, the next play() mutes the original.
     */
    fun openBoth(originalPath: String, accompanimentPath: String) {
        isPlayerAccompaniment = true
        isPlaying = false
        KLog.info(TAG, "open originalPath = $originalPath, accompanimentPath = $accompanimentPath")
        if (FileUtils.isFileExist(originalPath) && FileUtils.isFileExist(accompanimentPath)) {
            if (originalPlayer == null) {
                originalPlayer = createFilePlayer()
            }
            originalPlayer?.let { player ->
                player.close()
                val openResult = player.open(originalPath)
                KLog.info(
                    TAG,
                    "originalPlayer open result = $openResult, compensateValue = $compensateValue, toneData = ${toneData.value}, accompanyVolume = $accompanyVolume"
                )
                player.setKaraokeCompensateValue(compensateValue)
                player.setSemitone(toneData.value!!)
                player.setPlayVolume(accompanyVolume)
            }
            if (accompanimentPlayer == null) {
                accompanimentPlayer = createFilePlayer()
                accompanimentPlayer?.setPlayerNotify(object : YYLiveAudioFilePlayer.IYYLiveAudioFilePlayerCallback {

                    override fun onAudioFilePlayEnd() {
                        KLog.info(
                            TAG,
                            "onAudioFilePlayEnd accompanimentPlayer originalPath = $originalPath, accompanimentPath = $accompanimentPath"
                        )
                        EventBus.post(AccompanimentPlayEndEvent(originalPath, accompanimentPath))
                    }
                })
            }
            // openedPath takes the accompaniment path here, so the recorded value is the
            // accompaniment file.
            accompanimentPlayer?.let { player ->
                player.close()
                val openResult = player.open(accompanimentPath)
                if (openResult) {
                    openedPath = accompanimentPath
                }
                KLog.info(
                    TAG,
                    "accompanimentPlayer open result = $openResult, compensateValue = $compensateValue, toneData = ${toneData.value}, accompanyVolume = $accompanyVolume"
                )
                player.setKaraokeCompensateValue(compensateValue)
               player.setSemitone(toneData.value!!)
                player.setPlayVolume(accompanyVolume)
            }
        } else {
            KLog.error(TAG, "file is not existed")
        }
    }

    /**
     * Path of the current recording; empty when no recording started or a restart failed, which
     * makes addSaveRecordMessage skip.
     */
    private var savePath = ""

    /**
     * Start of the running recording segment in milliseconds, or 0 while nothing is being timed.
     */
    private var recordStartTime = 0L

    /**
     * Milliseconds recorded in earlier segments; recordedDuration adds the running segment to it.
     */
    private var recordedMs = 0

    /**
     * Creates a new file for each call under .MvRecord and resets the duration count only when the
     * engine reports success.
     */
    fun startAudioSaver(uid: Long) {
        val saveDir = BasicConfig.getInstance().getLorvenorSubDir(".MvRecord")
        if (saveDir == null) {
            savePath = ""
            KLog.info(TAG, "Get Dir Failed!")
            return
        }
        // Produces "<dir>/<roomId>/<uid>-Ktv-Lorvenor-<millis>.aac", with one file per start.
        // leaveRoom deletes the whole ".MvRecord" directory.
        val path = "$saveDir/$roomId/$uid-Ktv-Lorvenor-${System.currentTimeMillis()}.aac"
        // Creates the room directory under .MvRecord before the engine is asked to write the file
        // into it.
        File(path).parentFile.mkdirs()
        val result = rtcEngine?.startAudioSaver(path, 0, 1)
        if (result == true) {
            recordStartTime = System.currentTimeMillis()
            recordedMs = 0
            savePath = path
            KLog.info(TAG, "Start Audio Saver Success! SavePath: $savePath")
        } else {
            savePath = ""
        }

        KLog.info(TAG, "startToGetPcmData starSaver :$result")
    }

    /**
     * Used by resume with the same savePath and 0 as the last argument where startAudioSaver
     * passes 1. recordedMs is kept, so durations add up across pause and resume; a failure clears
     * savePath.
     */
    private fun restartAudioSaver() {
        val exist = File(savePath).exists()
        if (!exist) {
            KLog.info(TAG, "$savePath Not Exist")
        }
        val result = rtcEngine?.startAudioSaver(savePath, 0, 0) == true
        if (result) {
            recordStartTime = System.currentTimeMillis()
            KLog.info(TAG, "Start Audio Saver Success! SavePath: $savePath")
        } else {
            savePath = ""
            KLog.info(TAG, "Start Audio Saver Failed?")
        }
    }

    /**
     * Starts both players together so they stay in step, then mutes whichever one
     * isPlayerAccompaniment says is not heard; the audio saver is left alone.
     */
    fun play() {
        KLog.info(TAG, "play isPlayerAccompaniment = $isPlayerAccompaniment")
        accompanimentPlayer?.play()
        originalPlayer?.play()
        isPlaying = true
        if (isPlayerAccompaniment) {
            originalPlayer?.setPlayVolume(0)
        } else {
            accompanimentPlayer?.setPlayVolume(0)
        }
    }

    /**
     * The saver is stopped and its segment counted before the players pause, so the paused time is
     * not counted.
     */
    fun pause() {
        KLog.info(TAG, "pause isPlayerAccompaniment = $isPlayerAccompaniment")
        rtcEngine?.stopAudioSaver()
        recordedDuration()
        accompanimentPlayer?.pause()
        originalPlayer?.pause()
        isPlaying = false
    }

    /**
     * Restarts playback first and then the saver, which opens a new timing segment.
     */
    fun resume() {
        KLog.info(TAG, "resume isPlayerAccompaniment = $isPlayerAccompaniment")
        play()
        restartAudioSaver()
    }

    val captureVolume = MutableLiveData<Int>()

    /**
     * Start 10,000, pause 25,000 → 15,000; resume 30,000, stop 40,000 → 25,000. A second call
     * right after returns the same total, because recordStartTime is then 0.
     */
    fun recordedDuration(): Int {
        if (recordStartTime > 0) {
            recordedMs += (System.currentTimeMillis() - recordStartTime).toInt()
            recordStartTime = 0
        }
        return recordedMs
    }

    /**
     * Moves the current accompanyVolume to the other player and reports sing mode 1 for original
     * and 0 for accompaniment. The flag flips last, so each branch reads the old state.
     */
    fun switchPlayer() {
        KLog.info(
            TAG,
            "changeAudioPlayer currentPlayer ${(if (isPlayerAccompaniment) "accompanimentPlayer" else "originalPlayer")} , accompanyVolume = $accompanyVolume"
        )
        if (isPlayerAccompaniment) {
            accompanimentPlayer?.setPlayVolume(0)
            originalPlayer?.setPlayVolume(accompanyVolume)
            switchSingMode(1)
        } else {
            accompanimentPlayer?.setPlayVolume(accompanyVolume)
            originalPlayer?.setPlayVolume(0)
            switchSingMode(0)
        }
        isPlayerAccompaniment = !isPlayerAccompaniment
    }

    /**
     * Uses roomUid, or 0 when there is no room; the result is only logged.
     */
    private fun switchSingMode(@SingModeRange mode: Int) {
        val currentRoom = KtvRoomHolder.getRoom()
        val uid = currentRoom?.roomUid ?: 0
        SongRepository.switchSingMode(uid, mode)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ KLog.info(TAG, "switchSingMode?? $it") }, { KLog.warn(TAG, "switchSingMode? $it") })
    }

    // Stops recording and returns the recorded file path
    private fun stopAudioSaver(): String {
        // recordedDuration is called here, so the caller's later call only reads the finished
        // total.
        KLog.info(TAG, "Stop Audio Saver ${rtcEngine?.stopAudioSaver()} $savePath")
        recordedDuration()
        val path = savePath
        // Cleared so a second call returns an empty path.
        savePath = ""
        return path
    }

    /**
     * Posts a save-recording chat action when the file is larger than 1000 bytes, MV info comes
     * from the argument or requestedSong, and the duration lies between 1 s and one day; an 800 ms
     * take is skipped.
     */
    fun addSaveRecordMessage(info: MvInfo?) {
        val path = stopAudioSaver()
        val duration = recordedDuration()
        val mvInfo = info ?: requestedSong?.mv
        val file = File(path)
        if (!TextUtils.isEmpty(path) && File(path).length() > 1000 && mvInfo != null && duration > 1000
            && duration < TimeUnit.DAYS.toMillis(1)) {
            val guideText = BasicConfig.getInstance().appContext.getString(R.string.screen_save_guide_text)
            val guideButton = BasicConfig.getInstance().appContext.getString(R.string.screen_save_guide_button)
            val event = ActionChatMessageEvent("", 2, guideText, guideButton, SaveMvRecordEvent(path, mvInfo, duration))
            ServiceLocator.getService(IChannelChatApi::class.java)!!.sendActionMessage(event)
            // The pending runnable re-sends the same event with actionEnable recomputed: it is
            // enabled only if no file of that name is in Save and the recording still exists, so
            // after leaveRoom deletes .MvRecord it is disabled.
            ServiceLocator.getService(IKtvBackgroundService::class.java)!!.addMessagePendingRunnable(Runnable {
                val savedFile = File(BasicConfig.getInstance().getLorvenorSubDir("Save"), file.name)
                event.actionEnable = !savedFile.exists() && file.exists()
                ServiceLocator.getService(IChannelChatApi::class.java)!!.sendActionMessage(event)
            })
            KLog.info(TAG, "Add Save Record Message")
        } else {
            KLog.info(TAG, "Data Invalid,Skip ${File(path).length()} $duration ${mvInfo == null}  $path")
        }
    }

    /**
     * Closes both players but keeps them allocated for reuse. Clearing openedPath forces the next
     * openOriginal to reopen, and clearing requestedSong stops timestamp reports.
     */
    fun close() {
        KLog.info(TAG, "close isPlayerAccompaniment = $isPlayerAccompaniment")
        accompanimentPlayer?.close()
        originalPlayer?.close()
        openedPath = ""
        requestedSong = null
    }


    /**
     * Last pts of a remote speaker who is the room's current singer, exposed read-only through
     * getSpeakerPts.
     */
    private val speakerPts = MutableLiveData<Long>()

    fun getSpeakerPts() = speakerPts

    /**
     * Semitone offset applied to both players and reapplied on every open; increase and decrease
     * keep it within -12..12.
     */
    private val toneData = MutableLiveData<Int>().also {
        it.value = 0
    }

    /**
     * Uids currently treated as speaking; removeSpeaker drops one without posting a stop event.
     */
    val speakingUids = arrayListOf<Long>()

    /**
     * Start and stop use different thresholds: above 16 starts, below 5 stops, and 5 to 16 keeps
     * the current state. For example, 20 starts uid 7, 10 keeps it, and 3 stops it. The contains
     * checks prevent duplicate events.
     */
    private fun checkSpeaker(uid: Long, volume: Int) {
        if (volume > 16 && uid != 0L && !speakingUids.contains(uid)) {
            SpeakerStartEvent(uid).also {
                KLog.info(TAG, "checkSpeaker start $it")
                speakingUids.add(uid)
                EventBus.post(it)
            }

        }
        if (volume < 5 && speakingUids.contains(uid)) {
            SpeakerStopEvent(uid).also {
                KLog.info(TAG, "checkSpeaker stop $it")
                speakingUids.remove(uid)
                EventBus.post(it)
            }
        }
    }

    fun isSpeaking(uid: Long) = uid in speakingUids

    /**
     * Stops the saver before deleting the .MvRecord directory it writes into, then leaves the
     * channel and frees the players, handler, reporter and sound player. The closing reset nulls
     * the engine, so initEngine must run again before the next join.
     */
    fun leaveRoom() {
        KLog.info(TAG, "leaveRoom")
        rtcEngine?.stopAudioSaver()

        FileUtils.deleteFile((BasicConfig.getInstance().getLorvenorSubDir(".MvRecord")).toString())
        leaveChannel()
        cancelHeartBeat()
        rtcEngine?.destroyAudioFilePlayer(originalPlayer)
        rtcEngine?.destroyAudioFilePlayer(accompanimentPlayer)
        eventHandler?.run {
            YYLiveRtcWrapper.removeHandler(this)
        }
        ActReporter.stop()
        soundPlayer?.release()
        reset()
    }


    /**
     * Runs the volume setters after rtcEngine and the players are nulled, so they only store the
     * defaults. The LiveData fields are set with setValue, which LiveData requires on the main
     * thread.
     */
    fun reset() {
        eventHandler = null
        rtcEngine = null
        accompanimentPlayer = null
        originalPlayer = null
        soundPlayer = null
        speakingUids.clear()
        isPlaying = false
        roomId = 0
        openedPath = ""
        heartBeatDisposable = null
        voiceVolume = 50
        accompanyVolume = 50
        captureVolume.value = 0
        toneData.value = 0
        lastVolumeTime = 0L
        lastAudioVolumeTime = 0L
        speakerPts.value = 0L
        joined = false
        isPlayerAccompaniment = true
        requestedSong = null
        lastReportTime = 0
        channelProfile = loadChannelProfile()
    }


    /**
     * Log throttle for capture volume callbacks.
     */
    private var lastVolumeTime = 0L

    /**
     * Log throttle for remote speaker batches.
     */
    private var lastAudioVolumeTime = 0L

    /**
     * Channel profile from config, read by initEngine.
     */
    private var channelProfile = 0


    /**
     * Runs on first access of AudioModel. Compensation and profile load at once; the effect JSON
     * is loaded on a background task.
     */
    init {
        toneData.value = 0
        loadCompensateValue()
        channelProfile = loadChannelProfile()
        TaskExecutor.newTask {
            loadAudioEffect()
        }.start()
    }

    /**
     * The bundled ktv_effect.json is the default, and the ktv_audio_effect config entry takes
     * precedence when present.
     */
    private fun loadAudioEffect() {
        var defaultEffect: KtvAudioEffect? = null
        BasicConfig.getInstance().appContext.assets.open("ktv_effect.json")?.let {
            defaultEffect = it.bufferedReader().use { r -> r.readText() }.let { effectJson ->
                Gson().fromJson<KtvAudioEffect>(effectJson, object : TypeToken<KtvAudioEffect>() {}.type)
            }
        }
        KLog.info(TAG, "loadAudioEffect default $defaultEffect")
        audioEffect = AppConfig.getObjectOrDefault("ktv_audio_effect", KtvAudioEffect::class.java, defaultEffect)
        KLog.info(TAG, "loadAudioEffect config $audioEffect")
    }

    private var audioEffect: KtvAudioEffect? = null


    /**
     * Sets the field and also returns it, so reset's assignment writes the same value again.
     */
    private fun loadChannelProfile(): Int {
        channelProfile = AppConfig.getInt("ktv_channel_profile", 0)
        KLog.info(TAG, "loadChannelProfile = $channelProfile")
        return channelProfile
    }

    private fun loadCompensateValue() {
        compensateValue = AppConfig.getInt("ktv_karaoke_compensate_value", 0)
        KLog.info(TAG, "loadCompensateValue = $compensateValue")
    }

    /**
     * Set by joinChannel and cleared by reset.
     */
    var joined = false

    /**
     * sendTimestampIfDue reports only while this song's uid is the logged-in user; close and reset
     * clear it.
     */
    var requestedSong: RequestedSong? = null

    /**
     * Time of the last timestamp report, used by sendTimestampIfDue.
     */
    private var lastReportTime: Long = 0

    private var heartBeatDisposable: CompositeDisposable? = null

    /**
     * Read only when startHeartBeat runs, so a change applies from the next join.
     */
    var heartBeatFrequency: Long = 20 * 1000
        set(value) {
            field = value
            KLog.info(TAG, "sendHeartBeatFrequency = $value")
        }

    /**
     * Minimum gap between timestamp reports in milliseconds.
     */
    var timestampFrequency: Int = 2 * 1000
        set(value) {
            field = value
            KLog.info(TAG, "sendTimestampFrequency = $value")
        }

    /**
     * Set only by joinChannel and zeroed by reset; used for the heartbeat, the recording path and
     * the timestamp sid.
     */
    var roomId = 0L
        private set



    /**
     * At 12 this does nothing; otherwise both players go up one step.
     */
    fun increaseSemitone() {
        if(toneData.value!! <12){
            setSemitone(toneData.value!!+1)
        }
    }

    /**
     * At -12 this does nothing; otherwise both players go down one step.
     */
    fun decreaseSemitone() {
        if(toneData.value!! >-12){
            setSemitone(toneData.value!!-1)
        }

    }

    /**
     * Storing the value in toneData lets players opened later pick up the same tone.
     */
    private fun setSemitone(semitone: Int) {
        toneData.value = semitone
        accompanimentPlayer?.setSemitone(semitone)
        originalPlayer?.setSemitone(semitone)
    }

    /**
     * Observable.interval first emits one period after subscription, so with 20,000 ms the first
     * heartbeat goes out 20 s after joining. Every request is added to the same composite, so
     * cancelHeartBeat also disposes any request still in flight.
     */
    private fun startHeartBeat() {
        heartBeatDisposable = CompositeDisposable()
        KLog.info(TAG, "HeartBeat sendHeartBeat sendHeartBeatFrequency $heartBeatFrequency")
        val disposable = Observable.interval(heartBeatFrequency, TimeUnit.MILLISECONDS)
            .subscribe({ sendHeartBeat() },
                { KLog.error(TAG, "HeartBeat sendHeartBeat error", it) })
        heartBeatDisposable?.add(disposable)
    }


    /**
     * A code other than 0 is logged as an error; nothing is retried, and the next tick sends
     * again.
     */
    private fun sendHeartBeat() {
        KLog.info(TAG, "HeartBeat sendHeartBeat")
        val sendHeartbeat = KtvRepository.sendHeartbeat(roomId)
            .subscribeOn(Schedulers.io())
            .subscribe({
                if (it.code == 0) {
                    KLog.info(TAG, "HeartBeat sendHeartBeat $it")
                } else {
                    KLog.error(TAG, "HeartBeat sendHeartBeat $it")
                }
            }, {
                KLog.error(TAG, "HeartBeat sendHeartBeat", it)
            })
        heartBeatDisposable?.add(sendHeartbeat)
    }

    /**
     * Disposes the interval and any pending requests; calling it with no heartbeat running does
     * nothing.
     */
    private fun cancelHeartBeat() {
        KLog.info(TAG, "HeartBeat cancelHeartBeatJob")
        heartBeatDisposable?.dispose()
        heartBeatDisposable = null
    }

    /**
     * MediaPlayer for short asset sounds, created on first playSound and released by leaveRoom.
     */
    private var soundPlayer: MediaPlayer? = null

    private fun openSoundPlayer() {
        KLog.info(TAG, "openSoundPlayer mediaPlayer is $soundPlayer")
        if (soundPlayer == null) {
            soundPlayer = MediaPlayer().apply {
                // prepare() in playSound triggers this listener, which is what starts playback.
                setOnPreparedListener {
                    it.start()
                }
                setOnErrorListener { _, what, extra ->
                    KLog.error(TAG, "setOnErrorListener what = $what, extra = $extra")
                    // Returning true marks the error as handled by this listener.
                    true
                }
            }
        }
    }

    /**
     * reset() returns the player to idle from any state, so each call can load a new asset.
     * prepare() runs synchronously, and errors such as a missing asset are logged and swallowed.
     */
    fun playSound(assetName: String) {
        KLog.info(TAG, "playSound assetName = $assetName")
        if (soundPlayer == null) {
            openSoundPlayer()
        }
        try {
            soundPlayer?.reset()
            val assetFileDescriptor = AppContext.getContext().assets.openFd(assetName)
            soundPlayer?.setDataSource(assetFileDescriptor.fileDescriptor, assetFileDescriptor.startOffset, assetFileDescriptor.length)
            assetFileDescriptor.close()
            soundPlayer?.prepare()
        } catch (e: Throwable) {
            KLog.error(TAG, "playSound", e)
        }
    }

    /**
     * A stopped player is made usable again by the reset at the start of playSound.
     */
    fun stopSound() {
        KLog.info(TAG, "stopSound")
        soundPlayer?.stop()
    }

    fun removeSpeaker(uid: Long) {
        speakingUids.remove(uid)
    }

    fun getToneData(): MutableLiveData<Int> = toneData

    /**
     * Sends the audio time from the capture callback and the music time from currentPlayTime, with
     * songId 0 when no song is set; the reply is only logged.
     */
    private fun sendTimestamp(audioPts: Long, musicPts: Long) {
        KLog.info(TAG, "sendTimeStamp audioTime = $audioPts, mvTime = $musicPts")
        val req = TimestampReq().apply {
            audioTime = audioPts
            musicTime = musicPts
            sid = roomId
            songId = requestedSong?.songId ?: 0L
        }
        ServiceLocator.getService(ILorvenorService::class.java)!!
            .sendMessage("pubTimestamp", req, TimestampRsp::class.java)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({
                KLog.info(TAG, "sendTimeStamp Response Success $it")
            }, {
                KLog.info(TAG, "sendTimeStamp Response Failed $it")
            })
    }

    /**
     * With a frequency of 2000 and the last report at 10,000, a callback at 11,500 is skipped and
     * one at 12,100 sends and sets the last report to 12,100.
     */
    private fun sendTimestampIfDue(audioTime: Long) {
        val song = requestedSong
        if (song != null && song.uid == AccountManager.getUserId()) {
            val now = System.currentTimeMillis()
            if ((now - lastReportTime) > timestampFrequency) {
                lastReportTime = now
                sendTimestamp(audioTime, currentPlayTime)
            }
        }
    }

    /**
     * With a headset the voice gets 70, otherwise 100; the accompaniment gets 50 either way, and
     * the semitone goes back to 0 on both players.
     */
    fun setSingingDefaultVolume() {
        KLog.info(AudioModel.TAG, "setSingingDefaultVolume")
         if(isHeadsetOn()){

             voiceVolume = 70
             accompanyVolume = 50
         }else{
             voiceVolume = 100
             accompanyVolume = 50

         }
        setSemitone(0)

    }

    /**
     * Unlike setSingingDefaultVolume, this leaves the semitone unchanged.
     */
    fun setDefaultVolume(){
        KLog.info(AudioModel.TAG, "setDefaultVolume")

            voiceVolume = 50
            accompanyVolume = 50



    }

    /**
     * Bluetooth A2DP output counts as a headset just as a wired one does.
     */
    fun isHeadsetOn(): Boolean {
        val mAudioManager = AppContext.getContext().getSystemService(Context.AUDIO_SERVICE) as AudioManager
        var isHeadsetOn = false
        if (mAudioManager.isBluetoothA2dpOn || mAudioManager.isWiredHeadsetOn) {
            isHeadsetOn = true
        }
        KLog.info(AudioModel.TAG, "isHeadsetOn = $isHeadsetOn")
        return  isHeadsetOn;

    }
}
