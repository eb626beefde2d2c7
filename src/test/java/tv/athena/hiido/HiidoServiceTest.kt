/*
 * Covers the statistics service. init gets a config whose listener returns a fixed uid; framework
 * metrics are then sent through MetricsReporter and read back as strings from the SDK's recorded
 * reports. A second test drives PerfReportAdapter's start and end calls and reads the last QoS
 * sample.
 */
package tv.athena.hiido

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.api.OnStatisListener
import com.yy.mobile.perf.qos.QosReporter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.hiido.api.HiidoConfig
import tv.athena.hiido.api.IHiidoService
import tv.athena.hiido.impl.adapter.PerfReportAdapter
import tv.athena.util.AppContext
import tv.athena.util.report.MetricsReporter

@RunWith(RobolectricTestRunner::class)
class HiidoServiceTest {
    @Test
    fun initLaunchesTheSdkAndRoutesFrameworkReportsToIt() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        val hiido = ServiceLocator.getService(IHiidoService::class.java)!!
        hiido.init(app, HiidoConfig().apply {
            appkey = "key"
            appId = "app"
            from = "store"
            ver = "1.0"
            statisListener = object : OnStatisListener {
                override fun getCurrentUid() = 42L
            }
        }, null)

        val hdid = hiido.getHdid()
        assertTrue(hdid.isNotEmpty())
        // After init, getHiidoId returns the same value as getHdid.
        assertEquals(hdid, hiido.getHiidoId())

        MetricsReporter.reportCount(50100, "/songs", "hits", 3)
        MetricsReporter.reportStatisticContent("act", mapOf("a" to 1), mapOf("b" to 2L), mapOf("c" to "x"))
        val reports = HiidoSDK.instance().getReports().map { it.toString() }
        // The launch report carries the appkey, from and ver fields set in the config.
        assertTrue(reports.contains("launch:app{appkey=key, from=store, ver=1.0}"))
        assertTrue(reports.contains("count:50100{uri=/songs, hits=3}"))
        assertTrue(reports.contains("content:act{a=1, b=2, c=x}"))
        // The last recorded report carries the uid the listener gives, 42.
        assertEquals(42L, HiidoSDK.instance().getReports().last().uid)
    }

    @Test
    fun perfAdapterForwardsATimedRequestToTheQosReporter() {
        PerfReportAdapter().apply {
            reportStart(50200, "/rooms", "req-1")
            // Start and end are paired by the request id req-1: the end supplies response code 0,
            // and the uri comes from the start.
            reportEnd(50200, "req-1", "0")
        }
        val sample = QosReporter.instance().getSamples().last()
        // Joined with spaces, the sample's code, uri and response code must read 50200 /rooms 0.
        assertEquals("50200 /rooms 0", "${sample.sCode} ${sample.uri} ${sample.respCode}")
    }
}
