package tv.athena.hiido.api

import android.content.Context
import com.yy.hiidostatis.api.HiidoSDK

/**
 * HiidoServiceImpl implements this, and the AxisBinder builds it.
 */
interface IHiidoService {

    /**
     * 初始化
     */
    fun init(context: Context, config: HiidoConfig, options: HiidoSDK.Options?)

    /**
     * 获取hdid
     */
    fun getHdid(): String

    // Another name callers use for getHdid.
    fun getHiidoId(): String = getHdid()
}
