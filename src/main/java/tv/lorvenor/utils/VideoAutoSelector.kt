/*
 * Picks a starting and a lower video quality from recorded download samples, and tracks buffering
 * stalls to decide when playback counts as caton. Download samples feed calcDownloadSpeed.
 * selectStartQuality and selectLowerQuality multiply that speed by 8 and a config ratio to get a
 * target bitrate, which they pass to the MV's findFitVideoQuality. onBufferingStart and
 * onBufferingEnd record stall durations into catonTimes, and isCaton checks the totals against
 * config thresholds. finishPlayback reports and clears the per-video state but keeps the download
 * samples.
 */
package tv.lorvenor.utils

import tv.athena.config.manager.AppConfig
import tv.athena.config.manager.listener.ConfigChangeListener
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.bean.MvInfo
import kotlin.math.max
import kotlin.math.min

object VideoAutoSelector {

    private const val TAG = "VideoPlayer-VideoAutoSelector"

    /**
     * Last target bitrate; hasEnoughBandwidth compares the chosen quality against it.
     */
    private var selectedBitrate = 0

    private var currentMv: MvInfo? = null

    private var currentQuality: MvInfo.VideoInfo? = null

    private var avgLoadingTime: Int = 0

    private var lowerQualityCount = 0

    private var totalBufferTime = 0

    private var catonCount = 0

    private var playStartTime = 0L
    private val downloadTimes = FixedSizeList<Long>(5)
    private val downloadSizes = FixedSizeList<Long>(5)
    private val catonTimes = mutableListOf<Int>()
    /**
     * MV id used in reports when currentMv is null; setCurrentQuality sets it from the room uid,
     * or to -1 when there is no room.
     */
    private var fallbackMvId = -1L

    /**
     * Start time of the buffering in progress, or -1 when not buffering.
     */
    private var bufferingStartTime = -1L

    /**
     * The listener registered in init replaces this whole object whenever the key changes.
     */
    private var catonConfig: MvCatonConfig =
        AppConfig.getObjectOrDefault(
            "ktv_mv_caton_config",
            MvCatonConfig::class.java,
            MvCatonConfig()
        )!!

    init {
        AppConfig.addListener("ktv_mv_caton_config",
            object : ConfigChangeListener {
            override fun onConfigChanged(valuse: String) {
                catonConfig = AppConfig.getObjectOrDefault("ktv_mv_caton_config", MvCatonConfig::class.java,
                    MvCatonConfig()
                )!!
                KLog.info(TAG, "Caton Config Changed!! $catonConfig")
            }
        })
        KLog.info(TAG, "Caton Config!! $catonConfig")
    }

    /**
     * Example: sizes summing 2,000,000 over times summing 1000 give speed 2000; with
     * downloadSpeedRatio 0.5 the target is 2000*8*0.5 = 8000. With no samples, speed is 0 and the
     * config default is used.
     */
    fun selectStartQuality(mvInfo: MvInfo): MvInfo.VideoInfo? {
        currentMv = mvInfo
        val defaultBitRate = catonConfig.defaultBitRatio
        val speed = calcDownloadSpeed()
        selectedBitrate = if (speed > 0) {
            (speed * 8 * catonConfig.downloadSpeedRatio).toInt()
        } else {
            defaultBitRate
        }
        currentQuality = mvInfo.findFitVideoQuality(selectedBitrate)
        KLog.debug(TAG, "Get Start Mv : $selectedBitrate  Speed: $speed Video:$currentQuality ")
        return currentQuality
    }

    /**
     * Unlike selectStartQuality, this leaves currentMv and selectedBitrate unchanged and only logs
     * the bitrate it would have picked.
     */
    fun setCurrentQuality(mvInfo: MvInfo.VideoInfo) {
        currentQuality = mvInfo
        fallbackMvId = KtvRoomHolder.getRoom()?.roomUid ?: -1L
        val defaultBitRate = catonConfig.defaultBitRatio
        val speed = calcDownloadSpeed()
        KLog.debug(
            TAG,
            "Get Start Mv : ${if (speed > 0) (speed * 8 * catonConfig.downloadSpeedRatio).toInt() else defaultBitRate}  Speed: $speed Video:$currentQuality "
        )
    }


    /**
     * The target is one below the current bitrate, capped by the scaled speed; for example,
     * current 1500 and scaled speed 4000 give 1499. With no samples the speed term is 0, so min
     * gives 0.
     */
    fun selectLowerQuality(): MvInfo.VideoInfo? {
        if (currentMv == null) {
            return null
        }
        val downloadSpeed = (calcDownloadSpeed() * 8 * catonConfig.downloadSpeedRatio).toInt()
        val selectBitRatio = (currentQuality?.bitrate ?: catonConfig.defaultBitRatio) - 1
        val bitRate = min(downloadSpeed, selectBitRatio)
        selectedBitrate = bitRate
        // Reports before the counter is incremented and before currentQuality changes, so the
        // event carries the quality being left.
        reportVideoSpeed()
        lowerQualityCount++
        currentQuality = currentMv!!.findFitVideoQuality(bitRate)
        KLog.debug(TAG, "GetLower Quality Video : $bitRate  Video:$currentQuality")
        return currentQuality
    }

    fun onStartPlay() {
        playStartTime = System.currentTimeMillis()
        KLog.debug(TAG, "Start Play")
    }

    fun hasEnoughBandwidth(): Boolean {
        // When no quality is set and no target has been computed, this is 0 >= 0 and returns true.
        return (currentQuality?.bitrate ?: 0) >= selectedBitrate
    }

    /**
     * Average buffering time per stall, kept between 2500 and 6000.
     */
    fun getAverageLoadingTime(): Int {
        KLog.debug(TAG, "Avg Loading Time $avgLoadingTime")
        // The clamped value is written back to the field, not just returned.
        avgLoadingTime = max(2500, min(6000, avgLoadingTime))
        return avgLoadingTime
    }

    /**
     * Returns true on any of three conditions: total above minCatonTime with more than
     * minCatonTimes finished stalls, total above maxCatonTime, or more than 9000 ms since
     * onStartPlay with no buffering event since. It also refreshes the totals that
     * reportVideoSpeed sends.
     */
    fun isCaton(): Boolean {
        totalBufferTime = getTotalCatonTime()
        // A stall still in progress counts as one extra stall here, but the threshold check below
        // counts only finished ones.
        catonCount = if (bufferingStartTime > 0L) catonTimes.size + 1 else catonTimes.size
        if (catonCount > 0) {
            avgLoadingTime = (getTotalCatonTime() / catonCount)
        }
        val beforeLoadingTime = if (playStartTime > 0L) System.currentTimeMillis() - playStartTime else 0L
        KLog.debug(
            TAG,
            "isCaton TotalBufferTime $totalBufferTime CatonTime:$catonCount  BeforeLoadingTime:$beforeLoadingTime"
        )
        return if ((totalBufferTime > catonConfig.minCatonTime && catonTimes.size > catonConfig.minCatonTimes) || totalBufferTime > catonConfig.maxCatonTime || beforeLoadingTime > 9 * 1000L) {
            true
        } else {
            false
        }
    }

    private fun getTotalCatonTime(): Int {
        var totalTime = 0
        catonTimes.forEach { totalTime += it }
        // Adds the stall still in progress, measured up to now.
        if (bufferingStartTime > 0) {
            totalTime += (System.currentTimeMillis() - bufferingStartTime).toInt()
        }
        return totalTime
    }

    /**
     * Unlike finishPlayback, this keeps the current MV, quality and counters.
     */
    fun resetCatonRecords() {
        catonTimes.clear()
        bufferingStartTime = -1L
        playStartTime = 0L
    }


    fun finishPlayback() {
        // Called first so the report carries up-to-date totals and counts.
        isCaton()
        reportVideoSpeed()
        // Download samples are not cleared, so the next video's starting estimate still uses them.
        catonTimes.clear()
        currentQuality = null
        currentMv = null
        bufferingStartTime = -1L
        lowerQualityCount = 0
        KLog.debug(TAG, "Pre Video Download Speed: ")
    }

    private fun reportVideoSpeed() {
        val mvId = currentMv?.mvId ?: fallbackMvId
        val speed = calcDownloadSpeed()
        val params = mapOf(
            "key1" to "0",
            "key2" to "0",
            "key3" to mvId.toString(),
            "key4" to (currentQuality?.bitrate ?: 0).toString(),
            "key5" to lowerQualityCount.toString(),
            "key6" to speed.toString(),
            "key7" to catonCount.toString(),
            "key8" to totalBufferTime.toString()
        )
        HiidoReporter.reportEvent("7016", "0113", params)
        KLog.debug(TAG, "Report Video Speed!$speed ")
    }

    fun getDefaultBitRate(): Int {
        return catonConfig.defaultBitRatio
    }

    /**
     * Records a download sample; samples smaller than 101000 are ignored.
     */
    fun addDownloadSample(costTime: Long, size: Long) {
        // Small downloads are dropped; for example, a size of 50,000 leaves the samples unchanged.
        if (size < 101000) {
            return
        }
        downloadTimes.add(costTime)
        downloadSizes.add(size)
    }

    fun onBufferingStart() {
        // Repeated start events keep the first start time.
        if (bufferingStartTime < 0L) {
            bufferingStartTime = System.currentTimeMillis()
            KLog.debug(TAG, "start buffering")
        }
        // Clearing playStartTime turns off the 9-second check in isCaton.
        playStartTime = 0L
    }

    fun onBufferingEnd() {
        if (bufferingStartTime > 0L) {
            val bufferingTime = System.currentTimeMillis() - bufferingStartTime
            // Stalls of 300 ms or less are discarded.
            if (bufferingTime > 300) {
                KLog.debug(TAG, "end buffering addCartonTime = $bufferingTime")
                catonTimes.add(bufferingTime.toInt())
            } else {
                KLog.debug(TAG, "end buffering Ignore $bufferingTime")
            }
            bufferingStartTime = -1L
        }
        playStartTime = 0L
    }

    /**
     * Download speed over the recent samples: total size divided by total time.
     */
    private fun calcDownloadSpeed(): Int {
        var totalSize = 0L
        for (size in downloadSizes) {
            totalSize += size
        }
        var totalTime = 0L
        for (time in downloadTimes) {
            totalTime += time
        }
        if (totalTime == 0L) {
            return 0
        }
        // Integer division truncates the result.
        val speed = (totalSize / totalTime).toInt()
        KLog.debug(TAG, "CalcDownloadSppeed = $speed mbitrateEstimate")
        return speed
    }
}
