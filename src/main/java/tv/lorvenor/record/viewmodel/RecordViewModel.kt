/*
 * Runs one karaoke recording session: it keeps the session's record info, parsed lyric lines,
 * pitch ranges, volume, tone and effect settings, and one Karaoke engine, and it exposes playback
 * state to the UI through LiveData. The expected order is as follows. First, start(recordInfo)
 * stores the info and inserts a tuning row on a background task. Next, loadLyric and
 * loadAccompaniment fill in line timings and duration. Then prepareKaraoke builds the engine,
 * opens the files and pushes settings and line info into it. loadScoreRanges comes after that.
 * Playback is then driven by start, pause, resume, seek and stop, and alignAudio runs after
 * recording. Engine callbacks publish values with postValue, so they may arrive off the main
 * thread. The scores list is shared between the score callback and calculateScore under a lock.
 * Whenever tuningInfo exists, it mirrors changes to volume, tone, effect and tempo.
 */
package tv.lorvenor.record.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.view.View
import android.view.animation.AlphaAnimation
import android.view.animation.Animation
import com.google.gson.reflect.TypeToken
import com.opensource.svgaplayer.SVGAParser
import com.opensource.svgaplayer.SVGAVideoEntity
import com.yy.android.ai.audioalign.IAudioAlignApi
import com.yy.audioengine.AudioConfig
import com.yy.audioengine.AudioUtils
import com.yy.audioengine.IKaraokeNotify
import com.yy.audioengine.Karaoke
import com.yy.audioengine.LineInfo
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import java.io.IOException
import tv.athena.config.manager.AppConfig
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.DeviceUtils
import tv.athena.util.AppContext
import tv.athena.util.Startup
import tv.athena.util.file.FileUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.basesdk.kpi.config.ConfigReader
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.yylive.AudioModel
import tv.lorvenor.ktv.yylive.YYLiveRtcWrapper
import tv.lorvenor.lyric.LyricInfo
import tv.lorvenor.lyric.LyricParser
import tv.lorvenor.lyric.ShowTipsEvent
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordScore
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.ScoreOverlay as DeveloperUtils
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.record.ui.CurrentPitch
import tv.lorvenor.record.ui.Pitch
import tv.lorvenor.utils.TimeRangeParser

class RecordViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Loaded lazily by getLyric from recordInfo.lyricFilePath. Until recordInfo is set, it stays
     * null.
     */
    private var lyric: LyricInfo? = null
    private var accompanimentInfo: HomeAccompanimentInfo? = null
    /**
     * Set by start, resume and restart, and cleared by pause and stop. checkLyricTriggers does
     * nothing while it is false.
     */
    private var playing: Boolean = false
    /**
     * Counts pitch callbacks so that only every fifth one is published. It returns to 0 after each
     * publish.
     */
    private var pitchCount = 0

    /**
     * 各种歌词提示触发时机标识
     */
    private var introTriggered = false
    /**
     * Together with introTriggered, this lets each tip post at most once per pass. resetLyricFlags
     * clears both on restart and on seek.
     */
    private var outroTriggered = false
    /**
     * Null until checkWiredHeadset first runs. alignAudio queries the headset directly while it is
     * still null.
     */
    private var wiredHeadset: Boolean? = null

    /**
     * 唱歌的时候需要获取全局儿的录歌信息。
     */
    var recordInfo: RecordInfo? = null
        private set

    /**
     * 该次录歌参数调整项
     */
    var tuningInfo: RecordTuningInfo? = null
        private set

    /**
     * 录歌 SDK 实例
     */
    private var karaoke: Karaoke? = null

    /**
     * 标记 SDK 的 Seek 函数是否被调用过
     */
    private var seekPending = false
    /**
     * 当前歌曲是否播放完毕
     */
    private var playEnded = false
    /**
     * 最近一次 Seek 的位置
     */
    private var seekPosition = 0L
    /**
     * Written only through setLastTime. Nothing in this class reads it.
     */
    var lastTime = 0L
        private set
    /**
     * 标记是否打开原唱文件
     */
    private var mixOpened = false

    /**
     * Semitone shift, kept between -12 and 12 by raiseTone and lowerTone. init sets it to 0, which
     * the non-null reads in prepareKaraoke and the tone methods depend on.
     */
    private val tone = MutableLiveData<Int>()
    /**
     * Filled once in init from configuration. Its first entry becomes the initial effect.
     */
    private val effectList = MutableLiveData<ArrayList<EffectItem>>()
    private val effect = MutableLiveData<EffectItem>()

    /**
     * 用以通知界面显示Toast 里面包含了Toast String 的资源ID
     */
    private val toastData: MutableLiveData<ActionResult> = MutableLiveData()

    /**
     * 用来区别是否播放原唱
     */
    val originalMode = MutableLiveData<Boolean>()

    /**
     * Holds the original-song download subscription so that onCleared can dispose it.
     */
    private val disposables = CompositeDisposable()

    companion object Holder {
        private const val TAG = "RecordViewModel"
    }

    /**
     * 获取设置到当前 viewModel 中需要的歌词
     */
    fun getLyric(): LyricInfo? {
        // A parse that returns null leaves lyric null, so the next call tries again. Without
        // recordInfo, nothing is loaded and null is returned.
        if (null == lyric) {
            recordInfo?.apply {
                loadLyric(lyricFilePath)
            }
        }
        return lyric
    }

    fun setAccompanimentInfo(info: HomeAccompanimentInfo?) {
        this.accompanimentInfo = info
    }

    fun getAccompanimentInfo() = accompanimentInfo

    fun setLastTime(lastTime: Long) {
        this.lastTime = lastTime
    }

    /**
     * 真人音量
     */
    fun setVoiceVolume(value: Int) {
        KLog.info(TAG, "set voiceVolume $value")
        // The value is stored even when no engine exists yet, so prepareKaraoke can apply it
        // later.
        voiceVolume = value
        karaoke?.SetVoiceVolume(value)
        tuningInfo?.apply {
            this.recordVolume = value
        }
    }

    fun getVoiceVolume() = voiceVolume
    /**
     * 背景音乐音量
     */
    fun setAccompanyVolume(value: Int) {
        KLog.info(TAG, "set accompanyVolume $value")
        accompanyVolume = value
        karaoke?.SetAccompanyVolume(value)
        tuningInfo?.apply {
            this.instrumentalVolume = value
        }
    }

    fun getAccompanyVolume() = accompanyVolume

    fun getEffect() = effect

    fun getEffectList() = effectList

    /**
     * 歌曲本身的音高分数线
     */
    private val scoreRanges = ArrayList<Pitch>()
    /**
     * Filled by the engine's score callback and emptied by calculateScore. Every access in this
     * class is synchronized on the list itself.
     */
    private val scores = ArrayList<Int>()

    fun getScoreRanges(): ArrayList<Pitch> {
        return scoreRanges
    }

    /**
     * 实时分数记录，停止时用来计算平均分
     */
    fun getScores(): ArrayList<Int> {
        return scores
    }

    /**
     * 基础 SVGA 播放器用到的资源类
     */
    val effectSvgas: MutableMap<String, SVGAVideoEntity> = LinkedHashMap()

    /**
     * The four parses complete asynchronously, so getSvgaForScore can return null for a level
     * whose asset has not finished loading.
     */
    private fun loadSvgas() {
        loadSvga("Perfect.svga")
        loadSvga("Nice.svga")
        loadSvga("Great.svga")
        loadSvga("Good.svga")
    }

    private fun loadSvga(svgaName: String) {
        SVGAParser(AppContext.getContext()).parse(svgaName, object : SVGAParser.ParseCompletion {
            override fun onComplete(videoItem: SVGAVideoEntity) {
                // Entries are added as each parse completes, so the map's order follows completion
                // rather than call order. A failed parse leaves its key absent.
                effectSvgas.put(svgaName, videoItem)
                KLog.info(TAG, "parseSVGA onComplete $svgaName")
            }

            override fun onError() {
                KLog.error(TAG, "parseSVGA error $svgaName")
            }
        })
    }

    /**
     * 实时播放进度，由 SDK 回调传递过来
     */
    val playerTime = MutableLiveData<Long>()

    fun isPlaying() = playing

    fun isPlayEnded() = playEnded

    /**
     * 根据总时长更新歌词的结束时间
     */
    private fun updateLyricDuration(totalTime: Long) {
        // getLyric may trigger loading the lyric file here, before the type check.
        if (getLyric()?.type == LyricInfo.WORD_LYRIC) {
            getLyric()?.apply {
                // Word lyrics keep their endTime and store the trailing time after it. For
                // example, totalTime 240000 and endTime 225000 give duration 15000. Other types
                // stretch endTime and the last line to the full track length.
                duration = (totalTime - getLyric()!!.endTime).toInt()
            }
            KLog.info(TAG, "setLyricDuration $totalTime, end = ${getLyric()!!.duration}, ${getLyric()}")
        } else {
            getLyric()?.apply {
                endTime = totalTime.toInt()
            }
            // lastOrNull leaves an empty line list untouched. The changed LineInfo is the same
            // object that prepareKaraoke later passes to SetLineInfo.
            lineInfos.lastOrNull()?.apply {
                lineEndTime = totalTime
            }
            KLog.info(TAG, "setLyricDuration $totalTime, ${getLyric()}")
        }
    }

    /**
     * 读录歌信息，用以读取伴奏，存储合成文件，分享合成文件等
     */
    fun start(recordInfo: RecordInfo) {
        // recordInfo is set at once, but tuningInfo only appears once the background insert
        // finishes. Until then, setters that use tuningInfo?. skip recording their change.
        this.recordInfo = recordInfo
        TaskExecutor.create {
            insertTuningInfo(recordInfo)
        }.execute()
    }

    /**
     * 解析歌词文件，并生成每句歌词的开始结束时间
     */
    fun loadLyric(lyricPath: String) {
        // Each call replaces lyric but adds to lineInfos without clearing it.
        lyric = LyricParser.parseLyric(lyricPath)

        // Each parsed line becomes a LineInfo with its list index and its start and end times. The
        // engine uses these objects for per-line scoring, and calculateScore uses their count.
        lyric?.lyricList?.forEachIndexed { index, lyricInfo ->
            val lineInfo = LineInfo()
            lineInfo.lineIdx = index
            lineInfo.lineStartTime = lyricInfo.start
            lineInfo.lineEndTime = lyricInfo.end
            KLog.debug(TAG, "parseLyric LineInfo $lyricInfo")
            lineInfos.add(lineInfo)
        }
    }

    /**
     * 加载了伴奏之后，我们就可以拿到准确的伴奏时长了
     */
    fun loadAccompaniment(accompanimentPath: String) {
        // Replaces the initial -1. getTotalTime prefers this value whenever it is positive.
        accompanimentDuration = AudioUtils.GetAudioFileTime(accompanimentPath)
        KLog.info(TAG, "parseAccompaniment accompanimentDuration = $accompanimentDuration, accompanimentPath = $accompanimentPath")
    }

    /**
     * Line timings handed to the engine in prepareKaraoke. Their count is also the divisor in
     * calculateScore.
     */
    private val lineInfos = ArrayList<LineInfo>()
    /**
     * 插入本次录歌的调音记录
     */
    private fun insertTuningInfo(recordInfo: RecordInfo) {
        val tuningInfo = RecordTuningInfo()
        tuningInfo.recordId = recordInfo.recordId

        try {
            // The row id returned by the insert becomes tuningInfo.id. If the insert throws, the
            // error is logged and the object is still kept, with its default id.
            tuningInfo.id = AppDatabaseBuilder.getInstance(AppContext.getContext()).mvDao.insert(tuningInfo).toInt()
        } catch (e: Throwable) {
            KLog.error(TAG, "tuningInfoDao.insertRecord error $recordInfo, $tuningInfo", e)
        }

        // Copies the effect chosen at this moment. applyEffect updates the key for later choices.
        effect.value?.apply {
            tuningInfo.effectKey = key
        }
        this.tuningInfo = tuningInfo
    }
    @Suppress("MemberVisibilityCanBePrivate")
    var accompanimentDuration: Long = -1
        private set
    /**
     * 调音音量参数，初始参数 50
     */
    private var voiceVolume = 50
    private var accompanyVolume = 50
    /**
     * 实时录音音量，由 SDK 通知回调传递过来
     */
    val recordVolume = MutableLiveData<Int>()
    /**
     * 实时分数
     */
    val scoreLive = MutableLiveData<Int>()
    /**
     * 不同等级的分数线，可由 record_score 配置覆盖
     */
    private var perfectScore = 81
    /**
     * These thresholds are checked from highest to lowest in getSvgaForScore. When present, the
     * record_score config replaces all four.
     */
    private var greatScore = 71
    private var niceScore = 61
    private var goodScore = 41

    /**
     * 实时音高，每 5 次音高回调更新一次
     */
    val scoreResult = MutableLiveData<CurrentPitch>()

    /**
     * Order matters here. The effect list must exist before its first item can become the default.
     * Low-latency playback is configured before the RTC engine is created.
     */
    init {
        playerTime.value = 0L
        tone.value = 0
        effectList.value = ArrayList<EffectItem>().also { list ->
            list.addAll(loadEffectList())
        }
        effectList.value?.let {
            if (it.isNotEmpty()) {
                effect.setValue(it.get(0))
            }
        }
        recordVolume.value = 0

        // 读取 scoreConfig 的各等级分数配置
        AppConfig.getObject("record_score", RecordScore::class.java)?.let {
            KLog.info(TAG, "scoreConfig $it")

            // If the config object is missing, the defaults 81, 71, 61 and 41 remain.
            perfectScore = it.perfect
            greatScore = it.great
            niceScore = it.nice
            goodScore = it.good
        }

        // 读取 SVGA 的效果素材
        loadSvgas()
        // 启用低延迟播放器
        val enablePlayback = AppConfig.getBoolean("enable_playback", true)
        Startup.init()
        KLog.info(TAG, "KEY_ENABLE_PLAYBACK = $enablePlayback, Model =  ${DeviceUtils.getModel()}")
        // The configured value is applied first. In a debuggable build with render mode active,
        // the developer setting then overrides it.
        AudioConfig.EnableLowLatencyPlayBack(enablePlayback)
        if (BasicConfig.getInstance().isDebuggable && DeveloperUtils.isRenderModeActive()) {
            KLog.info(TAG, "DeveloperUtils.isEnablePlayBack() = ${DeveloperUtils.isEnablePlayBack()}")
            AudioConfig.EnableLowLatencyPlayBack(DeveloperUtils.isEnablePlayBack())
        }
        YYLiveRtcWrapper.createEngine()
        originalMode.value = false
    }

    /**
     * 读取音效列表配置
     */
    private fun loadEffectList(): List<EffectItem> {
        // The config read gets an empty-list default, and a null result also becomes an empty
        // list, so effectList is never null after init.
        val loadList = ConfigReader.getList("lorvenor_effect_list", EffectListType(), ArrayList<EffectItem>())
        KLog.info(TAG, "Effect List: $loadList")
        return loadList ?: ArrayList()
    }

    /**
     * Subclassing TypeToken keeps the generic List<EffectItem> type available to Gson at runtime.
     */
    class EffectListType : TypeToken<List<EffectItem>>()

    fun getToastData(): MutableLiveData<ActionResult> {
        return toastData
    }

    /**
     * Needs the engine from prepareKaraoke. Before that, the non-null assertions below throw.
     */
    fun applyEffect(effectItem: EffectItem) {
        effect.value = effectItem
        tuningInfo?.apply {
            effectKey = effectItem.key
        }
        // Each module is switched on or off first, and then its parameters are set from the same
        // EffectItem.
        karaoke!!.EnableReverbNew(effectItem.reverbEnable)
        karaoke!!.EnableCompressor(effectItem.compressEnable)
        karaoke!!.EnableEqualizer(effectItem.eqEnable)
        karaoke!!.EnableLimiter(effectItem.limiterEnable)
        karaoke!!.SetReverbNewParam(effectItem.reverb)
        karaoke!!.SetEqGains(effectItem.eq)
        karaoke!!.SetCompressorParam(effectItem.compressor)
        karaoke!!.SetLimiterParam(effectItem.limiter)
    }

    /**
     * Creates and initialises a fresh engine instance and attaches the listener that feeds this
     * ViewModel's LiveData and scores list.
     */
    @Suppress("NAME_SHADOWING")
    private fun initKaraoke() {
        DeveloperUtils.loadShowScore()
        karaoke = Karaoke()
        karaoke!!.Init()

        karaoke!!.SetKaraokeListener(object : IKaraokeNotify {
            override fun OnKaraokeFirstPlayData() {
            }

            override fun OnKaraokeInitError() {
                KLog.error(TAG, "OnKaraokeInitError()")
            }

            override fun OnKaraokePlayEnd() {
                KLog.info(TAG, "OnKaraokePlayEnd()")
                // Only ever set to true, here. Nothing in this class sets it back to false.
                playEnded = true
            }

            override fun OnKaraokeCurrentPlayVolume(curPlayBackTime: Long, curtPlayBackPos: Long, soundWaveVolume: Long) {
                KLog.debug(TAG, "OnKaraokeCurrentPlayVolume($curPlayBackTime, $curtPlayBackPos, $soundWaveVolume)")
                // Publishes the playback position argument, not the playback time argument.
                playerTime.postValue(curtPlayBackPos)
            }

            override fun OnKaraokeCurrentRecordVolume(recordSoundWaveVolume: Long, recordDelayTime: Long) {
                KLog.debug(TAG, "OnKaraokeCurrentRecordVolume($recordSoundWaveVolume, $recordDelayTime)")
                recordVolume.postValue(recordSoundWaveVolume.toInt())
            }

            override fun OnKaraokeScore(score: Byte, lyricIdx: Long) {
                KLog.info(TAG, "OnKaraokeScore($score, $lyricIdx)")
                scoreLive.postValue(score.toInt())
                // Guarded by the same lock as calculateScore, which runs on the caller's thread in
                // stop.
                synchronized(scores) { scores.add(score.toInt()) }
                if (BasicConfig.getInstance().isDebuggable && DeveloperUtils.isShowScore()) {
                    DeveloperUtils.showScoreText(score.toInt())
                }
            }

            override fun OnKaraokePitch(currentPitch: Byte, pitchMIDI: Long, pitchX: Long, lyricIdx: Long) {
                KLog.debug(TAG, "OnKaraokePitch($currentPitch, $pitchMIDI, $pitchX, $lyricIdx)")
                // Throttle: callbacks 1 to 4 only count up. On the fifth, the pitch is posted and
                // the count restarts.
                pitchCount++
                // 每 5 次回调上报一次
                if (pitchCount == 5) {
                    scoreResult.postValue(CurrentPitch(currentPitch, pitchX.toInt()))
                    pitchCount = 0
                    if (BasicConfig.getInstance().isDebuggable && DeveloperUtils.isShowScore()) {
                        // Reads scoreRanges and the engine's current time from inside the
                        // callback.
                        DeveloperUtils.showPitchText(getCurrentNoteScore(), currentPitch.toInt())
                    }
                }
            }
        })
    }

    /**
     * 根据分数获取对应等级的 SVGA 动画
     */
    fun getSvgaForScore(score: Int): SVGAVideoEntity? {
        // Checked from highest to lowest. With the default thresholds, 75 gives the Great asset,
        // 81 gives Perfect, and 40 gives null.
        return when {
            score >= perfectScore -> effectSvgas["Perfect.svga"]
            score >= greatScore -> effectSvgas["Great.svga"]
            score >= niceScore -> effectSvgas["Nice.svga"]
            score >= goodScore -> effectSvgas["Good.svga"]
            else -> null
        }
    }

    /**
     * Requires recordInfo from start(recordInfo). lineInfos and accompanimentDuration should
     * already be loaded, because both are pushed into the engine below.
     */
    fun prepareKaraoke() {
        initKaraoke()
        karaoke!!.OpenAccompanyFile(recordInfo!!.instrumentalFilePath)
        // The original-song file is optional. mixOpened records whether it opened, which
        // toggleOriginalSong relies on.
        if (FileUtils.exists(recordInfo!!.musicFilePath)) {
            mixOpened = karaoke!!.OpenMixFile(recordInfo!!.musicFilePath)
            KLog.info(TAG, "Open Mix File:$mixOpened")
        }
        karaoke!!.OpenOutputFile(recordInfo!!.recordFilePath, recordInfo!!.recordInstrumentalFilePath)
        karaoke!!.SetLyricPauseTime(3000)
        karaoke!!.SetAccompanyVolume(accompanyVolume)
        karaoke!!.SetVoiceVolume(voiceVolume)
        // Uses the non-null tone value that init provides.
        karaoke!!.SetTone(tone.value!!)

        // Runs before SetLineInfo so the engine receives the last line already stretched to the
        // track length.
        updateLyricDuration(getTotalTime())
        karaoke!!.SetLineInfo(lineInfos.toTypedArray(), lineInfos.size)
        // Applies the record's default effect now that the engine exists, since applyEffect needs
        // it.
        setTuningInfo(recordInfo!!)
        // The default tolerance is set first. A developer override, if changed, then replaces it.
        karaoke!!.SetDisplayTolerate(5.0f, 5.0f)
        if (DeveloperUtils.isPitchToleranceChanged()) {
            val (first, second) = DeveloperUtils.getPitchLowTolerance() to DeveloperUtils.getPitchHighTolerance()
            KLog.debug(TAG, "SetDisplayTolerate lowValue = $first, highValue = $second")
            karaoke!!.SetDisplayTolerate(first, second)
        }
    }

    /**
     * 在真正开始录音之前，需要 set 进入 SDK
     */
    private fun setTuningInfo(recordInfo: RecordInfo) {
        // Matches effect keys ignoring case. If nothing matches, the current effect stays as it is
        // and is not pushed to the engine.
        effectList.value?.firstOrNull {
            it.key.equals(recordInfo.defaultSoundEffect, true)
        }?.let {
            applyEffect(it)
            effect.value = it
        }
    }

    /**
     * 开始之前必须确定伴奏，歌词，和输出文件都已经 OK
     */
    fun start() {
        // Needs prepareKaraoke to have run first. Otherwise the non-null assertion on karaoke
        // throws.
        playing = true
        karaoke!!.Start()
    }

    /**
     * 升高一个半音，最高 +12
     */
    @Suppress("unused")
    fun raiseTone() {
        // At +12, nothing happens. The tone LiveData, the engine and tuningInfo are updated
        // together.
        if (tone.value!! < 12) {
            tone.value = tone.value!! + 1
            karaoke?.SetTone(tone.value!!)
            tuningInfo?.pitch = tone.value!!
        }
    }

    @Suppress("unused")
    fun lowerTone() {
        // At -12, nothing happens, mirroring raiseTone.
        if (tone.value!! > -12) {
            tone.value = tone.value!! - 1
            karaoke?.SetTone(tone.value!!)
            tuningInfo?.pitch = tone.value!!
        }
    }

    fun getTone() = tone

    /**
     * 伴奏文件的时长
     */
    fun getTotalTime(): Long {
        // With accompanimentDuration at -1, the engine's player time is used instead. With no
        // engine either, the result is 0.
        return if (accompanimentDuration > 0) accompanimentDuration else karaoke?.GetPlayerTime() ?: 0
    }

    fun getCurrentTime(): Long {
        return karaoke?.GetCurrentPlayerTime() ?: 0
    }

    /**
     * 加载 MIDI 音高文件数据
     */
    @Suppress("FoldInitializerAndIfToElvis")
    fun loadScoreRanges(pitchPath: String) {
        // The engine must exist. SetScoreTimeRange returns one value per range, and each Pitch
        // takes its value by position through idx.
        val ranges = TimeRangeParser.parseTimeRanges(pitchPath)
        val realIDData = karaoke!!.SetScoreTimeRange(ranges, ranges.size)
        var idx = 0
        // Each call adds to scoreRanges without clearing it.
        ranges.forEach { timeRange ->
            scoreRanges.add(Pitch(
                timeRange!!.beginTime.toInt(),
                timeRange.endTime.toInt(),
                timeRange.midiValue,
                realIDData[idx++])
            )
        }
    }

    /**
     * Scans the ranges in order, with inclusive bounds, and returns the drawPitch of the first
     * range containing the current time. For example, a range 1000..2000 matches time 2000. If no
     * range matches, it returns 0.
     */
    private fun getCurrentNoteScore(): Int {
        val currentTime = getCurrentTime()
        scoreRanges.forEach {
            if (currentTime in it.begin..it.end) {
                return it.drawPitch
            }
        }
        return 0
    }

    fun pause() {
        KLog.info(TAG, "RecordViewModel pause")
        playing = false
        karaoke?.Pause()
    }

    /**
     * Clears the tip flags so the intro and outro tips can fire again, then stops and starts the
     * engine.
     */
    fun restart() {
        KLog.info(TAG, "RecordViewModel reStart")
        resetLyricFlags()
        karaoke?.Stop()
        karaoke?.Start()
        playing = true
    }

    /**
     * Clears each line's shownMiddle flag along with the intro and outro flags.
     */
    private fun resetLyricFlags() {
        introTriggered = false
        outroTriggered = false
        getLyric()?.lyricList?.forEach {
            it.shownMiddle = false
        }
    }

    fun seekToEnd() {
        KLog.info(TAG, "seekToEnd ${getTotalTime()}")
        karaoke?.SeekToEnd(getTotalTime())
    }

    /**
     * The score is computed before the engine stops, from the scores collected so far.
     */
    fun stop() {
        KLog.info(TAG, "RecordViewModel stop")
        playing = false
        calculateScore()
        karaoke?.Stop()
    }

    /**
     * Sums the per-line scores and divides by the number of lyric lines, not by the number of
     * scores, so unscored lines count as zero. For example, scores 80, 90 and 70 over 5 lines give
     * 240 / 5 = 48, using integer division. The list is cleared in both branches.
     */
    private fun calculateScore() = synchronized(scores) {
        if (scores.size != 0) {
            var count = 0
            scores.forEach { count += it }
            recordInfo?.apply {
                score = count / lineInfos.size
            }
            KLog.info(TAG, "calculateScore total score = $count, size = ${scores.size} lyric size = ${lineInfos.size}, score = ${recordInfo?.score}")
        }
        scores.clear()
    }

    /**
     * After this, the karaoke?. calls do nothing, while methods that assert karaoke is non-null
     * throw until prepareKaraoke runs again.
     */
    fun release() {
        karaoke?.Destroy()
        KLog.info(TAG, "stop hasSeek = $seekPending, recordInfo $recordInfo")
        karaoke = null
    }

    fun resume() {
        KLog.info(TAG, "RecordViewModel resume")
        playing = true
        karaoke?.Resume()
    }

    /**
     * seekPosition is reused later by alignAudio as the alignment seek frame. Unlike seekByAuto,
     * this also resets the tip flags.
     */
    fun seek(value: Long) {
        KLog.info(TAG, "seek $value")
        seekPosition = value
        resetLyricFlags()
        seekPending = true
        karaoke?.Seek(seekPosition)
    }

    /**
     * Pauses around the seek and resumes afterwards. It does not reset the lyric tip flags.
     */
    fun seekByAuto(value: Long) {
        KLog.info(TAG, "seekByAuto $value}")
        seekPosition = value
        seekPending = true
        karaoke?.Pause()
        karaoke?.Seek(seekPosition)
        karaoke?.Resume()
    }

    /**
     * The engine is stopped before it is destroyed. Disposing also ends any download subscription
     * that is still running.
     */
    override fun onCleared() {
        // invoke Stop() before exit
        karaoke?.Stop()
        karaoke?.Destroy()
        disposables.dispose()
        karaoke = null
        recordInfo = null
    }

    /**
     * 实现歌曲开场和结束提示需求
     */
    @Suppress("LocalVariableName")
    fun checkLyricTriggers(curtPlayBackPos: Long) {
        // 确是在播放的状态
        if (playing) {
            // 开场提示：前奏超过 10s 时才提示
            if (!introTriggered && getLyric()!!.startTime > 10 * 1000) {
                // Fires only while playback is still more than 10 s before the first line. For
                // example, with the first line at 30000 and the position at 15000, 25000 < 30000
                // is true. The tip time is then startTime minus 3000, and return skips the outro
                // check for this call.
                val INTRO_TIMEOUT = 10 * 1000
                if ((curtPlayBackPos + INTRO_TIMEOUT) < (getLyric()?.lyricList?.firstOrNull()?.start ?: 0L)) {
                    introTriggered = true
                    // 前奏剩余 3s
                    val INTRO_POST_TIMEOUT = 3000
                    val startTime = getLyric()!!.startTime - INTRO_POST_TIMEOUT
                    EventBus.post(ShowTipsEvent(1, startTime))
                    return
                }
            }
            // 结束提示
            if (!outroTriggered && getLyric()!!.duration > 5000) {
                // duration is the trailing time after endTime, set for word lyrics in
                // updateLyricDuration. The tip fires once, as soon as the position passes endTime.
                if (curtPlayBackPos > getLyric()!!.endTime) {
                    outroTriggered = true
                    EventBus.post(ShowTipsEvent(3, 0))
                }
            }
        }
    }

    /**
     * Without recordInfo, the empty-string path is checked instead.
     */
    fun hasMusicPitch() = FileUtils.exists(recordInfo?.musicPitchFilePath ?: "")

    fun hasAiAlignFiles(): Boolean {
        if (FileUtils.exists(recordInfo?.musicAIPitchFilePath
                        ?: "") && FileUtils.exists(recordInfo?.musicAIFeatFilePath
                        ?: "") && FileUtils.exists(recordInfo?.musicAILyricFilePath ?: "")) {
            return true
        }
        return false
    }

    fun hasMusicFile() = FileUtils.exists(recordInfo?.musicFilePath ?: "")
    /**
     * Returns false without recordInfo. hasLyric may load the lyric file as a side effect.
     */
    fun isReadyToRecord(): Boolean {
        val info = recordInfo ?: return false
        // A word lyric counts as present even with no lines. A single-line lyric needs a line.
        return FileUtils.exists(info.instrumentalFilePath) && FileUtils.exists(info.lyricFilePath) && hasLyric()
    }

    private fun hasLyric(): Boolean {
        return (getLyric()?.let {
            (it.type == LyricInfo.WORD_LYRIC) || (it.type == LyricInfo.SINGLE_LINE_LYRIC && it.lyricList.size > 0)
        }) ?: false
    }

    /**
     * Marks every lyric line's offset as -1f.
     */
    fun clearLyricScores() {
        getLyric()?.lyricList?.forEach {
            it.offset = -1f
        }
    }

    /**
     * 把 view 的点击区域向四周各扩大 100 像素
     */
    fun expandTouchArea(view: View) {
        // The view must already have a parent View, or the cast throws. Posting to the parent
        // defers the work until after layout, so getHitRect returns real bounds.
        val parentView = view.parent as View
        class TouchAreaExpander(val targetView: View, val parentView: View) : Runnable {
            override fun run() {
                val bounds = android.graphics.Rect()
                targetView.getHitRect(bounds)
                bounds.top -= 100
                bounds.bottom += 100
                bounds.left -= 100
                bounds.right += 100
                val touchDelegate = android.view.TouchDelegate(bounds, targetView)
                // Sets the TouchDelegate on the parent view, such that touches
                // within the touch delegate bounds are routed to the expandTouchArea child.
                if (View::class.java.isInstance(parentView)) {
                    // Any TouchDelegate the parent already had is replaced.
                    parentView.touchDelegate = touchDelegate
                }
            }
        }
        parentView.post(TouchAreaExpander(view, parentView))
    }

    /**
     * A null value takes the first reading. A true value is checked again and can turn false. Once
     * false, it stays false, so one unplugged reading is kept for later alignment.
     */
    fun checkWiredHeadset() {
        if (null != wiredHeadset) {
            if (wiredHeadset!!) {
                // 有耳机插入
                wiredHeadset = AudioModel.isHeadsetOn()
            }
        } else {
            wiredHeadset = AudioModel.isHeadsetOn()
        }
        KLog.info(TAG, "checkWiredHeadsetOn $wiredHeadset")
    }

    /**
     * 需要首先判断是否有 AI 歌词文件，其次要需要的配置是开启
     * 再者是检查设备是否在黑名单中
     */
    private fun isAiAlignEnabled(): Boolean {
        // Three gates in order: the AI lyric file must exist, the feature flag must be on, and the
        // device block flag must be off. The first that fails returns false.
        if (!File(recordInfo?.musicAILyricFilePath ?: "").exists()) {
            KLog.info(TAG, "AI Lyric File NOT EXIST!Align NOT SUPPORT")
            return false
        }
        val aiAlignEnable = AppConfig.getBoolean("key_ai_record_align", false)
        if (!aiAlignEnable) {
            KLog.info(TAG, "Ai record align function is off!")
            return false
        }
        val alignBlack = AppConfig.getBoolean("ai_record_align_black_list", false)
        if (alignBlack) {
            KLog.info(TAG, "Device is in black list!")
            return false
        }
        return true
    }

    /**
     * 读取本次录歌的 tempo 配置，满足条件时对录音做 AI 对齐
     */
    @Throws(IOException::class)
    fun alignAudio() {
        // 不管如何先赋值一个
        val keyUseLastTempo = AppConfig.getBoolean("enable_use_last_tempo", false)
        // Int.MAX_VALUE marks "no stored tempo". For example, with the flag on and 3 stored, tempo
        // is 3. With the flag off or nothing stored, the config tempo is used, defaulting to 0.
        var tempo = if (keyUseLastTempo) {
            // default value INT MAX to indicate that last tempo was not defined
            SharedPrefsCache.instance!!.getInt("last_tempo_value", Int.MAX_VALUE)
        } else {
            Int.MAX_VALUE
        }
        if (tempo == Int.MAX_VALUE) {
            tempo = ConfigReader.getInt("tempo", 0)
        }
        // Tempo is recorded before the alignment gates, so it is kept even when alignment is
        // skipped.
        tuningInfo?.apply {
            this.tempo = tempo
        }
        if (!isAiAlignEnabled()) {
            return
        }

        val useWiredHeadset = wiredHeadset ?: AudioModel.isHeadsetOn()
        // Without a headset, alignment needs the recorded instrumental file, so a missing file
        // ends the method here.
        if (!useWiredHeadset && !File(recordInfo?.recordInstrumentalFilePath).exists()) {
            KLog.info(TAG, "Instrumental file not exists, Skip")
            return
        }

        // In debuggable builds, the raw recording is copied to the backup path before alignment
        // changes it.
        if (BasicConfig.getInstance().isDebuggable) {
            val recordRaw = File(recordInfo?.recordFilePath)
            val recordBackUp = File(recordInfo?.recordBakFilePath)
            FileUtil.copyFile(recordRaw, recordBackUp)
            KLog.info(TAG, "copy record backup file")
        }

        // Mode 0 is used with a wired headset and mode 1 without one.
        val mode = if (useWiredHeadset) 0 else 1

        KLog.info(TAG, "Align Started")

        IAudioAlignApi.CreateAudioAlign(BasicConfig.getInstance().getAudioAlignPath())
        if (!useWiredHeadset) {
            // Converts the millisecond seek position to 10 ms frames, matching the frame-to-offset
            // rule below. For example, 12340 ms becomes frame 1234.
            KLog.info(TAG, "Set Seek Frame ${seekPosition / 10}")
            IAudioAlignApi.SetSeekFrame((seekPosition / 10).toInt())
        }
        IAudioAlignApi.SetMode(mode)
        IAudioAlignApi.SetLyricFile(recordInfo?.musicAILyricFilePath)
        // Returns whether alignment succeeded, using the recording and the recorded instrumental
        // file.
        val result = IAudioAlignApi.AutoAudioAlign(recordInfo?.recordFilePath, recordInfo?.recordInstrumentalFilePath)

        var offset = 0

        if (result) {
            // 对齐成功，tempo 置为 0
            tuningInfo?.apply {
                this.tempo = 0
            }
            // 当前程序offset帧长 = 对齐帧偏移 * 10 ms
            offset = (IAudioAlignApi.GetOffsetFrame()) * 10
            // Example: an offset frame of 7 gives an offset of 70 here.
            DeveloperUtils.setFilterValue(offset)
            KLog.info(TAG, "Align Success!! Set Offset = 0")
        }
        // Reports the accompaniment id (or 0), the success flag and the offset. The offset stays 0
        // when alignment fails.
        reportAlignResult(accompanimentInfo?.acpId ?: 0, result, offset)
        IAudioAlignApi.Destroy()
        KLog.info(TAG, "Align Finish!! $result")
    }

    private fun reportAlignResult(id: Long, success: Boolean, offset: Int) {
        HiidoReporter.reportEvent("7008", "0112", mapOf(
                "key1" to id.toString(),
                "key2" to if (success) "1" else "0",
                "key3" to offset.toString()))
    }

    /**
     * 淡入、停留、再淡出 view
     */
    fun flashView(view: View, fadeInDuration: Int, holdDuration: Int, fadeOutDuration: Int, listener: Animation.AnimationListener?) {
        // A fade-in of zero or less does nothing at all, so the hold and fade-out are skipped too.
        if (fadeInDuration <= 0) return
        AlphaAnimation(0.0f, 1.0f).apply {
            duration = fadeInDuration.toLong()
            fillAfter = true
            setAnimationListener(FadeAnimationListener(view, holdDuration, fadeOutDuration, listener))
        }.also {
            view.animation = it
        }
    }

    /**
     * The chain is: fade-in ends, then a hold at full opacity, then a fade-out. The caller's
     * listener is attached only to the fade-out, so it never hears the fade-in or hold events. The
     * constructor's fadeInDuration receives the hold duration.
     */
    private class FadeAnimationListener(private val view: View, private val fadeInDuration: Int, private val fadeOutDuration: Int, private val listener: Animation.AnimationListener?) : Animation.AnimationListener {
        override fun onAnimationEnd(animation: Animation?) {
            scheduleFadeOut(view, fadeInDuration, fadeOutDuration)
        }

        private var holdAnimation: AlphaAnimation? = null
        private var fadeOutAnimation: AlphaAnimation? = null

        fun scheduleFadeOut(view: View, holdTime: Int, fadeOutTime: Int) {
            // A hold of zero or less ends the chain, so the view stays at full opacity and no
            // fade-out runs.
            if (holdTime <= 0) return
            // Cancels any earlier hold before starting a new one on the same view.
            holdAnimation?.apply {
                cancel()
            }
            holdAnimation = AlphaAnimation(1.0f, 1.0f).apply {
                duration = holdTime.toLong()
                fillAfter = true
                setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationRepeat(animation: Animation?) {}
                    override fun onAnimationEnd(animation: Animation?) {
                        fadeOut(view, fadeOutTime)
                    }

                    override fun onAnimationStart(animation: Animation?) {}
                    private fun fadeOut(view: View, duration: Int) {
                        // A fade-out of zero or less leaves the view visible, and the caller's
                        // listener is never called.
                        if (duration > 0) {
                            fadeOutAnimation?.apply {
                                cancel()
                            }
                            fadeOutAnimation = AlphaAnimation(1.0f, 0.0f).apply {
                                this.duration = duration.toLong()
                                fillAfter = true
                                setAnimationListener(listener)
                            }.also {
                                view.animation = it
                            }
                        }
                    }
                })
            }.also {
                view.animation = it
            }
        }

        override fun onAnimationRepeat(animation: Animation?) {}
        override fun onAnimationStart(animation: Animation?) {}
    }

    /**
     * 切换原唱/伴奏，本地没有原唱文件时去下载原唱
     */
    fun toggleOriginalSong() {

        // A null value counts as accompaniment mode.
        val originalModeOn = originalMode.value == true

        if (originalModeOn) {
            // Switches back to accompaniment only, whether or not the mix file is open.
            RecordHiidoUtil.reportChangeAccompany(recordInfo?.acpId.toString())
            karaoke?.SetChooseMixFilePlay(false)
            originalMode.value = false
        } else {
            // 有原唱就开，没有原唱就下，原唱下载完成再开启
            if (hasMusicFile()) {
                // Opens the original file lazily, for example when it was downloaded after
                // prepareKaraoke. originalMode turns true only if the open succeeds.
                if (!mixOpened) {
                    mixOpened = karaoke?.OpenMixFile(recordInfo?.musicFilePath) ?: false
                }
                RecordHiidoUtil.reportChangeOriginOn(recordInfo?.acpId.toString())
                if (mixOpened) {
                    karaoke?.SetChooseMixFilePlay(true)
                    originalMode.value = true
                }
                KLog.info(TAG, "Open Original Song $mixOpened")
            } else {
                // With no download URL, a toast is shown. Otherwise the download starts, and the
                // user must toggle again afterwards, since nothing here switches the original on
                // after the download.
                if (accompanimentInfo?.originalSongDownloadUrl.isNullOrEmpty()) {
                    // 没有下载地址时提示 toast
                    toastData.value = ActionResult(6, R.string.recording_no_original_toast)
                    RecordHiidoUtil.reportChangeOriginOff(recordInfo?.acpId.toString())
                } else {
                    downloadOriginalSong()
                }
            }
        }
    }

    /**
     * Reuses the progress stream of a running download if there is one. Otherwise it starts a new
     * download. If the service or the stream is missing, it gives up after logging.
     */
    private fun downloadOriginalSong() {
        var originalProgress = ServiceLocator.get(ISongDownloadService::class.java)?.getOriginalProgress()
        if (originalProgress == null) {
            originalProgress = ServiceLocator.get(ISongDownloadService::class.java)?.onlyDownloadOriginalSong()
            KLog.info(TAG, "re download original song")
        }
        if (originalProgress == null) {
            KLog.info(TAG, "Start Download song failed , skip")
            return
        }
        // Work runs on the IO scheduler and results arrive on the main thread, where
        // toastData.value may be set. Progress, error and completion each map to a different
        // ActionResult, and completion checks that the file really exists.
        disposables.add(originalProgress.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(
                        Consumer {
                            toastData.value = ActionResult(2, 0, it.progress)
                        },
                        Consumer {
                            KLog.error(TAG, "download original song Failed!", it)
                            toastData.value = ActionResult(6, R.string.recording_no_original_toast)
                        },
                        Action {
                            if (hasMusicFile()) {
                                toastData.value = ActionResult(5, R.string.original_download_success_toast)
                            } else {
                                toastData.value = ActionResult(6, R.string.recording_no_original_toast)
                            }
                        }
                ))
    }
}
