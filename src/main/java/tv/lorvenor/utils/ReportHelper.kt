/*
 * Builds statistics events under event group 7008 and sends them as string properties named key1
 * onward. Headset (0035) and tuning (0038) events go through HiidoSDK with the current user ID,
 * while effect events (0036) go through HiidoReporter as a map. The shared reportEnabled flag, set
 * by setReportEnabled, is attached to every tuning report.
 */
package tv.lorvenor.utils

import android.content.Context
import android.media.AudioManager
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.auth.api.AccountManager
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo

object ReportHelper {

    // Reported as key12 of event 0038
    private var reportEnabled = false

    fun setReportEnabled(reportEnabled: Boolean) {
        this.reportEnabled = reportEnabled
    }

    fun reportHeadsetState(activeUid: Long, type: Int) {
        // key3 is 1 only when a wired headset is reported connected at the moment of the call.
        val audioManager = BasicConfig.getInstance().appContext.getSystemService(Context.AUDIO_SERVICE) as AudioManager
        val wiredHeadsetOn = audioManager.isWiredHeadsetOn
        val property = Property()
        property.putString("key1", activeUid.toString())
        property.putString("key2", type.toString())
        property.putString("key3", if (wiredHeadsetOn) "1" else "0")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7008", "0035", property)
    }

    /**
     * Omitted arguments default to empty strings, so all five keys are always sent, some with
     * empty values.
     */
    fun reportEffect(activeUid: Long, action: String, effectKey: String = "", stayTime: String = "", score: String = "") {
        val param = mapOf(
            Pair("key1", activeUid.toString()),
            Pair("key2", action),
            Pair("key3", effectKey),
            Pair("key4", stayTime),
            Pair("key5", score)
        )
        HiidoReporter.reportEvent("7008", "0036", param)
    }

    fun reportTuning(
        tuningInfo: RecordTuningInfo,
        recordInfo: RecordInfo,
        enable: Boolean,
        changeSource: Int,
        code: Int = 0,
        errMsg: String = ""
    ) {
        val property = Property()
        property.putString("key1", recordInfo.acpId.toString())
        property.putString("key2", recordInfo.score.toString())
        property.putString("key3", tuningInfo.effectKey)
        // key4 and key5 both come from one file type, so at most one of them is 1. A type that is
        // neither beautified nor denoised gives 0 for both.
        property.putString("key4", if (recordInfo.recordFileType == RecordInfo.RECORD_TYPE_BEAUTIFIED) "1" else "0")
        property.putString("key5", if (recordInfo.recordFileType == RecordInfo.RECORD_TYPE_DENOISED) "1" else "0")
        // Any non-zero timbre is sent as 1, so the timbre value itself is not reported, unlike
        // tempo, which is sent as is.
        property.putString("key6", if ((tuningInfo.timbre != 0)) "1" else "0")
        property.putString("key7", tuningInfo.tempo.toString())
        property.putString("key8", if (enable) "1" else "0")
        property.putString("key9", changeSource.toString())
        // With the defaults, a report without an error sends code 0 and an empty key11.
        property.putString("key10", code.toString())
        property.putString("key11", errMsg)
        property.putString("key12", if (reportEnabled) "1" else "0")
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7008", "0038", property)
    }
}
