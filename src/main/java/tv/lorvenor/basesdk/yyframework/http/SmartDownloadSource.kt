/*
 * Ranks a host's IP addresses by measured download speed, fastest first, and keeps the
 * measurements across runs in an app file. sortBySpeed answers at once from the stored speeds and
 * queues a background test for each flagged address, so new results only affect later calls. Tests
 * run one at a time on a lazily started HandlerThread and need a test URL registered for the
 * address's host name. The list is loaded on first use under this object's monitor and rewritten
 * after every test, and a network-connected event flags every entry for retesting.
 */
package tv.lorvenor.basesdk.yyframework.http

import android.os.Handler
import android.os.HandlerThread
import android.os.Parcel
import android.support.v4.util.ArrayMap
import io.reactivex.Observable
import okhttp3.Call
import okhttp3.HttpUrl
import okhttp3.Request
import okhttp3.ResponseBody
import okio.BufferedSink
import okio.BufferedSource
import okio.Okio
import tv.athena.annotations.MessageHandler
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.api.a.FileUtil
import tv.lorvenor.basesdk.api.receiver.NetworkChangeReceiver
import tv.lorvenor.basesdk.http.HttpClientManager
import java.io.EOFException
import java.net.InetAddress
import java.util.concurrent.TimeUnit

/**
 *
 * @Description: Compare download speed between multiple IPs and sort them from fastest to slowest.
 */
class SmartDownloadSource {

    private val tag = "SmartDownloadSource"

    // 测速用的 url, 以 host 为 key
    private val hostCache = ArrayMap<String, HttpUrl>()

    // cached addresses
    private var cachedAddresses: ArrayList<AddressDownloadSpeed>? = null

    // 速度计算线程做工作
    private var calcThread: HandlerThread? = null
    private var calcHandler: Handler? = null
    // 保存当前的活动请求
    private var activeCall: Call? = null

    init {
        EventBus.register(this)
    }

    fun isHostCached(hostname: String): Boolean {
        return hostCache.get(hostname) != null
    }

    /**
     * 对所有IP按照下载速度计算得到一个顺序结果
     */
    fun sortBySpeed(list: List<InetAddress>): List<InetAddress> {
        // The order reflects speeds already stored, because the tests scheduled here finish later
        // on the worker thread. blockingGet runs the whole chain on the caller's thread, and an
        // empty input gives an empty result.
        return Observable.fromIterable(list)
            // 通过地址检索找到之前计算的speed数据， 没有找到就创建一个
            .map { findOrCreateEntry(it) }
            // 检查是否需要重新计算
            .doOnNext {
                if (it.needRefresh) {
                    scheduleSpeedTest(it)
                }
            }
            // 按照速度由大到小排序
            .sorted { lhs, rhs ->
                if (rhs.speedKb < lhs.speedKb) {
                    -1
                } else if (rhs.speedKb == lhs.speedKb) {
                    // Equal speeds compare as 0, and overall the order is descending: speeds 300
                    // and 120 put 300 first, and a failed test stored as -1 sorts after every
                    // positive speed.
                    0
                } else {
                    1
                }
            }
            // 取出地址
            .map { it.address }
            // 组合到一块
            .toList()
            .blockingGet()
    }

    /**
     * 注册TestUrl
     */
    fun registerTestUrls(testResourceUrls: List<String>) {
        for (testResourceUrl in testResourceUrls) {
            val url = HttpUrl.parse(testResourceUrl)
            if (url != null) {
                hostCache.put(url.host(), url)
            }
        }
    }

    @MessageHandler
    fun onNetworkConnected(event: NetworkChangeReceiver.NetworkConnectedListener) {
        // Flags are set under the same monitor that findOrCreateEntry and saveCache use, and this
        // loads the file cache if it is not loaded yet. Retests only start on the next sortBySpeed
        // call.
        synchronized(this) {
            getCachedAddresses().forEach {
                it.needRefresh = true
            }
        }
        KLog.i(tag, "Network Changed, needrefresh = true")
    }


    private fun findOrCreateEntry(address: InetAddress): AddressDownloadSpeed {
        synchronized(this) {
            var entry = getCachedAddresses().firstOrNull { address == it.address }
            if (entry == null) {
                entry = AddressDownloadSpeed(address = address)
                getCachedAddresses().add(entry)
            }
            return entry!!
        }
    }

    /**
     * On the first call this reads the file and flags every loaded entry for refresh, so each
     * stored speed is measured again once in this run. The lock is re-entrant, because callers
     * already hold the same monitor.
     */
    private fun getCachedAddresses(): ArrayList<AddressDownloadSpeed> {
        synchronized(this) {
            if (cachedAddresses == null) {
                cachedAddresses = loadCache()
                KLog.d(tag, "Load Cached Data Success ${cachedAddresses!!.size}")
                cachedAddresses!!.forEach {
                    it.needRefresh = true
                }
            }
            return cachedAddresses!!
        }
    }

    /**
     * This runs on the worker thread after a test. By then findOrCreateEntry has loaded
     * cachedAddresses, and the non-null assertion depends on that.
     */
    private fun saveCache() {
        val expectSaveList = ArrayList<AddressDownloadSpeed>()
        synchronized(this) {
            cachedAddresses!!.forEach {
                // Entries not updated within the last 7 days are left out of the file, but they
                // stay in memory.
                if ((System.currentTimeMillis() - it.lastModifyTime) < TimeUnit.DAYS.toMillis(7)) {
                    expectSaveList.add(it)
                }
            }
        }
        val parcel = Parcel.obtain()
        parcel.writeList(expectSaveList)
        val data = parcel.marshall()
        parcel.recycle()

        val fileStreamPath =
            BasicConfig.getInstance().getApplication().getFileStreamPath("smart_download_speed.bat")
        var sink: BufferedSink? = null
        try {
            sink = Okio.buffer(Okio.sink(fileStreamPath))

            sink.write(data)
            sink.flush()
            KLog.d(tag, "Save Cached Data Success")
        } catch (t: Throwable) {
            KLog.d(tag, "Save Cached Data Failed " + t)
        } finally {
            FileUtil.closeSafely(sink, true)
        }
    }

    private fun loadCache(): ArrayList<AddressDownloadSpeed> {

        val fileStreamPath =
            BasicConfig.getInstance().getApplication().getFileStreamPath("smart_download_speed.bat")
        // A missing file, or any read or unmarshal error, yields an empty list, so a corrupt cache
        // only means that no stored speeds are available.
        if (!fileStreamPath.exists()) {
            return ArrayList<AddressDownloadSpeed>(0)
        }
        var source: BufferedSource? =  null
        return try {
            source = Okio.buffer(Okio.source(fileStreamPath))
            val bytes = source.readByteArray()
            val parcel = Parcel.obtain()
            try {
                parcel.unmarshall(bytes, 0, bytes.size)
                parcel.setDataPosition(0)
                parcel.readArrayList(AddressDownloadSpeed::class.java.classLoader) as ArrayList<AddressDownloadSpeed>
            } finally {
                parcel.recycle()
            }
        } catch (t: Throwable) {
            KLog.d(tag, "Load Cached Data Failed " + t)
            return ArrayList<AddressDownloadSpeed>(0)
        } finally {
            FileUtil.closeSafely(source, true)
        }
    }

    private fun scheduleSpeedTest(speed: AddressDownloadSpeed) {
        initCalcThread()

        calcHandler?.post {
            // The URL is looked up by InetAddress.hostName. If no URL is registered for that name,
            // the task does nothing and the entry stays flagged.
            val httpUrl = hostCache.get(speed.address.hostName)
            if (httpUrl != null) {
                // Several sortBySpeed calls can queue tasks for the same entry before the first
                // one runs, so the flag is checked again here and only the first task measures.
                if (!speed.needRefresh) {
                    return@post
                }
                speed.speedKb = measureSpeed(speed.address, httpUrl)
                speed.needRefresh = false
                speed.lastModifyTime = System.currentTimeMillis()
                // A failed test still stores -1, clears the flag and updates lastModifyTime, so
                // the address is not tried again until the next refresh trigger.
                saveCache()
            }
        }

    }

    // 初始化线程以及Handler
    @Synchronized
    private fun initCalcThread() {
        if (calcHandler == null) {
            calcThread = HandlerThread("CalcDownloadSpeed")
            calcThread!!.start()
            calcHandler = Handler(calcThread!!.looper)
        }
    }

    /**
     * 测量下载速度， 只下载一个block
     */
    private fun measureSpeed(inetAddr: InetAddress, url: HttpUrl): Long {
        KLog.i(tag, "Start Calc Address " + inetAddr.hostName + "(" + inetAddr.hostAddress + ") Speed")
        var responseBody: ResponseBody? = null

        return try {
            // The type 5 client is rebuilt with a DNS override that resolves any host to this one
            // address, so the request to the test URL's host connects to that specific IP.
            val newClient = HttpClientManager.getInstance().getClient(5).newBuilder()
                .dns { listOf(inetAddr) }
                .build()
            val newCall = newClient.newCall(Request.Builder().url(url).build())
            activeCall = newCall

            val response = newCall.execute()
            if (!response.isSuccessful) {
                KLog.i(tag, "Response Error! " + response.code())
                response.close()
                return -1
            }
            // Timing starts after the response headers arrive, so connection time and header time
            // are not counted in the speed.
            val readStart = System.currentTimeMillis()
            responseBody = response.body() ?: return -1
            val buffer = okio.Buffer()
            try {
                Okio.buffer(responseBody.source()).read(buffer, (1024 * 8).toLong())
            } catch (e: EOFException) {
                // 数据不足一个block时直接使用已读到的部分
            }
            val dataSize = buffer.size().toDouble() / 1024.0
            val readEnd = System.currentTimeMillis()
            buffer.clear()
            newCall.cancel()
            // Less than one millisecond elapsed would make dt zero and the speed infinite, so that
            // case is reported as a failure.
            if (readStart == readEnd) {
                return -1
            }

            val dt = (readEnd - readStart).toDouble() / 1000
            // The result is in KB per second. For example, 8 KB read in 40 ms gives 8.0 / 0.04 =
            // 200, which is returned truncated as 200.
            val v = (dataSize / dt)

            KLog.i(tag, "Address " + inetAddr.hostName + "(" + inetAddr.hostAddress + ") During:" + dt + " Speed: " + v)

            v.toLong()
        } catch (t: Throwable) {
            KLog.i(tag, "Response Error! " + t)
            -1
        } finally {
            activeCall = null
            FileUtil.closeSafely(responseBody, true)
        }
    }
}
