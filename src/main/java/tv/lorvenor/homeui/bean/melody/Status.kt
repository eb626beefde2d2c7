/*
 * Lists the phases of a melody round, each with a string id; fromId maps an id back to a phase,
 * falling back to UNKNOWN.
 */
package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep
import tv.athena.klog.api.KLog

@Keep
enum class Status(val id: String) {
    UNKNOWN("unknown"), // : 未知
    PREPARE("Prepare"), // : 准备开始
    PREROB("PreRob"), // : 开抢前
    ROBBING("Robbing"), // : 抢麦中
    ROBSUCCRESULT("RobSuccResult"), // : 抢成功
    ROBFAILRESULT("RobFailResult"), // : 抢失败
    SINGING("Singing"), // : 演唱中
    RECOGNIZING("Recognizing"), // : 识别中
    SINGRESULT("Singresult"), // : 演唱结果公布
    SWITCHROUND("Switchround"), // : 切换轮次
    END("End"); // : 比赛结束

    companion object {
        const val TAG = "MELODY_STATUS"

        // 按 id 查找状态，找不到时返回 UNKNOWN
        fun fromId(id: String): Status {
            var status = UNKNOWN
            try {
                // Matches the uppercased id against constant names, not the id field, so "PreRob"
                // gives PREROB; an unmatched id throws and is logged.
                status = Status.valueOf(id.uppercase())
            } catch (e: Exception) {
                KLog.error(TAG, "convert fail.", e)
            }
            return status
        }
    }
}
