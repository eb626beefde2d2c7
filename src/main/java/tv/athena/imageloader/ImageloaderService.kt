/*
 * Entry point behind IImageloaderService. It hands out Glide-backed request managers, pauses or
 * resumes requests, and clears the disk cache. For an Activity that is finishing or destroyed, it
 * returns a no-op manager and skips pause and resume, because Glide refuses to start loads for
 * destroyed activities.
 */
package tv.athena.imageloader

import android.app.Activity
import android.content.Context
import com.bumptech.glide.Glide
import tv.athena.annotations.TypeMarker
import tv.athena.imageloader.api.IImageloaderService
import tv.athena.imageloader.api.IRequestManager
import tv.athena.imageloader.api.ImageloaderConfig
import tv.athena.klog.api.KLog

@TypeMarker
class ImageloaderService : IImageloaderService {

    private val logTag = "ImageloaderService"

    /**
     * Read by the Glide module when Glide is set up. When it is null, that module uses its
     * defaults.
     */
    private var config: ImageloaderConfig? = null

    fun getConfig() = config

    override fun getRequestManager(context: Context): IRequestManager {
        if (isDestroyedActivity(context)) {
            return EmptyRequestManager()
        }
        val requestManager = Glide.with(context)
        return GlideRequestManager(requestManager)
    }


    override fun clearRequests(context: Context) {
        // Runs on a new thread each call, because clearing the disk cache blocks. Only the disk
        // cache is cleared here, and in-flight requests are not cancelled.
        Thread(ClearDiskCacheRunnable(context)).start()
    }

    override fun pauseRequests(context: Context) {
        if (isDestroyedActivity(context)) {
            return
        }
        Glide.with(context).pauseRequests()
    }

    override fun resumeRequests(context: Context) {
        if (isDestroyedActivity(context)) {
            return
        }
        Glide.with(context).resumeRequests()
    }

    private fun isDestroyedActivity(context: Context?): Boolean {
        // The check applies only to Activities on API 17 and above, where isDestroyed exists.
        // Other contexts always pass.
        if (context is Activity && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1 && (context.isDestroyed || context.isFinishing)) {
            KLog.warn(logTag, "verify activity is destroyed()->   : You cannot start a load for a destroyed activity")
            return true
        }
        return false
    }
}
