package tv.lorvenor.homeui.bean.melody

import android.support.annotation.Keep

/**
 * Every nested data object is non-null, so each must be present whenever a Stage is built.
 */
@Keep
data class Stage(
    val stageId: String,//	唯一Id
    val remainingTime: Int,// 状态剩余时间
    val round: Int, // 轮次信息
    val robSuccResultData: RobSuccResultData, // 抢成功的结果信息
    val singingData: SingingData, // 演唱数据
    val singResultData: SingResultData, // 歌唱结果
    val endData: EndData // 最后结束评级
)
