/*
 * Contract for a handler that a router matches by authority and path, then runs with the Uri.
 */
package tv.lorvenor.homeui.api

import android.content.Context
import android.net.Uri

/**
 * SimpleUri的具体执行器
 * 要注意Uri的格式解析问题
 */
interface IExecutor {
    /**
     * Executor唯一标志符
     */
    fun getAuthority(): String

    /**
     * 跳转路由路径
     */
    fun getPath(): String

    /**
     * 开始执行相关逻辑
     */
    fun execute(context: Context?, uri: Uri)

    class ExecutorDefaults
}
