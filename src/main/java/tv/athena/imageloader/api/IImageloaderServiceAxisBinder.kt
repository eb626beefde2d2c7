/*
 * Binds IImageloaderService to its implementation: buildAxisPoint ignores the class it is given
 * and returns a new ImageloaderService on each call.
 */
package tv.athena.imageloader.api

import tv.athena.core.axis.AxisBinder
import tv.athena.imageloader.ImageloaderService

/**
 * <p> 图片加载框架接口元绑定
 */
class `IImageloaderService$$AxisBinder` : AxisBinder<IImageloaderService> {
    override fun buildAxisPoint(clazz: Class<IImageloaderService>): IImageloaderService {
        return ImageloaderService()
    }
}
