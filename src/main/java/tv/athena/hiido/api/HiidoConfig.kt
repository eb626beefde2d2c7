package tv.athena.hiido.api

import com.yy.hiidostatis.api.OnStatisListener
import com.yy.hiidostatis.defs.listener.ActAdditionListener

/**
 * 初始化的时候需要配置的参数
 */
class HiidoConfig {
    /**
     * 申请的数据平台appkey
     */
    var appkey: String? = null

    /**
     * 申请的数据平台appid
     */
    var appId: String? = null

    /**
     * 数据平台的渠道统计
     */
    var from: String? = null

    /**
     * 数据平台的版本
     */
    var ver: String? = null

    /**
     * 统计上报监听器
     */
    var statisListener: OnStatisListener? = null

    /**
     * 统计act增加监听
     */
    var actAdditionListener: ActAdditionListener? = null

    /**
     * 数据平台的启用测试服
     */
    var testServer: String? = null

    /**
     * 是否开启crash监控
     */
    val openCrashMonitor: Boolean = true
}
