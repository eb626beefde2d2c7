/*
 * Runs the http service against an in-process HttpServer on a free port. Each request is recorded
 * as method, URI and body, and the reply's name echoes the query string, or the body when there is
 * none. service() maps the songs.host key used in SongApi's annotations to that server and adds
 * the Rx response adapter, so the interface's methods can return IRequest, Observable or Single.
 */
package tv.athena.http

import com.sun.net.httpserver.HttpServer
import io.reactivex.Observable
import io.reactivex.Single
import java.net.InetSocketAddress
import java.util.concurrent.TimeUnit
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.http.api.IHttpService
import tv.athena.http.api.IRequest
import tv.athena.http.api.annotations.Body
import tv.athena.http.api.annotations.Get
import tv.athena.http.api.annotations.Post
import tv.athena.http.api.annotations.Query
import tv.athena.httpadapter.ResponseAdapterFactory
import tv.athena.util.AppContext

@RunWith(RobolectricTestRunner::class)
class HttpServiceTest {
    class Song {
        var name: String? = null
    }

    /**
     * In each annotation, value names the base-url key and name gives the path. Query parameters
     * join the query string, and Body becomes the request body.
     */
    interface SongApi {
        @Get(value = "songs.host", name = "/songs")
        fun song(@Query(name = "id") id: Int): IRequest<Song>

        @Get(value = "songs.host", name = "/songs?kind=pop")
        fun popSong(@Query(name = "id") id: Int): IRequest<Song>

        @Post(value = "songs.host", name = "/songs")
        fun add(@Body body: String): Observable<Song>

        @Post(value = "songs.host", name = "/songs")
        fun addOne(@Body body: String): Single<Song>
    }

    private lateinit var server: HttpServer
    /**
     * The server's handler threads write to this list, so it is only changed under its own lock.
     */
    private val seen = mutableListOf<String>()

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back through server.address.port.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
            // trim drops the trailing space when the body is empty, as for a GET.
            synchronized(seen) { seen.add("${exchange.requestMethod} ${exchange.requestURI} $body".trim()) }
            // For GET /songs?id=7 the reply's name is song id=7; for a POST with body abc it is
            // song abc.
            val reply = """{"name":"song ${exchange.requestURI.query ?: body}"}""".toByteArray()
            exchange.sendResponseHeaders(200, reply.size.toLong())
            exchange.responseBody.use { it.write(reply) }
        }
        server.start()
        AppContext.init(RuntimeEnvironment.getApplication())
    }

    @After
    fun stopServer() {
        // Stops at once, so the next test binds a fresh server.
        server.stop(0)
    }

    /** The http service pointed at the local server, with the Rx adapters. */
    private fun service(): IHttpService {
        val service = ServiceLocator.getService(IHttpService::class.java)!!
        // Called in each test with the current server's port, since every test starts a new
        // server.
        service.getConfig()
            .putBaseUrl("songs.host", "http://127.0.0.1:${server.address.port}")
            .addRequestAdapterFactory(ResponseAdapterFactory.create())
            .build()
        return service
    }

    @Test
    fun buildsRequestsFromTheAnnotationsAndDeliversRxResults() {
        val service = service()
        // The connect timeout is kept in ms and handed on in ms.
        assertEquals(10000, HttpManager.mOkHttpClient.connectTimeoutMillis())

        val api = service.create(SongApi::class.java)
        assertEquals("song id=7", api.song(7).execute()!!.parseBody()!!.name)
        // The async Rx call delivers its result (it is not taken as cancelled once it has run).
        val added = api.add("abc").timeout(20, TimeUnit.SECONDS).blockingFirst()
        assertEquals("song abc", added.name)
        // The GET sent its query and the POST its body, in call order.
        assertEquals(listOf("GET /songs?id=7", "POST /songs abc"), seen)
    }

    @Test
    fun aQueryParamJoinsTheQueryOfItsPath() {
        // The path's own kind=pop comes first, and id=7 is appended after an ampersand.
        assertEquals("song kind=pop&id=7", service().create(SongApi::class.java).popSong(7).execute()!!.parseBody()!!.name)
    }

    @Test
    fun anAsyncSingleDeliversItsResult() {
        val service = service()
        val added = service.create(SongApi::class.java).addOne("one").timeout(20, TimeUnit.SECONDS).blockingGet()
        assertEquals("song one", added.name)
    }
}
