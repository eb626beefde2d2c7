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

    // Other names callers use for getHdid.
    fun getHdid2(): String = getHdid()

    fun getHiidoId(): String = getHdid()
}
