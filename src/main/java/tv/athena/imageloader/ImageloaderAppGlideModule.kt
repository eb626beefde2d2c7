/*
 * Glide app module that sets the global defaults at startup. It reads the config from the
 * registered image loader service if it is an ImageloaderService, and falls back to fixed values
 * for anything missing. It also defines a downsample strategy that always halves the image.
 */
package tv.athena.imageloader

import android.content.Context
import com.bumptech.glide.GlideBuilder
import com.bumptech.glide.load.engine.cache.LruResourceCache
import com.bumptech.glide.load.engine.cache.MemorySizeCalculator
import com.bumptech.glide.load.resource.bitmap.DownsampleStrategy
import com.bumptech.glide.module.AppGlideModule
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.request.target.ViewTarget
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.imageloader.api.IImageloaderService

class ImageloaderAppGlideModule : AppGlideModule() {

    override fun applyOptions(context: Context, builder: GlideBuilder) {
        // Glide keeps its request in this tag id, so the app's own View.setTag calls don't
        // overwrite it.
        ViewTarget.setTagId(R.id.glide_tag)
        // The result is null when no service is registered or it is another implementation, and
        // then every option below uses its default.
        val service = ServiceLocator.getService(IImageloaderService::class.java) as? ImageloaderService
        val config = service?.getConfig()

        val options = RequestOptions().apply {
            // When no config is present, the timeout is 10000 ms and the memory cache is used.
            timeout(config?.timeout() ?: 10000)
            skipMemoryCache(config?.skipMemoryCache() ?: false)
        }

        val calculator = MemorySizeCalculator.Builder(context).build()
        // When no config is present, the cache is twice the size Glide would calculate for this
        // device.
        val cacheSize = config?.memoryCacheSize() ?: (calculator.memoryCacheSize * 2).toLong()
        builder.setMemoryCache(LruResourceCache(cacheSize))
        // Released resources are not kept in the active-resource map, so memory depends only on
        // the LRU cache above.
        builder.setIsActiveResourceRetentionAllowed(false)

        builder.setDefaultRequestOptions(options)
    }

    /**
     * Glide modules declared in manifests are not loaded, so only this module configures Glide.
     */
    override fun isManifestParsingEnabled() = false

    /**
     * Scales every image to half its source size whatever the requested size is, with QUALITY
     * rounding so the sample size does not go below the target.
     */
    class QualityDownsampleStrategy : DownsampleStrategy() {
        override fun getScaleFactor(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): Float {
            return 0.5f
        }

        override fun getSampleSizeRounding(sourceWidth: Int, sourceHeight: Int, requestedWidth: Int, requestedHeight: Int): SampleSizeRounding {
            return SampleSizeRounding.QUALITY
        }

        companion object {
            private val instance = QualityDownsampleStrategy()
        }
    }
}
