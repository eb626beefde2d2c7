/*
 * Reports room presence to the statistics SDK. start() records the room and a fresh session id,
 * sends a type 2 report and starts a three-minute interval; each tick sends a type 1 report while
 * active; stop() cancels the interval, sends a type 3 report only if start() had completed, then
 * clears all state. start() and stop() lock the object itself, and ticks lock the same monitor, so
 * a tick never interleaves with them, and one arriving after stop() finds active false.
 */
package tv.lorvenor.ktv.report

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.Observable
import java.util.Random
import java.util.concurrent.TimeUnit
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.athena.util.NetworkUtil
import tv.athena.util.digest.MD5Utils
import tv.lorvenor.basesdk.api.BasicConfig

/**
 * @Description: 活跃数据上报。
 * <br> 每3分钟上报一次。
 * <br> 进入房间时开启定时器，3分钟上报
 * <br> 退出房间时，结束定时器，上报
 */

object ActReporter {

    /**
     * Report type, sent as both type and btype: 2 on start, 1 on each tick, 3 on stop, and 0 after
     * reset.
     */
    private var reportType = 0

    private var reportState = 0

    /**
     * rid为当前房间的房间号。
     */
    private var roomId = 0L

    private var startTime = 0L

    /**
     * Interval subscription; cancelTimer() disposes it but does not set it back to null.
     */
    private var timerTask: Disposable? = null

    /**
     * Set only after the start report and timer are in place; it gates both tick reports and the
     * stop report.
     */
    private var active = false

    /**
     * sessionId为该次在线的唯一id
     * sessionId=|Md5(开始时间 +房间号 +随机数)|
     */
    private var sessionId = ""

    /**
     * sessid为生成的唯一值，用于在线、离线上报之间唯一标识一次在线活跃。
     */
    private var sessId = ""

    /**
     * 上报开始
     */
    @Synchronized
    fun start(roomId: Long) {
        this.roomId = roomId
        startTime = System.currentTimeMillis()
        // sessionId and sessId get the same hash, so sessid and tsed carry one value per start().
        sessionId = createSessionId(startTime, roomId.toString())
        sessId = sessionId
        reportType = 2
        report()
        startTimer()
        active = true
    }

    /**
     * 上报离线
     */
    @Synchronized
    fun stop() {
        cancelTimer()
        reportType = 3
        if (active) {
            report()
        }
        reset()
    }

    /**
     * 开启定时器
     */
    private fun startTimer() {
        // The first emission comes three minutes after subscribing, then one every three minutes.
        timerTask = Observable.interval(3L, TimeUnit.MINUTES)
                .subscribe(TaskStartConsumer, TaskErrorConsumer)
    }

    /**
     * 关闭定时器
     */
    private fun cancelTimer() {
        if (timerTask != null && timerTask?.isDisposed == false) {
            KLog.i("ActReport", "cancelTask")
            timerTask?.dispose()
        }
    }

    private object TaskStartConsumer : Consumer<Long> {
        override fun accept(t: Long) {
            onTimerTick(t)
        }

        private fun onTimerTick(timer: Long) {
            synchronized(ActReporter) {
                if (!ActReporter.active) {
                    return
                }
                KLog.i("ActReport", "startTask")
                ActReporter.reportType = 1
                ActReporter.report()
            }
        }
    }

    private object TaskErrorConsumer : Consumer<Throwable> {
        override fun accept(t: Throwable) {
            onTimerError(t)
        }

        private fun onTimerError(throwable: Throwable) {
            KLog.e("ActReport", "interval error", throwable)
        }
    }

    /**
     * 进行上报
     */
    private fun report() {
        KLog.i("ActReport", "report type = $reportType， rid = $roomId")
        val sdk = HiidoSDK.instance()
        val content = StatisContent()
        //sessid
        content.put("sessid", sessId)
        //type 类型
        content.put("type", reportType)
        //btype 重复上报，这个值跟type相等。
        content.put("btype", reportType)
        //uid  account id
        content.put("uid", AccountManager.getUserId())
        //sid 当前房间号
        content.put("sid", roomId)
        //subsid  当前房间号
        content.put("subsid", roomId)
        //net  网络类型
        content.put("net", getNetType())
        //dr  duration 从进入房间到发包时的间隔，单位 秒
        val dr = (System.currentTimeMillis() - startTime) / 1000
        // Whole seconds since start(), truncated: 2,999 ms gives 2 and 200,000 ms gives 200.
        content.put("dr", dr)
        //tsed  sessionId
        content.put("tsed", sessionId)
        //tdr  tsedDuration 从生成该 session id 到这次的时间，单位 秒
        val tsedDr = (System.currentTimeMillis() - startTime) / 1000
        // Measured from the same startTime, so tdr matches dr apart from the milliseconds between
        // the two clock reads.
        content.put("tdr", tsedDr)
        //float_type
        content.put("float_type", 0)
        sdk.reportStatisticContentTemporary("sjyychndo", content)
    }

    /**
     * 生成 sessionId
     * @param timeStamp
     * @param rid
     * @return
     */
    private fun createSessionId(timeStamp: Long, rid: String): String {
        // Hashes the concatenated text of the time, the room and a random int from 0 to 9998; for
        // example, 1000, "42" and 7 hash "1000427".
        return MD5Utils.getMD5String(timeStamp.toString() + rid + Random().nextInt(9999).toString())
    }

    /**
     * 获取网络类型
     * @return 网络类型
     */
    private fun getNetType(): String {
        var netType: String
        val application = BasicConfig.getInstance().appContext
        // Translates NetworkUtil's code into the reported string; any code other than 1 to 4 sends
        // "0".
        netType = when (NetworkUtil.getNetworkType(application)) {
            1 -> "3"
            2 -> "1"
            3 -> "2"
            4 -> "4"
            else -> "0"
        }
        return netType
    }

    private fun reset() {
        sessionId = ""
        sessId = ""
        reportType = 0
        reportState = 0
        roomId = 0
        startTime = 0
        active = false
    }
}
