/*
 * Connects the Hiido statistics SDK from a HiidoConfig and wraps its lookup and report calls. init
 * sets SDK options, starts the app with a StatisOption, registers listeners and the activity
 * lifecycle monitor. It then installs HiidoReportAdapter as MetricsReporter's reporter, which
 * routes events back into the report wrappers here. Every SDK call sits in try/catch that logs any
 * Throwable, so failures never reach the caller.
 */
package tv.athena.hiido.impl

import android.content.Context
import android.text.TextUtils
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.StatisContent
import com.yy.hiidostatis.api.StatisOption
import tv.athena.annotations.TypeMarker
import tv.athena.hiido.api.HiidoConfig
import tv.athena.hiido.api.IHiidoService
import tv.athena.hiido.impl.adapter.HiidoReportAdapter
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.CollectionUtils
import tv.athena.util.ImmersiveHelper
import tv.athena.util.report.MetricsReporter

@TypeMarker
internal class HiidoServiceImpl : IHiidoService {

    private val logTag = "HiidoImpl"

    override fun init(context: Context, config: HiidoConfig, options: HiidoSDK.Options?) {
        try {
            // A caller-supplied options object is changed in place; otherwise defaults are used.
            val opt: HiidoSDK.Options = options ?: HiidoSDK.Options()
            // When testServer is null or empty the options keep their send threshold and test
            // server.
            if (!TextUtils.isEmpty(config.testServer)) {
                opt.behaviorSendThreshold = 0
                opt.testServer = config.testServer
            }
            // openCrashMonitor is a val fixed to true in HiidoConfig, so crash monitoring is
            // always switched on here.
            opt.isOpenCrashMonitor = config.openCrashMonitor
            HiidoSDK.instance().setOptions(opt)

            val option = StatisOption()
            option.setAppId(config.appId)
            option.setAppkey(config.appkey)
            // The channel falls back to the one ImmersiveHelper reads from the passed context;
            // this is the only use of that context, other calls use AppContext.
            val from = if (!CollectionUtils.isEmpty(config.from)) config.from else ImmersiveHelper.getChannel(context)
            option.setFrom(from)
            option.setVer(config.ver)

            HiidoSDK.instance().appStartLaunchWithAppKey(AppContext.getContext(), option, config.statisListener)
            if (config.actAdditionListener != null) {
                HiidoSDK.instance().addActAdditionListener(config.actAdditionListener)
            }
            HiidoSDK.instance().registerActivityLifecycleMonitor(AppContext.getContext())
            // Reports from MetricsReporter are routed here only when every earlier step
            // succeeded.
            MetricsReporter.setReporter(HiidoReportAdapter(this))
        } catch (t: Throwable) {
            // A failure skips every later step, including installing the metrics reporter.
            KLog.e(logTag, "init", t)
        }
    }

    fun sendStatisticContent(act: String, statisContent: StatisContent) {
        try {
            HiidoSDK.instance().reportStatisticContent(act, statisContent)
        } catch (t: Throwable) {
            KLog.e(logTag, "sendStatisticContent", t)
        }
    }

    /**
     * Returns an empty string when no app context exists or the SDK call throws.
     */
    override fun getHdid(): String {
        var hdid = ""
        try {
            if (AppContext.getContext() != null) {
                hdid = HiidoSDK.instance().getHdid(AppContext.getContext())
            }
        } catch (t: Throwable) {
            KLog.e(logTag, "getHdid", t)
        }
        return hdid
    }

    fun reportMatrixCount(sCode: Int, uri: String, countName: String, count: Long) {
        KLog.i(logTag, "reportMatrixCount() called with: sCode = [$sCode], uri = [$uri], countName = [$countName], count = [$count]")
        try {
            HiidoSDK.instance().reportCount(sCode, uri, countName, count)
        } catch (t: Throwable) {
            KLog.e(logTag, "reportMatrixCount", t)
        }
    }

    /**
     * HiidoReportAdapter passes its count argument in as timeConsumption.
     */
    fun reportMatrixReturnCode(sCode: Int, uri: String, timeConsumption: Long, retCode: String) {
        KLog.i(logTag, "reportMatrixReturnCode() called with: sCode = [$sCode], uri = [$uri], timeConsumption = [$timeConsumption], retCode = [$retCode]")
        try {
            HiidoSDK.instance().reportReturnCode(sCode, uri, timeConsumption, retCode)
        } catch (t: Throwable) {
            KLog.e(logTag, "reportMatrixReturnCode", t)
        }
    }
}
