/*
 * Exercises the IDownloadService from ServiceLocator against an HttpServer on the loopback
 * address. Every request to the /song.zip handler records its Range header in ranges, so a test
 * can tell whether a request reached the host and from which offset. The cases cover a full
 * download with progress, skipping a file whose md5 already matches, resuming from a "_tmp"
 * partial file, cleanup after a failed group, refusing a group whose item url is already
 * downloading, and an unknown host. Downloads are consumed blocking, so events are checked after
 * they complete.
 */
package tv.lorvenor.basesdk.serviceimpl

import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.security.MessageDigest
import java.util.Base64
import java.util.Collections
import java.util.concurrent.CountDownLatch
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.AppSession
import tv.lorvenor.AppSession.waitFor
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.download.DownloadException
import tv.lorvenor.basesdk.kpi.download.DownloadInfo
import tv.lorvenor.basesdk.kpi.download.IDownloadService

@RunWith(RobolectricTestRunner::class)
class DownloadServiceTest {
    @get:Rule
    val tmp = TemporaryFolder()

    /**
     * The 64 KiB body repeats the bytes 0 to 250, so a truncated or shifted copy differs from it.
     */
    private val body = ByteArray(64 * 1024) { (it % 251).toByte() }
    /**
     * The list is synchronized because handlers run on server threads while the test thread reads
     * it.
     */
    private val ranges = Collections.synchronizedList(mutableListOf<String?>())
    private lateinit var server: HttpServer
    private lateinit var url: String

    /** A file host on this machine: serves [body] with its content-md5 and honours "Range: bytes=N-". */
    @Before
    fun setUp() {
        val app = RuntimeEnvironment.getApplication()
        AppContext.init(app)
        BasicConfig.getInstance().init(app)
        // Port 0 lets the system choose a free port, which is read back into url.
        server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0)
        server.createContext("/song.zip") { exchange ->
            val range = exchange.requestHeaders.getFirst("Range")
            ranges.add(range)
            // For example, "bytes=40000-" parses to 40000. With no header the offset is 0 and the
            // full file is answered with 200; only the open-ended "bytes=N-" form parses.
            val from = range?.removePrefix("bytes=")?.removeSuffix("-")?.toInt() ?: 0
            // The MD5 is taken over the whole body and Base64-encoded. It is sent with partial
            // responses too, so the client can check the assembled file.
            val md5 = Base64.getEncoder().encodeToString(MessageDigest.getInstance("MD5").digest(body))
            exchange.responseHeaders.add("content-md5", md5)
            if (from > 0) exchange.responseHeaders.add("Content-Range", "bytes $from-${body.size - 1}/${body.size}")
            // The length is what remains after the offset: for example, 65536 - 40000 = 25536
            // bytes with status 206.
            exchange.sendResponseHeaders(if (from > 0) 206 else 200, (body.size - from).toLong())
            exchange.responseBody.use { it.write(body, from, body.size - from) }
        }
        server.start()
        url = "http://${server.address.address.hostAddress}:${server.address.port}/song.zip"
    }

    @After
    fun tearDown() = server.stop(0)

    /**
     * blockingIterable waits for completion and returns every event. An error is rethrown instead,
     * which the failure tests catch with runCatching.
     */
    private fun download(file: File, from: String = url) = ServiceLocator.getService(IDownloadService::class.java)!!
            .download(DownloadInfo(from, file.path))!!.blockingIterable().toList()

    @Test
    fun fileIsDownloadedWithProgressThenSkippedWhenItsMd5Matches() {
        val file = File(tmp.root, "Download/song.zip")

        val events = download(file)

        assertEquals(0, events.first().progress)
        assertTrue(events.last().done)
        assertEquals(100, events.last().progress)
        assertArrayEquals(body, file.readBytes())

        // A copy under another url and path: the first task may not have left the dispatcher yet, and
        // a request for its url or its file while it runs is refused.
        val copy = file.copyTo(File(tmp.root, "Download/copy.zip"))
        // An old timestamp is set so that an unchanged value afterwards shows the service left the
        // copy untouched, and only the 0 and 100 events are emitted.
        copy.setLastModified(1_000_000L)
        val again = download(copy, "$url?again")
        assertEquals(listOf(0, 100), again.map { it.progress })
        assertEquals(1_000_000L, copy.lastModified())
    }

    @Test
    fun partialTempFileIsResumedWithRange() {
        val file = File(tmp.root, "Download/song.zip")
        file.parentFile.mkdirs()
        // The first 40,000 bytes are placed at path + "_tmp", so the service should ask for
        // "bytes=40000-" and fetch the remaining 25,536.
        File(file.path + "_tmp").writeBytes(body.copyOf(40_000))

        val events = download(file)

        // Exactly one request reached the host, and it asked from the partial file's length.
        assertEquals(listOf<String?>("bytes=40000-"), ranges)
        assertTrue(events.last().done)
        assertArrayEquals(body, file.readBytes())
    }

    @Test
    fun failedGroupDropsItsExtraFileAndCanBeAskedAgain() {
        val service = ServiceLocator.getService(IDownloadService::class.java)!!
        // No context serves /missing.zip, so HttpServer answers 404 and nothing is recorded in
        // ranges.
        val missing = DownloadInfo(url.replace("/song.zip", "/missing.zip"), File(tmp.root, "Download/missing.zip").path)
        val extra = DownloadInfo(url, File(tmp.root, "Download/extra.zip").path)

        assertTrue(runCatching { service.download("group", listOf(missing), extra)!!.blockingIterable().toList() }.isFailure)

        waitFor("the failed group to leave the running tasks", 10) { !service.isDownloading("group") }
        // An empty ranges list shows that the extra file was never fetched after the group failed.
        assertEquals(emptyList<String?>(), ranges)
    }

    @Test
    fun aGroupAskingForAnItemUrlThatIsDownloadingEnds() {
        val gate = CountDownLatch(1)
        server.createContext("/held.zip") { exchange ->
            ranges.add(exchange.requestHeaders.getFirst("Range"))
            // The handler blocks on the gate, holding the first download in flight until the test
            // releases it.
            gate.await()
            exchange.sendResponseHeaders(404, -1)
            exchange.close()
        }
        val service = ServiceLocator.getService(IDownloadService::class.java)!!
        val held = url.replace("/song.zip", "/held.zip")
        service.download(DownloadInfo(held, File(tmp.root, "Download/held.zip").path))!!.test()
        waitFor("the first request to reach the host", 10) { ranges.isNotEmpty() }

        val group = service.download("twice", listOf(DownloadInfo(held, File(tmp.root, "Download/twice.zip").path)), null)!!.test()
        // The wait comes before the gate opens, so the group has to end while the first download
        // is still held; false means the 10-second timeout passed.
        val ended = group.awaitTerminalEvent(10, TimeUnit.SECONDS)
        // Opening the gate lets the held handler answer 404 and finish.
        gate.countDown()
        assertTrue(ended)
        group.assertError(IllegalStateException::class.java)
    }

    @Test
    fun unknownHostFailsWithARetriedCodeThatIsNotSuccess() {
        AppSession.online()
        // The .invalid top-level domain is reserved and never resolves, so the failure comes from
        // the host lookup.
        val failure = runCatching { download(File(tmp.root, "Download/nohost.zip"), "http://nohost.invalid/song.zip") }
        // The cause chain is walked to its first DownloadException, whatever wrappers the blocking
        // call adds around it.
        val e = generateSequence(failure.exceptionOrNull()) { it.cause }.filterIsInstance<DownloadException>().first()

        assertNotEquals(DownloadException.DOWNLOAD_CODE_SUCCESS, e.code)
        assertTrue(e.needRetry())
    }
}
