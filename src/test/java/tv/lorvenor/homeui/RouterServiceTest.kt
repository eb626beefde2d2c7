/*
 * Checks that the router passes a link to the executor registered for its route, using Recorder
 * executors that keep the last Uri they receive.
 */
package tv.lorvenor.homeui

import android.content.Context
import android.net.Uri
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.homeui.api.BaseUriExecutor
import tv.lorvenor.homeui.api.IRouterService

@RunWith(RobolectricTestRunner::class)
class RouterServiceTest {

    class Recorder(uri: String) : BaseUriExecutor(uri) {
        var got: Uri? = null
        /**
         * The context is ignored, which lets the tests pass null to handlerUri.
         */
        override fun execute(context: Context?, uri: Uri) {
            got = uri
        }
    }

    @Test
    fun registeredRouteReceivesItsLinksWithAndWithoutScheme() {
        val router = ServiceLocator.getService(IRouterService::class.java)!!
        val search = Recorder("singomobile://TestSearch/SearchActivity")
        val other = Recorder("singomobile://TestSinger/SingerListActivity")
        router.register(search)
        router.register(other)

        router.handlerUri("singomobile://TestSearch/SearchActivity?key=abc", null)
        assertEquals("abc", search.got!!.getQueryParameter("key"))
        // The second route must stay untouched, so matching goes by authority and path, not by
        // scheme alone.
        assertNull(other.got)

        // With no scheme, the link still reaches the route whose authority and path it shares.
        router.handlerUri("//TestSinger/SingerListActivity", null)
        assertEquals("TestSinger", other.got!!.authority)
    }

    /** A link without a scheme keeps its query, so the screen still gets its parameters. */
    @Test
    fun linkWithoutSchemeKeepsItsQuery() {
        val router = ServiceLocator.getService(IRouterService::class.java)!!
        val singer = Recorder("singomobile://TestQuery/SingerListActivity")
        router.register(singer)

        // Same shape as the link above, now with a query that must survive.
        router.handlerUri("//TestQuery/SingerListActivity?key=abc", null)
        assertEquals("abc", singer.got!!.getQueryParameter("key"))
    }
}
