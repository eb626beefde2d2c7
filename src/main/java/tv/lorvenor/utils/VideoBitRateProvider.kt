/*
 * Exposes the selector's configured default bitrate through the IVideoBitRate interface.
 */
package tv.lorvenor.utils

import tv.athena.annotations.TypeMarker
import tv.lorvenor.main.kpi.IVideoBitRate

@TypeMarker
class VideoBitRateProvider : IVideoBitRate {
    override fun getDefaultBitRate(): Int {
        return VideoAutoSelector.getDefaultBitRate()
    }
}
