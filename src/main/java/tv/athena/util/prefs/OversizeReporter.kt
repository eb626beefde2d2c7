package tv.athena.util.prefs

/**
 * 用于上报或报错payload大小超过限制的情况
 */
interface OversizeReporter {
    /**
     * 上报过大字段
     * @param key 字段的key
     * @param value 字段的value
     * @param type 哪一种prefs文件
     */
    fun report(key: String, value: String, type: String)
}
