/*
 * Runs a one-key vocal tuning job over a recording and reports its progress through beautifyState.
 * The tuner is created and given the reference lyric, pitch, feature and accompaniment files. It
 * is then started with a mode chosen from the recording and tuning settings, and polled every 200
 * ms until progress reaches 100 or goes negative, the task is interrupted, or the state changes;
 * the tuner is then destroyed. workerThread links the polling task to onCleared, which interrupts
 * it.
 */
package tv.lorvenor.tuning.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import android.content.Context
import com.yy.android.ai.audiodsp.IOneKeyTunerApi
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.annotation.ActionResult
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo

class BeautifySoundViewModel(context: Context) : AndroidViewModel(context.applicationContext as Application) {

    /**
     * Holds the job state: 0 at creation, 1 during tuner setup, 2 with progress while polling, 5
     * when progress reaches 100 and 6 when progress is negative.
     */
    val beautifyState: MutableLiveData<ActionResult> = MutableLiveData()
    /**
     * Set only while the polling task runs, so onCleared has a thread to interrupt, and reset to
     * null when polling ends.
     */
    private var workerThread: Thread? = null


    init {
        beautifyState.value = ActionResult(0)
    }

    fun beautifySound(recordInfo: RecordInfo, tuningInfo: RecordTuningInfo) {
        performBeautifySound(recordInfo, tuningInfo)
    }


    private fun performBeautifySound(recordInfo: RecordInfo, tuningInfo: RecordTuningInfo) {
        val basicConfig = BasicConfig.getInstance();
        IOneKeyTunerApi.CreateOneKeyTuner(basicConfig.oneKeyTunerPath)
        val recordBeautyFilePath = recordInfo.oneKeyBeautifyFilePath


        KLog.log(TAG, "SetRefLyricFile: ${IOneKeyTunerApi.SetRefLyricFile(recordInfo.musicAILyricFilePath)}")
        KLog.log(TAG, "SetRefPitchFile: ${IOneKeyTunerApi.SetRefPitchFile(recordInfo.musicAIPitchFilePath)}")
        KLog.log(TAG, "SetRefMfccFile: ${IOneKeyTunerApi.SetRefMfccFile(recordInfo.musicAIFeatFilePath)}")
        KLog.log(TAG, "SetOrigLyricFile: ${IOneKeyTunerApi.SetOrigLyricFile(recordInfo.lyricFilePath)}")
        KLog.log(TAG, "SetOrigLyricFile: ${IOneKeyTunerApi.SetRefAccWavFile(recordInfo.recordInstrumentalFilePath)}")


        // Set synchronously before polling starts, so the loop's check for state 1 or 2 passes on
        // its first pass.
        beautifyState.value = ActionResult(1, R.string.edit_tuning_processing_tuning);


        val tunerMode: Int //调音模型
        // An existing beautified file with pitch 0 selects "TuneTmVol"; a nonzero pitch, or no
        // such file, selects "TuneVol".
        if (recordInfo.isBeautyFileExists() && tuningInfo.pitch == 0) {
            tunerMode = IOneKeyTunerApi.GetTunerModeVal("TuneTmVol")
        } else {
            tunerMode = IOneKeyTunerApi.GetTunerModeVal("TuneVol")
        }
        KLog.log(TAG, "TunerMode: $tunerMode")

        // The output path read before setup is written back to recordInfo only once progress
        // reaches 100.
        IOneKeyTunerApi.OneKeyTuneStartThread(tunerMode, recordInfo.recordFilePath, recordBeautyFilePath)
        TaskExecutor.newTask {
            workerThread =Thread.currentThread()
            beautifyState.postValue(ActionResult(2, progress = 0))
            // Every exit from this loop is a break, so the cleanup after it runs on every outcome.
            while (true) {
                try {
                    Thread.sleep(200L)
                } catch (ex: InterruptedException) {
                    KLog.log(TAG, "Beautify had been Interrupted")
                    break
                }
                val thread = Thread.currentThread()
                if (thread.isInterrupted()) {
                    KLog.log(TAG, "Beautify had been Interrupted2")
                    break
                } else if (beautifyState.value!!.state != 1 && beautifyState.value!!.state != 2) {
                    // the state was changed elsewhere, stop polling
                    break
                } else {
                    val progress = IOneKeyTunerApi.GetProgress()
                    KLog.log(TAG, "Progress $progress")
                    if (progress == 100) {
                        //Success
                        recordInfo.oneKeyBeautifyFilePath = recordBeautyFilePath
                        // reset the beautify result
                        recordInfo.mBeautifyResult = -1
                        beautifyState.postValue(ActionResult(5, progress = progress))
                        break
                    } else if (progress < 0) {
                        beautifyState.postValue(ActionResult(6))
                        break
                    } else {
                        beautifyState.postValue(ActionResult(2, progress = progress))
                    }
                }
            }
            workerThread = null
            // Releases the tuner however the loop ended; each beautifySound call creates its own
            // tuner before starting.
            IOneKeyTunerApi.Destroy()
        }.run()
    }

    override fun onCleared() {
        super.onCleared()
        // Interrupts the polling task if it is still running, which ends the loop and destroys the
        // tuner.
        workerThread?.interrupt()
    }

    companion object {
        private const val TAG = "BeautifySoundViewModel"
    }
}
