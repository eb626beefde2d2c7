/*
 * Clears Glide's disk cache when run, which Glide requires off the main thread.
 */
package tv.athena.imageloader

import android.content.Context
import com.bumptech.glide.Glide

internal class ClearDiskCacheRunnable(private val context: Context) : Runnable {
    override fun run() {
        Glide.get(context).clearDiskCache()
    }
}
