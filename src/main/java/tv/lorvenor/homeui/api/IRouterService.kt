/*
 * Routing contract: executors register by authority and path, and incoming Uris, either strings or
 * parsed, are dispatched to them.
 */
package tv.lorvenor.homeui.api

import android.content.Context
import android.net.Uri
import tv.athena.core.axis.AxisBinder

interface IRouterService {

    class RouterDefaults

    /**
     * 处理来自路由的Uri
     */
    fun handlerUri(uri: String, context: Context?)

    /**
     * 同上
     */
    fun handlerUri(uri: Uri, context: Context?)

    /**
     * 注册Excutor执行器
     */
    fun register(executor: IExecutor)

    /**
     * 注册ARouter
     */
    fun registerARouter(path: String)
}

/** IRouterService Axis 实现*/
class `IRouterService$$AxisBinder` : AxisBinder<IRouterService> {
    /**
     * Returns a new RouterServiceImpl on every call, so no instance is shared between callers of
     * buildAxisPoint.
     */
    override fun buildAxisPoint(clazz: Class<IRouterService>): IRouterService {
        return RouterServiceImpl()
    }
}
