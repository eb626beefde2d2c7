package tv.athena.util.report

/**
 * 用户上报事件
 */
interface EventReporter {
    /**
     * 上报返回码
     * @param sCode Integer 上报的默认类型
     * @param uri 关键字
     * @param count 耗时
     * @param retCode 返回码
     */
    fun reportReturnCode(sCode: Int, uri: String, count: Long, retCode: String)

    /**
     * 用于计数的上报
     * @param sCode Integer 上报的默认类型
     * @param uri 关键字
     * @param countName 计数名
     * @param count 数值
     */
    fun reportCount(sCode: Int, uri: String, countName: String, count: Long)

    /**
     * 上报统计内容
     * @param act String
     * @param intFields Map<String, Int>,
     * @param longFields Map<String, Long>,
     * @param stringFields Map<String, String>
     */
    fun reportStatistic(act: String, intFields: Map<String, Int>, longFields: Map<String, Long>, stringFields: Map<String, String>)
}
