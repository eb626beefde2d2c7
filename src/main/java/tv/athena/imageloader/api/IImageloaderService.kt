package tv.athena.imageloader.api

import android.content.Context

/**
 * <p> 图片加载框架接口
 */
interface IImageloaderService {
    /**
     * 以上下文context为参数，创建Request Manager
     *
     * @param context 上下文参数
     */
    fun getRequestManager(context: Context): IRequestManager

    /**
     * Resume request
     */
    fun resumeRequests(context: Context)

    /**
     * Pause request
     */
    fun pauseRequests(context: Context)

    /**
     * Keyed by a Context, like the pause and resume calls, rather than by a single request.
     */
    fun clearRequests(context: Context)
}
