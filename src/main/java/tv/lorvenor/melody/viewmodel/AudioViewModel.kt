/*
 * Runs the voice side of a melody-recognition round. It builds an RTC engine, collects microphone
 * PCM bytes through an event handler while the user sings, then passes those bytes through
 * resamplePcm to MelodyRaceRepository for recognition and reports the result. An effect config and
 * an upload flag are loaded on a background task when the object is created. Engine calls use safe
 * calls, so they are skipped until initRtcEngine has run. startPcmCapture and finishRecognition
 * bracket one capture, and leaveRoom (also run from onCleared) removes the handler and drops the
 * engine.
 */
package tv.lorvenor.melody.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import com.acrcloud.rec.a_2
import com.google.gson.Gson
import com.yy.yylivesdk4cloud.YYLiveAudioFilePlayer
import com.yy.yylivesdk4cloud.YYLiveRtcEngine
import com.yy.yylivesdk4cloud.YYLiveRtcEventHandler
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.InputStream
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IPublishService
import tv.lorvenor.ktv.data.KtvAudioEffect
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.ktv.yylive.YYLiveRtcEventAdapter
import tv.lorvenor.ktv.yylive.YYLiveRtcWrapper
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.race.MelodyRaceRepository

class AudioViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Kept so that leaveRoom can remove the same instance that initRtcEngine registered with
     * YYLiveRtcWrapper.
     */
    private var eventHandler: YYLiveRtcEventAdapter? = null

    private var rtcEngine: YYLiveRtcEngine? = null

    private var accompanimentPlayer: YYLiveAudioFilePlayer? = null

    private var effectPlayer: YYLiveAudioFilePlayer? = null

    /**
     * Written by loadAudioEffect on a background task, so it can still be null shortly after
     * construction.
     */
    private var ktvAudioEffect: KtvAudioEffect? = null

    /**
     * This and lastAudioLogTime throttle their callbacks' info logs to at most one per 1500 ms.
     */
    private var lastVolumeLogTime = 0L

    private var lastAudioLogTime = 0L

    /**
     * True only between startPcmCapture and finishRecognition, so a second finishRecognition
     * returns early instead of stopping the saver and recognizing again.
     */
    private var isSinging = false

    /**
     * Receives the cpt value from capture volume callbacks; postValue lets the callback run on any
     * thread.
     */
    val voiceVolumeLiveData = MutableLiveData<Int>()

    /**
     * Set only when uploading is enabled; finishRecognition uploads the file at this path.
     */
    private var saveFilePath = ""

    /**
     * Stays true until loadAudioEffect reads "enable_upload_melody_sound"; startPcmCapture and
     * finishRecognition both check it.
     */
    private var needUploadMelodySound = true

    init {
        // The asset read and config lookups run on a separate task, not the constructing thread.
        TaskExecutor.newTask({
            loadAudioEffect()
        }).start()
    }

    /**
     * initRtcEngine reapplies the stored value, so a volume set before the engine exists still
     * takes effect later.
     */
    var voiceVolume: Int = 50
        set(value) {
            KLog.info("AudioViewModel", "set voiceVolume $value")
            field = value
            rtcEngine?.setMicVolume(value)
        }

    private fun loadAudioEffect() {
        val fis: InputStream? = BasicConfig.getInstance().appContext.assets.open("ktv_effect.json")
        val content: String? = fis?.let { FileUtil.readStreamToString(it) }
        val defaultConfig: KtvAudioEffect? = if (content == null) {
            null
        } else {
            // KtvAudioEffectToken supplies the KtvAudioEffect type for Gson.
            Gson().fromJson<KtvAudioEffect>(content, KtvAudioEffectToken().type)
        }
        KLog.info("AudioViewModel", "loadAudioEffect default $defaultConfig")
        // A value under "ktv_audio_effect" in AppConfig wins; otherwise the asset-parsed
        // defaultConfig, possibly null, is kept.
        ktvAudioEffect = AppConfig.getObjectOrDefault<KtvAudioEffect>("ktv_audio_effect", KtvAudioEffect::class.java, defaultConfig)
        needUploadMelodySound = AppConfig.getBoolean("enable_upload_melody_sound", true)
        KLog.info("AudioViewModel", "needUploadMelodySound $needUploadMelodySound")
        KLog.info("AudioViewModel", "loadAudioEffect config $ktvAudioEffect")
    }

    fun initRtcEngine() {
        rtcEngine = YYLiveRtcWrapper.createEngine().apply {
            setArea(1)
            setChannelProfile(0)
            setAudioProfile(2, 2, 0)
            enableAudioVolumeIndication(100, 0, 0, 0)
            enableCaptureVolumeIndication(100, 0, 0, 0)
            // Pushes the current voiceVolume into the new engine.
            setMicVolume(voiceVolume)
        }

        eventHandler = object : YYLiveRtcEventAdapter() {
            override fun onAudioCapturePcmData(bs: ByteArray?, sampleRate: Int, channels: Int, bytesPerSample: Int) {
                super.onAudioCapturePcmData(bs, sampleRate, channels, bytesPerSample)
                // Chunks are appended under the pcmData lock because finishRecognition drains the
                // same list.
                synchronized(pcmData) { pcmData.addAll(bs!!.toList()) }
            }

            override fun onCaptureVolumeIndication(volume: Int, cpt: Int) {
                // Example: with the last log at time 0, callbacks at 1000 and 1600 ms log only at
                // 1600, but every callback still posts cpt.
                if (System.currentTimeMillis() - lastVolumeLogTime > 1500) {
                    KLog.info("AudioViewModel", "onCaptureVolumeIndication volume = $volume, cpt = $cpt")
                    lastVolumeLogTime = System.currentTimeMillis()
                }
                voiceVolumeLiveData.postValue(cpt)
            }

            override fun onAudioVolumeIndication(infos: Array<out YYLiveRtcEventHandler.AudioVolumeInfo>?, totalVolume: Int) {
                KLog.debug("AudioViewModel", "onAudioVolumeIndication, size = ${infos?.size ?: 0}")
                // Once the 1500 ms window has passed, every entry in that one callback is logged,
                // because the timestamp is reset only at the last index; with three entries, all
                // three are logged.
                infos?.forEachIndexed { index, audioVolumeInfo ->
                    if (System.currentTimeMillis() - lastAudioLogTime > 1500) {
                        KLog.info("AudioViewModel", "onAudioVolumeIndication uid = ${audioVolumeInfo.uid}, volume = ${audioVolumeInfo.volume}, time = ${audioVolumeInfo.pts}, totalVolume = $totalVolume")
                        if (index == infos.size - 1) {
                            lastAudioLogTime = System.currentTimeMillis()
                        }
                    }
                    val uid = audioVolumeInfo.uid?.toLongOrNull() ?: return@forEachIndexed
                }
            }
        }.also { YYLiveRtcWrapper.addHandler(it) }
    }

    /**
     * Holds raw capture bytes across callbacks and also serves as the lock for them.
     */
    private var pcmData = mutableListOf<Byte>()

    private fun resamplePcm(pcmArray: ByteArray?): ByteArray? {
        // The length falls back to 0 for a null array; the values 8000 and 1 match the rate and
        // channel count given to enableCapturePcmDataCallBack.
        return a_2.a(pcmArray, pcmArray?.size ?: 0, 8000, 1)
    }

    /**
     * 设置默认音量
     */
    fun setDefaultVolume() {
        KLog.info("AudioViewModel", "setSingingDefaultVolume")
        // Set through the voiceVolume setter, so the engine's mic volume changes as well: 85 in
        // low-volume mode, otherwise 130.
        voiceVolume = if (AudioModel.isLowVolumeMode()) 85 else 130
    }

    fun startPcmCapture() {
        KLog.info("AudioViewModel", "startToGetPcmData")
        setDefaultVolume()
        isSinging = true
        openMic()
        // Starts the PCM callbacks that fill pcmData.
        rtcEngine?.enableCapturePcmDataCallBack(true, 8000, 1)
        if (needUploadMelodySound) {
            // The file name is the current epoch milliseconds with an .aac extension, placed in
            // the "Melody" subdirectory.
            saveFilePath = BasicConfig.getInstance().getLorvenorSubDir("Melody") + "/" + System.currentTimeMillis() + ".aac"
            // The saver start call sits inside the log message; Kotlin builds the string before
            // calling KLog.debug, so the saver starts whatever the log level is.
            KLog.debug("AudioViewModel", "startToGetPcmData starSaver :${rtcEngine?.startAudioSaver(saveFilePath, 0, 1)}")
        }
    }

    fun finishRecognition(rid: Long, round: Int, mrsId: Long, totalRound: Int) {
        KLog.info("AudioViewModel", "endGettingPcmData isSinging ：$isSinging , rid:$rid , round:$round, mrsId:$mrsId")
        if (!isSinging) {
            return
        }
        isSinging = false
        closeMic()
        if (needUploadMelodySound) {
            // The saver is stopped before the same path is handed to uploadMelodySound below.
            rtcEngine?.stopAudioSaver()
        }
        rtcEngine?.enableCapturePcmDataCallBack(false, 8000, 1)
        // Copying and clearing under one lock means no chunk slips in between, and the next
        // capture starts empty.
        val pcmBytes = synchronized(pcmData) { pcmData.toByteArray().also { pcmData.clear() } }
        val resultArray = resamplePcm(pcmBytes)
        if (needUploadMelodySound) {
            // Round and roomId default to 0 when RoomHolder has no room.
            ServiceLocator.getImpl(IPublishService::class.java)!!.uploadMelodySound(
                    saveFilePath,
                    RoomHolder.getRoom()?.round ?: 0,
                    RoomHolder.getRoom()?.roomId ?: 0L
            )
        }
        KLog.info("AudioViewModel", "endGettingPcmData startToRecognize fpByteArray.size:${resultArray?.size ?: 0}")

        // Recognition runs on the io scheduler and results arrive on the main thread; code 0
        // counts as success, any other code is reported along with its value, and a thrown error
        // goes to RecognizeErrorHandler.
        MelodyRaceRepository.recognize(rid, round, mrsId, resultArray)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer { params ->
                            KLog.error("AudioViewModel", "recognize params.code = ${params.code}")
                            if(params.code == 0){
                                reportRecognizeSuccess(rid, round, mrsId, totalRound)
                            }else{
                                reportRecognizeError(params.code,rid, round, mrsId, totalRound)
                            }
                            if (params.data != null) {
                                KLog.error("AudioViewModel", "recognize params.data = ${params.data}")
                            }

                        },
                        RecognizeErrorHandler

                )

    }

    /**
     * key4 is "1" here and "0" in reportRecognizeError, which also adds key8; when there is no
     * room, key1 and key2 become the text "null".
     */
    private fun reportRecognizeSuccess(rid: Long, round: Int, mrsId: Long, totalRound: Int) {
        HiidoReporter.reportEvent(
                "7023",
                "0145",
                mapOf(
                        "key1" to RoomHolder.getRoom()?.status.toString(),
                        "key2" to RoomHolder.getRoom()?.roomType.toString(),
                        "key3" to rid.toString(),
                        "key4" to "1",
                        "key5" to mrsId.toString(),
                        "key6" to round.toString(),
                        "key7" to totalRound.toString()
                )
        )
    }

    private fun reportRecognizeError(code: Int,rid: Long, round: Int, mrsId: Long, totalRound: Int) {
        HiidoReporter.reportEvent(
                "7023",
                "0145",
                mapOf(
                        "key1" to RoomHolder.getRoom()?.status.toString(),
                        "key2" to RoomHolder.getRoom()?.roomType.toString(),
                        "key3" to rid.toString(),
                        "key4" to "0",
                        "key5" to mrsId.toString(),
                        "key6" to round.toString(),
                        "key7" to totalRound.toString(),
                        "key8" to code.toString()
                )
        )
    }

    /**
     * The channel is left first, while rtcEngine is still set; a repeated call finds both fields
     * null and only logs.
     */
    fun leaveRoom() {
        KLog.info("AudioViewModel", "leaveRoom")
        leaveChannel()
        rtcEngine?.run {
            destroyAudioFilePlayer(accompanimentPlayer)
            destroyAudioFilePlayer(effectPlayer)
        }
        eventHandler?.run {
            YYLiveRtcWrapper.removeHandler(this)
        }
        eventHandler = null
        rtcEngine = null
    }

    fun joinChannel(token: ByteArray, channelName: String, info: String, uid: String, needSeamless: Boolean) {
        // The log shows joinChannel's return value, or -1 when there is no engine.
        KLog.info("AudioViewModel", "joinChannel = ${rtcEngine?.joinChannel(token, channelName, info, uid, needSeamless)?: -1}")
    }

    fun enableAudio() {
        KLog.info("AudioViewModel", "enableAudio = ${rtcEngine?.enableAudio() ?: -1}")
    }

    fun closeMic() {
        KLog.info("AudioViewModel", "closeMic")
        // Mic state is switched only through publishByMode; openMic passes 2 and this passes 1.
        rtcEngine?.publishByMode(1)
    }

    fun openMic() {
        KLog.info("AudioViewModel", "openMic")
        rtcEngine?.publishByMode(2)
    }

    fun setSpeakerphoneEnabled(enabled: Boolean) {
        KLog.info("AudioViewModel", "setEnableSpeakerphone = ${rtcEngine?.setEnableSpeakerphone(enabled) ?: -1}")
    }

    fun leaveChannel() {
        KLog.info("AudioViewModel", "leaveChannel = ${rtcEngine?.leaveChannel() ?: -1}")
    }

    override fun onCleared() {
        KLog.info("AudioViewModel", "onCleared")
        super.onCleared()
        // Runs the same teardown as leaveRoom when the ViewModel is cleared.
        leaveRoom()
    }

    companion object
}
