package tv.lorvenor.main.service

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.service.LorvenorServiceImpl

class `ILorvenorService$$AxisBinder` : AxisBinder<ILorvenorService> {

    /**
     * 构建轴点对应实例
     */
    override fun buildAxisPoint(clazz: Class<ILorvenorService>): ILorvenorService {
        // Builds a new LorvenorServiceImpl on every call, because this binder keeps no cached
        // instance.
        return LorvenorServiceImpl()
    }
}
