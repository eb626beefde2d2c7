/*
 * Mixes a recorded vocal track with its instrumental into a new AAC file through a
 * KaraokeFileMixer, then stores the result as a local song. startMix opens both files, applies
 * volumes and effect settings, and starts the mixer. The notify callback registered in init
 * reports progress. When the mix finishes, it validates the output, updates the record, inserts
 * the song and deletes the source record on a background thread. Each stage publishes an
 * ActionResult through resultLiveData.
 */
package tv.lorvenor.tuning.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import android.text.TextUtils
import com.yy.audioengine.IKaraokeFileMixerNotity
import com.yy.audioengine.KaraokeFileMixer
import java.io.File
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.EffectItem
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.utils.ReportHelper

class TuningMixViewModel(context: Context) : AndroidViewModel(context.applicationContext as Application) {


    /**
     * Receives 1 when mixing starts, 2 with a 0-99 percent while it runs, 5 once the song is
     * saved, and 6 with an error message on any failure.
     */
    val resultLiveData = MutableLiveData<ActionResult>()


    /**
     * Row id of the inserted local song, set by saveToLocalSong after a successful mix.
     */
    var songId: Int = 0
        private set

    /**
     * Mix start time in millis; elapsed seconds for reports are rounded to nearest, e.g. 2499 ms
     * gives 2 and 2500 ms gives 3.
     */
    var startTime: Long = 0
        private set

    var outputPath: String = ""
        private set
    /**
     * Set true only after the mixer starts and reset when it finishes; startMix ignores calls
     * while it is true.
     */
    var isMixing = false

    /**
     * Both are assigned by startMix once the open and directory checks pass, and are read back
     * when the mix finishes.
     */
    lateinit var mTuningInfo: RecordTuningInfo
    lateinit var mRecordInfo: RecordInfo


    private val mixer: KaraokeFileMixer = KaraokeFileMixer()


    /**
     * Copies the record's song details into a new LocalSongInfo, sizes it from the mixed file on
     * disk, inserts it and keeps the returned row id in songId.
     */
    private fun saveToLocalSong(record: RecordInfo) {
        KLog.info(TAG, "saveToLocalSong begin $record")
        val localSong = LocalSongInfo()
        localSong.userId = record.userId
        localSong.musicId = record.musicId
        localSong.acpId = record.acpId
        localSong.musicName = record.musicName
        localSong.musicSinger = record.musicSinger
        localSong.musicCover = record.musicCover

        localSong.score = record.score
        localSong.saveTime = record.saveTime
        localSong.mixedFilePath = record.mixedFilePath

        localSong.size = FileUtil.getFileLength(File(localSong.mixedFilePath))
        localSong.duration = record.recordDuring
        localSong.type = 1

        localSong.songId = AppDatabaseBuilder.getInstance(AppContext.getContext()).homeDao.insert(localSong).toInt()

        songId = localSong.songId
        KLog.info(TAG, "saveToLocalSong end $localSong")
    }

    /**
     * 开始合成!!!!
     */
    @Synchronized
    public fun startMix(recordInfo: RecordInfo, tuningInfo: RecordTuningInfo, effectItem: EffectItem) {
        //get File
        val recordFile = recordInfo.exportRecordFilePath
        // Because the method is synchronized, a second call waits and then sees isMixing already
        // set by a successful first start.
        if (isMixing) {
            KLog.info(TAG, "isMixing skip!")
            return
        }
        KLog.info(TAG, "Start Mix RecordFile: $recordFile")

        if (!mixer.Open(recordFile, recordInfo.instrumentalFilePath)) {
            // setValue requires startMix to run on the main thread, while the mixer callbacks
            // below use postValue instead.
            resultLiveData.value = ActionResult(6, R.string.edit_save_error_reminder)
            ReportHelper.reportTuning(tuningInfo, recordInfo, false, 0, -1, "Open File Error")
            KLog.error(TAG, "Mixer Failed to Open File !")
            return
        }

        val dir = BasicConfig.getInstance().getLorvenorSubDir("Save")
        if (dir == null) {
            KLog.error(TAG, "Failed to Get Save Dir !")
            ReportHelper.reportTuning(tuningInfo, recordInfo, false, 0, -2, "Get Dir Error")
            resultLiveData.value = ActionResult(6, R.string.edit_save_error_reminder)
            return
        }

        this.mRecordInfo = recordInfo
        this.mTuningInfo = tuningInfo
        startTime = System.currentTimeMillis()


        // Beautified recordings are scaled down, e.g. a volume of 100 becomes 70.
        var ratio = 1.0f
        val isAsv = recordInfo.recordFileType == RecordInfo.RECORD_TYPE_BEAUTIFIED
        if (isAsv) {
            ratio = 0.7f
            KLog.warn(TAG, "After Smart Volume, in order to reset volume, * 0.7")
        }

        //setting all params
        mixer.SetAccompanyVolume((tuningInfo.instrumentalVolume * ratio).toInt())
        // Both volumes are truncated after scaling, e.g. 85 on a beautified recording gives 59.
        mixer.SetVoiceVolume((tuningInfo.recordVolume * ratio).toInt())
        // Each effect is switched on or off every time, but its parameters are pushed only when it
        // is enabled.
        mixer.EnableEqualizer(effectItem.eqEnable)
        if (effectItem.eqEnable) {
            mixer.SetEqGains(effectItem.eq)
        }
        mixer.EnableCompressor(effectItem.compressEnable)
        if (effectItem.compressEnable) {
            mixer.SetCompressorParam(effectItem.compressor)
        }
        mixer.EnableReverbNew(effectItem.reverbEnable)
        if (effectItem.reverbEnable) {
            mixer.SetReverbNewParam(effectItem.reverb)
        }

        mixer.EnableLimiter(effectItem.limiterEnable)
        if (effectItem.limiterEnable) {
            mixer.SetLimiterParam(effectItem.limiter)
        }

        mixer.EnableDenoise(tuningInfo.denoise)
        mixer.SetEtbValue(tuningInfo.timbre)
        mixer.SetVoiceOffset(tuningInfo.tempo)
        mixer.SetTone(tuningInfo.pitch)

        // The acpId plus the current millis gives each mix a new file, e.g.
        // "123-Mix-Lorvenor-<millis>.aac".
        val outputFileName = "${recordInfo.acpId}-Mix-Lorvenor-" + System.currentTimeMillis() + ".aac";
        outputPath = "$dir/$outputFileName"

        // If Start fails, isMixing stays false, so a later call can try again.
        if (mixer.Start(outputPath)) {
            KLog.info(TAG, "Start Mix Success! " + outputPath)
            resultLiveData.value = ActionResult(1, 0)
            isMixing = true
        } else {
            ReportHelper.reportTuning(tuningInfo, recordInfo, false, 0, -3, "Start Mix Error")
            resultLiveData.value = ActionResult(6, R.string.edit_save_error_reminder)
        }
    }

    init {
        // The mixer is initialized and given its listener once, when the view model is created.
        mixer.Init()
        mixer.SetKaraokeFileMixerNotify(object : IKaraokeFileMixerNotity {
            override fun OnFileMixerState(time: Long, durationTime: Long) {
                // Progress is a whole percent capped at 99: 45000 of 60000 gives 75, and a full
                // 60000 would give 100 but is shown as 99. Completion is signalled by
                // OnFinishMixer instead.
                var localProcess = time * 100 / durationTime
                localProcess = Math.min(localProcess, 99)
                resultLiveData.postValue(ActionResult(2, R.string.edit_save_processing_remind, localProcess.toInt()))
                KLog.info(TAG, "onMixState: $localProcess")
            }

            override fun OnFinishMixer() {
                mixer.Stop()
                // The record, tuning and start time are captured before isMixing is cleared, so a
                // new startMix cannot change what this save uses.
                val record = mRecordInfo
                val tuning = mTuningInfo
                val start = startTime
                isMixing = false
                val f = File(outputPath)
                val mixLen = f.length()
                // An empty path or an empty or missing file counts as a failed mix and is reported
                // as -4.
                if (TextUtils.isEmpty(outputPath) || mixLen <= 0) {
                    ReportHelper.reportTuning(mTuningInfo, mRecordInfo, false, ((System.currentTimeMillis() - startTime + 500) / 1000).toInt(), -4, "Mix File Not exist")
                    resultLiveData.postValue(ActionResult(6, R.string.edit_save_error_reminder))
                    KLog.info(TAG, "File Not Exist?? $outputPath $mixLen")
                } else {
                    KLog.info(TAG, "Mixed File Valid! $outputPath $mixLen")

                    record.state = 30
                    record.mixedFilePath = outputPath
                    record.saveTime = System.currentTimeMillis()

                    // The chosen tempo is stored under last_tempo_value in the shared preferences
                    // cache.
                    val sp = SharedPrefsCache.getInstance()!!
                    sp.put("last_tempo_value", tuning.tempo)

                    // Database writes run off the main thread. The source record is deleted only
                    // after the update and insert finish, because an exception in either skips the
                    // rest and lands in onError.
                    TaskExecutor.runInBackground({
                        // 更新Mix数据, 写进数据库
                        record.updateReord();
                        saveToLocalSong(record);
                        // 保存完成后, 删除源数据
                        record.deleteRecord(false)
                        KLog.info(TAG, "Delete Record Dir After Save Success!")
                    }).onSuccess({
                        // The save_song event is sent only when a reporter service is registered.
                        val service = ServiceLocator.getService(IAppflyerEventReporter::class.java)
                        service?.reportEvent("save_song")

                        // 成功完成合成, 可以保存了
                        ReportHelper.reportTuning(tuning, record, true, ((System.currentTimeMillis() - start + 500) / 1000).toInt())
                        resultLiveData.postValue(ActionResult(5))
                        KLog.info(TAG, "onFinishMixer")
                    }).onError {
                        ReportHelper.reportTuning(tuning, record, false, ((System.currentTimeMillis() - start + 500) / 1000).toInt(), -5, "Trans Error")
                        resultLiveData.postValue(ActionResult(6, R.string.edit_save_error_reminder))
                        KLog.error(TAG, "Save DB Error!", it)
                    }.execute()
                }
            }
        })

    }

    override fun onCleared() {
        super.onCleared()
        // Releases the mixer initialized in init when the view model is cleared.
        mixer.Destroy()
    }

    companion object {
        private const val TAG = "TuningMixer"
    }
}
