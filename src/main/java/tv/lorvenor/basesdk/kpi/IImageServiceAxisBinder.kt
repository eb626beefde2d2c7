/*
 * Maps IImageService to ImageServiceImpl, building a fresh instance on each call.
 */
package tv.lorvenor.basesdk.kpi

import tv.athena.core.axis.AxisBinder
import tv.lorvenor.basesdk.serviceimpl.ImageServiceImpl

class `IImageService$$AxisBinder`: AxisBinder<IImageService> {
    override fun buildAxisPoint(clazz: Class<IImageService>): IImageService {
        return ImageServiceImpl()
    }
}
