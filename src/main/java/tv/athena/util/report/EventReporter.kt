package tv.athena.util.report

/**
 * 用户上报事件
 */
interface EventReporter {
    /**
     * 上报数值数据
     * @param type Integer 上报的默认类型
     * @param key 关键字
     * @param value 数值
     * @param extra 附加字段
     */
    fun reportLong(type: Int, key: String, value: Long, extra: String)

    /**
     * 上报字符串数据
     * @param type Integer 上报的默认类型
     * @param key 关键字
     * @param value 字符串
     * @param extra 附加字段
     */
    fun reportString(type: Int, key: String, value: String, extra: Long)

    /**
     * 用于计数的上报
     * @param name String
     * @param counters Map<String, Int>,
     * @param longs Map<String, Long>,
     * @param strings Map<String, String>
     */
    fun reportCounters(name: String, counters: Map<String, Int>, longs: Map<String, Long>, strings: Map<String, String>)
}
