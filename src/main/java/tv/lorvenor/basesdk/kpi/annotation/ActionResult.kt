package tv.lorvenor.basesdk.kpi.annotation

/**
 * 上报的数据实体
 */
data class ActionResult(
        @ActionState val state: Int,
        val tips: Int = 0,
        val progress: Int = -1
)
