/*
 * Supplies the two base URLs a repository switches between by environment.
 */
package tv.lorvenor.basesdk.kpi.basedatarepository

interface EnvHost {

    /**
     * 生产环境域名获取
     */
    fun productHost(): String

    /**
     * 测试环境域名获取
     */
    fun developerHost(): String

}
