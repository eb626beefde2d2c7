package tv.athena.imageloader.api

/**
 * Settings the Glide module reads at start; a null value keeps its default.
 */
class ImageloaderConfig(
    private val timeoutMs: Int? = null,
    private val skipMemoryCache: Boolean? = null,
    private val memoryCacheSize: Long? = null
) {
    fun timeout(): Int? = timeoutMs

    fun skipMemoryCache(): Boolean? = skipMemoryCache

    fun memoryCacheSize(): Long? = memoryCacheSize
}
