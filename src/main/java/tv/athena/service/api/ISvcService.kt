package tv.athena.service.api

/**
 * 提供Service配置接口
 */
interface ISvcService {
    /**
     * 获取配置接口
     */
    fun getConfig(): ISvcConfig
}
