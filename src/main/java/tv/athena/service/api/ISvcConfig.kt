package tv.athena.service.api

/**
 * service Config支持长连接配置选项
 */
interface ISvcConfig {

    /**
     * 是否开启保活
     * 配置数据类型: Int
     * @param iOptionData 配置数据
     */
    fun withIntOption(iOptionData: Int): ISvcConfig

    /**
     * 保活ServerName配置
     * 配置数据类型: String
     * @param iOptionData 配置数据
     */
    fun withStringOption(iOptionData: String): ISvcConfig

    /**
     * 设置临时绑定的前台保活时长，单位秒
     * 配置数据类型: Long
     * @param iOptionData 保活有效时长，单位秒
     */
    fun withLongOption(iOptionData: Long): ISvcConfig

    /**
     * 判断当前KeepLive是否打开
     */
    fun isEnabled(): Boolean
}
