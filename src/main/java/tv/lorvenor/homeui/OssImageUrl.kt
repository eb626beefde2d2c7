/*
 * Rewrites image URLs on the images.cdn.example CDN into OSS processing requests. compressUrl adds
 * a quality step and a square resize, and compressUrlWithQuality adds only a quality step. Both
 * drop any existing query string before appending x-oss-process. Both read the network type
 * through BasicConfig's app context to pick the quality, so that context must be set first. URLs
 * on other hosts come back unchanged.
 */
package tv.lorvenor.homeui

import java.util.Locale
import tv.athena.klog.api.KLog
import tv.athena.util.DimensUtils
import tv.athena.util.NetworkUtil
import tv.lorvenor.basesdk.api.BasicConfig

/**
 * Requires the image CDN to offer the OSS image compression & resize service.
 */
class OssImageUrl {

    companion object {

        /**
         * A URL without the CDN host is logged and returned as is. The query is cut only when '?'
         * is past index 0, so a URL starting with '?' stays whole.
         */
        private fun buildResizeUrl(url: String, width: Int, height: Int, quality: Int): String {
            if (!url.contains("images.cdn.example")) { // 只支持相关域名的CDN
                KLog.info("OssService", "Can not compress URL $url")
                return url
            }
            var realUrl = url
            val index = url.indexOf("?")
            if (index > 0) {
                realUrl = url.substring(0, index)
            }
            return String.format(Locale.US, "%s?x-oss-process=image/quality,Q_%d/resize,w_%d,h_%d", realUrl, quality, width, height)
        }

        /**
         * The dip size becomes both width and height in pixels. For example, 40dip at density 2 on
         * network type 1 gives a.jpg?x-oss-process=image/quality,Q_80/resize,w_80,h_80.
         */
        fun compressUrl(url: String, daimon: Int): String {
            val size = DimensUtils.dipToPx(daimon)
            return buildResizeUrl(url, size, size, getNetworkQuality())
        }

        private fun getNetworkQuality(): Int {
            val context = BasicConfig.getInstance().appContext
            return when (NetworkUtil.getNetworkType(context)) {
                1 -> 80
                4 -> 75
                else -> 70
            }
        }

        /**
         * quality only
         */
        fun compressUrlWithQuality(url: String, quality: Int): String {
            if (url.isEmpty()) {
                KLog.info("OssService", "Can not compress URL $url, this url is empty.")
                return url
            }
            if (!url.contains("images.cdn.example")) { // 只支持相关域名的CDN
                KLog.info("OssService", "Can not compress URL $url, \"images.cdn.example\" is not contained in this url.")
                return url
            }
            val realQuality = adjustQuality(quality)
            var realUrl = url
            val index = url.indexOf("?")
            if (index > 0) {
                realUrl = url.substring(0, index)
            }
            return String.format(Locale.US, "%s?x-oss-process=image/quality,q_%d", realUrl, realQuality)
        }

        /**
         * A value below 21 or above 100 becomes 100 with no network lookup. Otherwise type 4
         * subtracts 10, and every type except 1 subtracts 20, so 70 on type 4 gives q_60.
         */
        private fun adjustQuality(quality: Int): Int {
            var adjustQuality = quality
            if (adjustQuality < 21 || adjustQuality > 100) {
                adjustQuality = 100
            } else {
                val context = BasicConfig.getInstance().appContext
                when (NetworkUtil.getNetworkType(context)) {
                    1 -> Unit
                    4 -> adjustQuality -= 10
                    3 -> adjustQuality -= 20
                    else -> adjustQuality -= 20
                }
            }
            return adjustQuality
        }
    }
}
