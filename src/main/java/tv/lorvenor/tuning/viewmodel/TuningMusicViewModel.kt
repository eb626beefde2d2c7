/*
 * Drives a karaoke tuning screen. It opens a vocal recording and its instrumental track in a
 * KaraokePlayBack player, applies the saved tuning parameters and publishes playback, effect,
 * denoise and beautify state to the UI through LiveData. initData must run first, because it sets
 * the lateinit recordInfo and tuningInfo, loads the effect list, saves both records and starts
 * playback; most other calls read those fields. User changes to volumes, tempo, timbre and effect
 * go to the player and are then written to the database on TaskExecutor tasks. The vocal source
 * can switch between the original recording and a denoised or one-key beautified file, tracked by
 * recordInfo.recordFileType; onCleared stops and destroys the player and removes the config
 * listener.
 */
package tv.lorvenor.tuning.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.yy.audiodebreath.AudioDebreathNoiseWrap
import com.yy.audioengine.AudioUtils
import com.yy.audioengine.IKaraokePlaybackNotify
import com.yy.audioengine.KaraokePlayBack
import java.io.File
import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.listener.ConfigChangeListener
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.basesdk.kpi.config.ConfigReader
import tv.lorvenor.ktv.yylive.YYLiveRtcWrapper
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.utils.ReportHelper

/**
 * AndroidViewModel needs an Application, so the given context's application context is cast to
 * one; the cast throws if it is not an Application.
 */
class TuningMusicViewModel(context: Context) : AndroidViewModel(context.applicationContext as Application) {
    /**调音效果选项的列表 */
    val mEffectItemList = MutableLiveData<List<EffectItem>>()
    /**当前音乐播放状态 */
    val mIsPlaying = MutableLiveData<Boolean>()

    /**
     * Guards the one-time SetKaraokePlaybackNotify and Init calls in startPlayback, and is reset
     * to false in onCleared after Destroy.
     */
    private var playerInitialized = false

    /**
     * Set only when tempPause actually paused a playing track, so tempResume restarts playback
     * only in that case and leaves a pause made by the user alone.
     */
    private var pausedTemporarily = false

    /**播放器当前播放进度 */
    val playbackProgress = MutableLiveData<Int>()
    /**播放总时长(毫秒)*/
    var playbackPosition = 1
    /**美化进度通知*/
    val beautifyState = MutableLiveData<Int>()
    /**降噪进度通知*/
    val denoiseState = MutableLiveData<ActionResult>()
    /**录音文件类型*/
    val recordFileType = MutableLiveData<Int>()
    /**歌曲波形信息 */
    val wavShowInfo = MutableLiveData<List<Pair<Short, Short>>>()
    /**调音调整的参数合集 */
    val tuningInfoLiveData = MutableLiveData<RecordTuningInfo>()
    /**歌曲基本信息*/
    lateinit var recordInfo: RecordInfo
    /**标记是否使用了美化后的文件*/
    val mOriginSoundContrastLiveData = MutableLiveData<Boolean>()
    /**调音调整的参数合集 */
    lateinit var tuningInfo: RecordTuningInfo
    /**美化文件使用之前的原始的调音参数*/
    private var originalTuningInfo: RecordTuningInfo? = null

    /**
     * The initializer writes the backing field directly without running the setter, so
     * construction never calls EnableDrc; only later assignments pass the flag to the player.
     */
    var drcEnabled = true
        set(value) {
            field = value
            karaokePlayBack.EnableDrc(value)
        }

    /**音乐播放器*/
    private val karaokePlayBack: KaraokePlayBack

    /**初始化构造，先创建RTC引擎再创建播放器 */
    init {
        YYLiveRtcWrapper.createEngine()
        karaokePlayBack = KaraokePlayBack()
        playbackProgress.value = 0
        // Starts as true because initData ends by calling Play; switchToDenoisedFile and
        // switchToBeautifiedFile read it with !! to decide whether to call Play again.
        mIsPlaying.value = true
        // Must be an empty list, not null, because registerEffectListCallback,
        // tryLoadDefaultEffect and findEffectByKey all read the value with !!.
        mEffectItemList.value = emptyList()
        KLog.info("TuningMusicViewModel", "TuningVM init $this")
    }

    /**
     * 配置加载的数据
     * @param [recordInfo] 歌曲基本信息
     * @param [tuningInfo] 歌曲调音信息
     */
    fun initData(recordInfo: RecordInfo, tuningInfo: RecordTuningInfo?) {
        this.recordInfo = recordInfo
        recordInfo.state = 20
        // With no saved tuning info, a new RecordTuningInfo bound to this record is created and
        // inserted on a background task; the row id returned by insert is written onto the
        // tuningInfo field, which is assigned this object right after.
        val curTuningInfo = tuningInfo ?: RecordTuningInfo().apply {
            recordId = recordInfo.recordId
            TaskExecutor.execute {
                val uid = AppDatabaseBuilder.getInstance(getApplication<Application>())
                        .mvDao.insert(this)
                this@TuningMusicViewModel.tuningInfo.id = uid.toInt()
            }.onError {
                KLog.error("TuningMusicViewModel", "initData error", it)
            }.start()
        }
        this.tuningInfo = curTuningInfo
        KLog.info("TuningMusicViewModel", "initData RecordInfo $recordInfo")
        KLog.info("TuningMusicViewModel", "initData TuningInfo $tuningInfo")
        // Order matters: loadEffectList picks the effect from the config list, the two fallbacks
        // act only if that list came back empty, and only then is tuningInfo published and the
        // player started with the chosen effect.
        loadEffectList()
        registerEffectListCallback()
        tryLoadDefaultEffect()
        tuningInfoLiveData.value = this.tuningInfo
        // 设置当前录音文件类型
        updateRecordFileType(recordInfo.recordFileType)
        // 保存录音信息和调音信息
        saveRecordInfo()
        saveTuningInfo()

        // 启动播放器
        val recordPath = recordInfo.recordFilePath
        val instrumentalPath = recordInfo.instrumentalFilePath
        startPlayback(recordPath, instrumentalPath, this.tuningInfo)
        // The total length is read right after Play. If it is 0 or less, playbackPosition keeps
        // its initial 1, and the progress callback fills it in from nTotalTimeMs instead.
        val totalPlayBackTimeMs = karaokePlayBack.GetTotalPlayBackTimeMs()
        if (totalPlayBackTimeMs > 0) {
            recordInfo.recordDuring = totalPlayBackTimeMs
            playbackPosition = totalPlayBackTimeMs.toInt()
            KLog.info("TuningMusicViewModel", "Get RecordInfo During $playbackPosition")
        } else {
            KLog.error("TuningMusicViewModel", "Get RecordInfo Empty?? $playbackPosition")
        }
    }

    /**
     * The previous type is read before it is overwritten, so leaving the beautified type for any
     * other type resets beautifyState to 2; for example, beautified to denoised posts 2, while
     * original to denoised does not.
     */
    private fun updateRecordFileType(fType: Int) {
        // 从美化文件切换到其他类型时，重置美化状态
        if (recordInfo.recordFileType == RecordInfo.RECORD_TYPE_BEAUTIFIED
                && recordInfo.recordFileType != fType) {
            beautifyState.value = 2
        }
        KLog.info("TuningMusicViewModel", "Record Type ${recordInfo.recordFileType} -> $fType")
        recordInfo.recordFileType = fType
        recordFileType.value = fType
    }

    /**启动播放器开始播放 */
    private fun startPlayback(recordPath: String, instrumentalPath: String, tuningInfo: RecordTuningInfo) {
        val start = System.currentTimeMillis()
        // The notify object and Init are set up once per player; later calls only reopen the
        // files, reapply tuning and play.
        if (!playerInitialized) {
            //监听播放进度回调
            karaokePlayBack.SetKaraokePlaybackNotify(object : IKaraokePlaybackNotify {
                override fun OnKaraokePlayBackTimeInfo(nCurrentTimeMs: Long, nTotalTimeMs: Long) {
                    KLog.debug("TuningMusicViewModel", "KaraokePlayBackTime: $nCurrentTimeMs $nTotalTimeMs")
                    // 尚未取得总时长时，使用回调中的总时长
                    if (playbackPosition == 1 && nTotalTimeMs > 0) {
                        playbackPosition = nTotalTimeMs.toInt()
                    }
                    // postValue lets this callback update progress from whatever thread the player
                    // calls it on.
                    playbackProgress.postValue(nCurrentTimeMs.toInt())
                }

                override fun OnKaraokePlayBackEnd() {
                    KLog.info("TuningMusicViewModel", "OnKaraokePlayBackEnd")
                    // 播放结束后重新开始播放
                    karaokePlayBack.Stop()
                    karaokePlayBack.Play()
                }
            })
            karaokePlayBack.Init()
            playerInitialized = true
        } else {
            KLog.info("TuningMusicViewModel", "Had INIT,Skip")
        }
        karaokePlayBack.Open(recordPath, instrumentalPath)
        karaokePlayBack.EnableLoopPlay(false)
        // Tuning is applied on a TaskExecutor task, so the Play below may start before the volumes
        // and effect reach the player.
        updateTuningSetting(tuningInfo)

        karaokePlayBack.Play()
        KLog.info("SpendTime", "KaraokePlayBack INIT SDK Spend: ${System.currentTimeMillis() - start}")
    }

    fun setEffectItemList(effectList: List<EffectItem>) {
        mEffectItemList.value = effectList
    }

    private fun loadEffectList() {
        // Reads the effect list from remote config under lorvenor_effect_list; a null result
        // becomes an empty list, so the fallbacks in initData can tell the load failed.
        val list = ConfigReader.getList("lorvenor_effect_list", EffectListType(),
                arrayListOf<EffectItem>()) ?: emptyList()
        KLog.info("TuningMusicViewModel", "Effect List Size: ${list.size}")
        setEffectItemList(list)
        // 用户储存了上一次使用的音效时，选中上次使用的音效
        findEffectByKey(tuningInfo.effectKey).let {
            if (it != null) {
                tuningInfo.effectItem = it
            } else if (list.isNotEmpty()) {
                // 默认选一个
                tuningInfo.effectItem = list[0]
                KLog.info("TuningMusicViewModel", "default select first effect ${tuningInfo.effectItem?.key}")
            }
        }
    }

    private var configListener: ConfigChangeListener? = null

    /**
     * Registers only while the list is empty. The listener object is created once and reused; each
     * config change reloads the list and republishes tuningInfo once items arrive. onCleared
     * removes the listener.
     */
    private fun registerEffectListCallback() {
        if (mEffectItemList.value!!.isNotEmpty()) {
            return
        }
        KLog.info("TuningMusicViewModel", "Load Effect Failed! register Callback!")
        configListener = configListener ?: object : ConfigChangeListener {
            override fun onConfigChanged(valuse: String) {
                loadEffectList()
                if (mEffectItemList.value!!.isNotEmpty()) {
                    tuningInfoLiveData.value = tuningInfo
                    KLog.info("TuningMusicViewModel", "Load Effect Success!")
                }
            }
        }
        AppConfig.addListener("lorvenor_effect_list", configListener!!)
    }

    private fun tryLoadDefaultEffect() {
        if (mEffectItemList.value!!.isNotEmpty()) {
            return
        }
        // Fallback that parses the bundled effect.json asset with Gson off the main thread. A
        // failed read gives null, and both null and an empty parsed list leave the current list
        // untouched.
        TaskExecutor.execute<List<EffectItem>?> {
            KLog.info("TuningMusicViewModel", "Start Load Default Effect")
            val text = FileUtil.readStreamToString(BasicConfig.getInstance()
                    .appContext.assets.open("effect.json"))
            text?.let {
                return@execute Gson().fromJson(it, object : TypeToken<List<EffectItem>>() {}.type)
            }
            return@execute null
        }.onSuccess { result ->
            result?.apply {
                if (!isEmpty()) {
                    KLog.info("TuningMusicViewModel", "Load Default Effect Success!,  List Size: $size")
                    setEffectItemList(result)
                    // Keeps the stored effect when its key exists in the bundled list, and
                    // otherwise takes the first item.
                    val dfEff = findEffectByKey(tuningInfo.effectKey) ?: get(0)
                    tuningInfo.effectItem = dfEff
                    tuningInfoLiveData.value = tuningInfo
                }
            }
        }.onError {
            KLog.warn("TuningMusicViewModel", "Load Default Effect Error $it")
        }.start()
    }

    /**
     * Sends every tuning field of the given info to the player on a background task: both volumes,
     * the effect's processors, voice offset, timbre, denoise and tone.
     */
    private fun updateTuningSetting(tuningInfo: RecordTuningInfo) {
        TaskExecutor.execute {
            karaokePlayBack.SetAccompanyVolume(tuningInfo.instrumentalVolume)
            karaokePlayBack.SetVoiceVolume(tuningInfo.recordVolume)
            tuningInfo.effectItem?.apply {
                if (tuningInfo.effectItem != null) {
                    applyEffect(tuningInfo.effectItem!!)
                }
            }
            karaokePlayBack.SetVoiceOffset(tuningInfo.tempo)
            karaokePlayBack.SetEtbValue(tuningInfo.timbre)
            karaokePlayBack.EnableDenoise(tuningInfo.denoise) // 降噪
            karaokePlayBack.SetTone(tuningInfo.pitch) // 背景移调

            KLog.info("TuningMusicViewModel", "updateTuningSetting")
        }.start()
    }

    /**
     * 选择调音的特效
     * @param [effectItem] 特效的参数
     */
    fun selectEffect(effectItem: EffectItem) {
        // Stores both the item and its key, so loadEffectList can find the same effect again by
        // key on the next initData.
        tuningInfo.effectItem = effectItem
        tuningInfo.effectKey = effectItem.key
        applyEffect(effectItem)
        tuningInfoLiveData.value = tuningInfo
        saveTuningInfo()
    }

    /**
     * Each processor (equalizer, compressor, reverb, limiter) is switched on or off from the
     * item's flag, and its parameters are sent only when the flag is on.
     */
    fun applyEffect(effectItem: EffectItem) {
        karaokePlayBack.EnableEqualizer(effectItem.eqEnable)
        if (effectItem.eqEnable) {
            karaokePlayBack.SetEqGains(effectItem.eq)
        }
        karaokePlayBack.EnableCompressor(effectItem.compressEnable)
        if (effectItem.compressEnable) {
            karaokePlayBack.SetCompressorParam(effectItem.compressor)
        }
        karaokePlayBack.EnableReverbNew(effectItem.reverbEnable)
        if (effectItem.reverbEnable) {
            karaokePlayBack.SetReverbNewParam(effectItem.reverb)
        }
        karaokePlayBack.EnableLimiter(effectItem.limiterEnable)
        if (effectItem.limiterEnable) {
            karaokePlayBack.SetLimiterParam(effectItem.limiter)
        }
        KLog.info("TuningMusicViewModel", "SetSoundEffect ${effectItem.key}")
    }

    /**
     * 降噪处理
     */

    fun toggleDenoise() {
        // 3: 降噪文件
        if (recordInfo.recordFileType != RecordInfo.RECORD_TYPE_DENOISED) {
            // The type is switched before denoising starts. switchToDenoisedFile runs on success
            // and can then tell whether the user toggled away in the meantime; if so, it skips the
            // swap.
            updateRecordFileType(RecordInfo.RECORD_TYPE_DENOISED)
            // 先检查下文件是否存在，假设存在就不在降噪了(替换当前声音源头就好)
            if (!File(recordInfo.denoiseFilePath).exists()
                    || File(recordInfo.denoiseFilePath).length() <= 0) {
                // A missing or zero-length denoise file starts processing; an existing non-empty
                // file is reused directly.
                performDenoise()
            } else {
                switchToDenoisedFile()
            }
            // 上报效果切换
            ReportHelper.reportEffect(recordInfo.acpId, "")
        } else {
            // 停了降噪播放，改用原唱
            karaokePlayBack.ChooseAutoToneFilePlayer(false)
            // Only the player's source choice is flipped back. The denoised file stays on disk and
            // is reused on the next toggle.
            updateRecordFileType(RecordInfo.RECORD_TYPE_ORIGNAL)
            // 上报效果切换
            ReportHelper.reportEffect(recordInfo.acpId, "")
            KLog.info("TuningMusicViewModel", "Cancel Denoise! Use Orignal song")
        }
    }

    /**
     * 进行降噪处理
     */

    private fun performDenoise() {
        // Skips when a run is under way: state 1 is set at start and 2 is posted with progress,
        // while 5 and 6 are set on success and failure, which allow a new run.
        if (denoiseState.value?.state == 1 || denoiseState.value?.state == 2) {
            KLog.info("TuningMusicViewModel", "is Denoising ,Skip")
            return
        }
        denoiseState.value = ActionResult(1)
        TaskExecutor.execute<Boolean> {
            try {
                KLog.info("TuningMusicViewModel", "perform denoise start")
                // 降噪初始化
                if (AudioDebreathNoiseWrap.deBreathInit(BasicConfig.getInstance().appContext.assets, "") != 0) {
                    // A nonzero init result is only logged, and processing still goes ahead.
                    KLog.info("TuningMusicViewModel", "Init Failed??")
                }
                AudioDebreathNoiseWrap.registerDeBreathCallback(object : AudioDebreathNoiseWrap.OnDeBreathProgressListener {
                    override fun onProgressChange(progress: Float) {
                        // Progress is multiplied by 100 and truncated, so 0.425 becomes 42.5 and
                        // then 42.
                        denoiseState.postValue(ActionResult(2, 0, (progress * 100).toInt()))
                    }
                })

                // 进行降噪处理
                return@execute AudioDebreathNoiseWrap.deBreathProcess(recordInfo.recordFilePath, recordInfo.denoiseFilePath) == 0
            } finally {
                //反注册监听回调
                AudioDebreathNoiseWrap.registerDeBreathCallback(null)
                //释放降噪资源
                AudioDebreathNoiseWrap.deBreathUninit()
            }
        }.onSuccess { result ->
            if (result == true) {
                // The task result is true only when deBreathProcess returned 0. The finally block
                // has already unregistered the callback and released the library on both paths,
                // including when an exception reaches onError.
                denoiseState.value = ActionResult(5)
                KLog.info("TuningMusicViewModel", "Denoise Success")
                switchToDenoisedFile()
            } else {
                denoiseState.value = ActionResult(6)
                KLog.info("TuningMusicViewModel", "Denoise Result Error")
            }
        }.onError {
            denoiseState.value = ActionResult(6)
            KLog.error("TuningMusicViewModel", "Denoise Exception ", it)
        }.start()
    }

    /**切换到降噪音源后播放 */
    private fun switchToDenoisedFile() {
        // Returns early if the type changed while denoising ran, for example when the user toggled
        // back to the original before processing finished.
        if (recordInfo.recordFileType != RecordInfo.RECORD_TYPE_DENOISED) {
            KLog.info("TuningMusicViewModel", "Had Changed record type: ${recordInfo.recordFileType}")
            return
        }

        // Loads the denoised file into the secondary source, plays only if playback was running,
        // seeks to the current time, then selects that source and reapplies tuning.
        karaokePlayBack.OpenAutoToneFilePlayer(recordInfo.denoiseFilePath)
        if (mIsPlaying.value!!) {
            karaokePlayBack.Play()
        }
        karaokePlayBack.Seek(karaokePlayBack.GetCurrentPlayBackTimeMs())
        // 标记使用降噪文件
        karaokePlayBack.ChooseAutoToneFilePlayer(true)
        updateTuningSetting(tuningInfo)

        KLog.info("TuningMusicViewModel", "denoise Success Use Denoise File ${recordInfo.denoiseFilePath}")
    }

    /**
     * 设置音色
     */
    fun setTimbre(timbre: Int) {
        tuningInfo.timbre = timbre

        karaokePlayBack.SetEtbValue(timbre)
        saveTuningInfo()
    }

    /**
     * 通过唯一键查询效果
     * @return 查询到的效果
     */
    private fun findEffectByKey(s: String): EffectItem? {
        // A case-insensitive linear search that returns the first match, or null for an empty
        // list; the !! relies on init having set a non-null list.
        mEffectItemList.value!!.forEach {
            if (s.equals(it.key, ignoreCase = true)) {
                return it
            }
        }
        return null
    }

    /**
     * 加载歌曲波形信息
     */
    fun loadWavShowInfo(width: Int, height: Int) {
        // Builds the waveform off the main thread. AudioUtils must return exactly width*2 values,
        // which are paired in order: width 3 gives 6 values and the pairs (v0,v1), (v2,v3),
        // (v4,v5).
        TaskExecutor.execute<List<Pair<Short, Short>>?> {

            val start = System.currentTimeMillis()
            val shows: ShortArray? = AudioUtils.WavShowInfo(recordInfo.recordFilePath, width, height)
            val spend = System.currentTimeMillis() - start
            // A null or wrongly sized array gives null, which onSuccess turns into an empty list,
            // as onError also does.
            if (shows == null || shows.size != width * 2) {
                return@execute null
            }
            KLog.info("TuningMusicViewModel", "Request WavShowInfo: ${shows.size} Spend: $spend")
            return@execute ArrayList<Pair<Short, Short>>(width).also { list ->
                var i = 0
                while (i < shows.size) {
                    list.add(Pair(shows[i], shows[i + 1]))
                    i += 2
                }
            }
        }.onSuccess { result ->
            wavShowInfo.value = result ?: arrayListOf()
        }.onError {
            KLog.error("TuningMusicViewModel", "Request WavShowInfo Failed!", it)
            wavShowInfo.value = arrayListOf()
        }.start()
    }

    /**
     * 继续唱歌播放
     */
    fun resume() {
        karaokePlayBack.Play()
        mIsPlaying.value = true
    }

    /**
     * 获取当前播放位置
     */
    fun getCurrentPosition(): Long {
        return karaokePlayBack.GetCurrentPlayBackTimeMs()
    }

    /**
     * 暂停唱歌播放
     */
    fun pause() {
        karaokePlayBack.Pause()
        mIsPlaying.value = false
    }

    /**
     * 跳转唱歌播放
     */
    fun seekTo(msec: Int) {
        karaokePlayBack.Seek(msec.toLong())
    }

    /**
     * 临时暂停
     */
    fun tempPause() {
        KLog.info("TuningMusicViewModel", "TempPauseRecord ${mIsPlaying.value}")
        if (mIsPlaying.value!!) {
            pausedTemporarily = true
            pause()
        }
    }

    /**
     * 恢复到之前的播放状态
     */
    fun tempResume() {
        KLog.info("TuningMusicViewModel", "TempPauseRecord $pausedTemporarily")
        if (pausedTemporarily) {
            pausedTemporarily = false
            resume()
        }
    }

    /**
     * 设置声音和伴奏的比例
     */
    fun setVolumes(recVol: Int, bgmVol: Int) {
        // The player and the stored info are both updated before saving; setVolumes(80, 60) sets
        // voice 80 and accompaniment 60.
        karaokePlayBack.SetAccompanyVolume(bgmVol)
        karaokePlayBack.SetVoiceVolume(recVol)
        tuningInfo.instrumentalVolume = bgmVol
        tuningInfo.recordVolume = recVol
        saveTuningInfo()
    }

    /**
     * 设置声音的节奏
     */
    fun setTempo(offset: Int) {
        tuningInfo.tempo = offset
        karaokePlayBack.SetVoiceOffset(offset)
        saveTuningInfo()
    }

    /**
     * 检查美化文件是否合法
     * 如果合法,就切换到美化文件
     */
    fun checkBeautifyResult() {
        // 检查文件
        val exists = File(recordInfo.oneKeyBeautifyFilePath).exists()
        // The infix and does not short-circuit, so both conditions are evaluated. The file is used
        // only if it exists and mBeautifyResult is nonzero; otherwise any file at that path is
        // deleted and beautifyState becomes 3.
        if (exists and (recordInfo.mBeautifyResult != 0)) {
            KLog.info("TuningMusicViewModel", "Beautify File exists! skip Beautify!")
            // 替换当前播放源
            switchToBeautifiedFile()
        } else {
            // 删除无效的美化文件
            File(recordInfo.oneKeyBeautifyFilePath).delete()
            beautifyState.value = 3
        }
    }

    /**
     * 恢复到初始状态
     */
    fun restoreOriginal() {
        // Switches the player back to the original source with the pre-beautify effect and
        // volumes, then marks the type as original, which resets beautifyState to 2 when leaving
        // the beautified type.
        useOriginSound()
        updateRecordFileType(RecordInfo.RECORD_TYPE_ORIGNAL)
    }


    /**
     * 应用默认设置：音效、音量配比
     */
    private fun applyDefaultSettings() {
        // Takes a snapshot of tuningInfo before changing it; useOriginSound later reads the
        // effect, key and volumes back from this snapshot.
        originalTuningInfo = tuningInfo.copy()
        // 如果默认的调音效果不存在，忽略
        findEffectByKey(recordInfo.defaultSoundEffect)?.apply {
            tuningInfo.effectKey = key
            tuningInfo.effectItem = this
            KLog.info("TuningMusicViewModel", "adjust effect Setting! $key")
        } ?: run {
            KLog.info("TuningMusicViewModel", "Not Exist Effect : ${recordInfo.defaultSoundEffect}")
        }
        // 按配置的比例调整伴奏音量
        ConfigReader.getFloat("tuning_music_volume_ratio", 0f).let {
            if (it > 0) {
                val intValue = (it * tuningInfo.recordVolume).toInt()
                KLog.info("TuningMusicViewModel", "adjust instrumental Volume : ${tuningInfo.instrumentalVolume} -> $intValue")
                tuningInfo.instrumentalVolume = intValue
            } else {
                KLog.info("TuningMusicViewModel", "No Need adjust instrumental Volume : ")
            }
        }
        tuningInfoLiveData.value = tuningInfo
    }

    /**
     * 切换美化声音源
     */
    fun toggleOriginalSound() {
        // True means the beautified source is in use, so this switches to the other source.
        if (mOriginSoundContrastLiveData.value!!) {
            useOriginSound()
        } else {
            useBeautifiedSound()
        }
    }

    /**
     * 使用美化后声音源
     */
    private fun useBeautifiedSound() {
        // Returns early when the beautified source is already in use, so repeated calls do not
        // reapply tuning.
        if (mOriginSoundContrastLiveData.value != null && mOriginSoundContrastLiveData.value!!) {
            KLog.info("TuningMusicViewModel", "Had used beautified sound")
            return
        }
        mOriginSoundContrastLiveData.value = true
        karaokePlayBack.ChooseAutoToneFilePlayer(true)
        KLog.info("TuningMusicViewModel", "UseBeautifiedSound")
        updateTuningSetting(tuningInfo)
        tuningInfoLiveData.value = tuningInfo
    }

    /**
     * 使用原唱声音源
     */
    private fun useOriginSound() {
        // Only a known false value returns early. A null value, before any switch, falls through
        // and selects the original source.
        if (mOriginSoundContrastLiveData.value != null && !mOriginSoundContrastLiveData.value!!) {
            KLog.info("TuningMusicViewModel", "Had used Origin Sound")
            return
        }
        mOriginSoundContrastLiveData.value = false
        karaokePlayBack.ChooseAutoToneFilePlayer(false)
        KLog.info("TuningMusicViewModel", "UseOriginSound")

        // The original settings are applied through a copy, so tuningInfo keeps the beautify
        // settings and saves them; only playback and tuningInfoLiveData show the restored values.
        var temp = tuningInfo.copy()
        originalTuningInfo?.apply {
            temp.effectItem = effectItem
            temp.effectKey = effectKey
            temp.instrumentalVolume = instrumentalVolume
            temp.recordVolume = recordVolume
        } ?: run {
            KLog.info("TuningMusicViewModel", "Something Wrong ! backup origin is empty")
        }
        updateTuningSetting(temp)
        tuningInfoLiveData.value = temp
    }

    /**
     * 更新调音信息到数据库中
     */
    private fun saveTuningInfo() {
        // Writes the whole current tuningInfo on a background task; a failure is only logged.
        TaskExecutor.execute {
            // 更新数据库中的调音信息
            AppDatabaseBuilder.getInstance(getApplication<Application>())
                    .mvDao.update(tuningInfo)
            KLog.info("TuningMusicViewModel", "UpdateTuningInfo Success!")
        }.onError {
            KLog.error("TuningMusicViewModel", "asyncUpdateTuningInfo error", it)
        }.start()
    }

    /**
     * 更新歌曲信息到数据库中
     */
    private fun saveRecordInfo() {
        TaskExecutor.execute {
            // 更新数据库中的录音信息
            AppDatabaseBuilder.getInstance(getApplication<Application>())
                    .localSongDao.update(recordInfo)
            KLog.info("TuningMusicViewModel", "UpdateRecordInfo Success!")
        }.onError {
            KLog.error("TuningMusicViewModel", "asyncUpdateRecordInfo error", it)
        }.start()
    }

    /**
     * 切换美化文件
     */
    fun switchToBeautifiedFile() {
        // 替换当前播放源
        karaokePlayBack.OpenAutoToneFilePlayer(recordInfo.oneKeyBeautifyFilePath)
        // The same reopen, conditional play and seek steps as in switchToDenoisedFile, here for
        // the beautified file.
        if (mIsPlaying.value!!) {
            karaokePlayBack.Play()
        }
        karaokePlayBack.Seek(karaokePlayBack.GetCurrentPlayBackTimeMs())

        // 应用默认设置：音效、音量配比
        applyDefaultSettings()

        // 设置恢复到使用美化文件的状态
        useBeautifiedSound()
        // 保存录音信息
        saveRecordInfo()
        // applyDefaultSettings runs before useBeautifiedSound so that the defaults it sets are the
        // ones sent to the player; beautifyState then becomes 4 and the type becomes beautified.
        beautifyState.value = 4
        updateRecordFileType(RecordInfo.RECORD_TYPE_BEAUTIFIED)
    }

    fun resetBeautifyState() {
        beautifyState.value = 2
    }


    /**释放播放器和配置监听 */
    override fun onCleared() {
        super.onCleared()
        KLog.info("TuningMusicViewModel", "onCleared!! $this")
        // 移除配置监听
        configListener?.let {
            AppConfig.removeListener("lorvenor_effect_list", it)
        }
        // 停止播放
        karaokePlayBack.Stop()
        //销毁
        karaokePlayBack.Destroy()
        // Reset so that a later startPlayback on this instance would register the notify object
        // and call Init again.
        playerInitialized = false
    }

    /**
     * 取消调音操作
     */
    fun cancelTuning() {
        // Deletion is left to recordInfo; the player is not stopped here.
        recordInfo.deleteRecord(true)
        KLog.info("TuningMusicViewModel", "Delete Record Dir After Cancel Tuning! ")
    }

    //Effect 列表的类型
    class EffectListType : TypeToken<List<EffectItem>>()

    companion object
}
