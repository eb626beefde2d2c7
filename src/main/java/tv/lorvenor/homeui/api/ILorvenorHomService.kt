package tv.lorvenor.homeui.api

import android.app.Activity
import tv.athena.core.axis.AxisBinder
import tv.lorvenor.homeui.service.HomeServiceImpl

interface ILorvenorHomService {

    /**
     * 启动我的歌曲页面
     */
    fun startMySongActivity(activity: Activity,openType: Int,requestCode: Int)
    /**
     * 启动独唱模式的Home
     */
    fun startSingleHomeActivity(activity: Activity)
}

/**
 * Each buildAxisPoint call creates a new HomeServiceImpl; nothing here caches or shares it.
 */
class `ILorvenorHomService$$AxisBinder` : AxisBinder<ILorvenorHomService> {
    override fun buildAxisPoint(clazz: Class<ILorvenorHomService>): ILorvenorHomService {
        return HomeServiceImpl()
    }
}
