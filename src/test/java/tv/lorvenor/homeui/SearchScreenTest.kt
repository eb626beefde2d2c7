package tv.lorvenor.homeui

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.TextView
import com.google.android.flexbox.FlexboxLayout
import tv.lorvenor.AppSession.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import tv.athena.config.manager.AppConfig
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.homeui.api.IRouterService
import tv.lorvenor.homeui.feedback.ui.FeedbackSongActivity
import tv.lorvenor.homeui.search.SearchActivity
import tv.lorvenor.homeui.singer.SingerSongsActivity
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.standin.server.LorvenorServer
import tv.lorvenor.webview.WebViewActivity

@RunWith(RobolectricTestRunner::class)
class SearchScreenTest {

    @Before
    fun online() {
        // Gives the screen a server to reach and an active network that reports internet
        // capability.
        LorvenorServer.start()
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        val caps = ShadowNetworkCapabilities.newInstance()
        shadowOf(caps).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, caps)
    }

    /**
     * Collects the text of every TextView under v, depth first; views that are neither a TextView
     * nor a ViewGroup add nothing.
     */
    private fun texts(v: View): List<String> = when (v) {
        is TextView -> listOf(v.text.toString())
        is ViewGroup -> (0 until v.childCount).flatMap { texts(v.getChildAt(it)) }
        else -> emptyList()
    }

    /** Opened the way the program links to it: the router's search route. */
    private fun open(): SearchActivity {
        val app = RuntimeEnvironment.getApplication()
        ServiceLocator.getService(IRouterService::class.java)!!.handlerUri("singomobile://Search/SearchActivity", app)
        // The router is given the application, so the started intent is read from the
        // application's queue.
        var started: Intent? = null
        waitFor { shadowOf(app).nextStartedActivity?.also { started = it } != null }
        return Robolectric.buildActivity(SearchActivity::class.java, started).setup().get()
    }

    private fun submit(screen: SearchActivity, query: String): RecyclerView {
        val input = screen.findViewById<EditText>(R.id.searchInput)
        input.setText(query)
        // Simulates the keyboard's search key, which is what starts the query.
        input.onEditorAction(EditorInfo.IME_ACTION_SEARCH)
        val result = screen.findViewById<RecyclerView>(R.id.searchResult)
        // Item view types are layout ids here, so the wait ends once the first row is no longer
        // the loading row.
        waitFor { result.adapter!!.itemCount > 0 && result.adapter!!.getItemViewType(0) != R.layout.search_loading_item }
        return result
    }

    @Test
    fun popularWordFindsTheCatalogueSongAndIsKeptInHistory() {
        val screen = open()
        val tags = screen.findViewById<FlexboxLayout>(R.id.tagsContainer)
        waitFor { tags.childCount > 0 }
        assertEquals("Rindu", (tags.getChildAt(0) as TextView).text.toString())
        // Clicking a tag runs the search for it, and 1001 is the item id that the first result row
        // must carry.
        tags.getChildAt(0).performClick()
        val result = screen.findViewById<RecyclerView>(R.id.searchResult)
        waitFor { result.adapter!!.itemCount > 0 && result.adapter!!.getItemId(0) == 1001L }
        waitFor { texts(result).contains("Rindu Malam") }

        // The saved history is read on a worker thread and polled until the clicked word is among
        // the keywords.
        waitFor {
            var saved = emptyList<String>()
            Thread { saved = AppDatabaseBuilder.getInstance(screen).recordDao.query(20, 0).map { it.keyword } }.apply { start(); join() }
            saved.contains("Rindu")
        }
        // A second screen opened afterwards must list the word among its history words.
        val history = open().findViewById<RecyclerView>(R.id.historyWords)
        waitFor { texts(history).contains("Rindu") }
    }

    /** Popular words loaded once still show when the screen is opened again offline. */
    @Test
    fun popularWordsLoadedOnceShowOffline() {
        val tags = open().findViewById<FlexboxLayout>(R.id.tagsContainer)
        waitFor { tags.childCount > 0 }
        val cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)
        // Empty capabilities drop the internet capability, so the next open happens offline.
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, ShadowNetworkCapabilities.newInstance())

        val offline = open().findViewById<FlexboxLayout>(R.id.tagsContainer)
        waitFor { offline.childCount > 0 }
        assertEquals("Rindu", (offline.getChildAt(0) as TextView).text.toString())
    }

    @Test
    fun typingShowsSingerAndSongSuggestions() {
        val screen = open()
        // Only the text is set, with no submit, so the suggestion list must fill while typing;
        // more than one item is awaited.
        screen.findViewById<EditText>(R.id.searchInput).setText("Ayu")
        val list = screen.findViewById<RecyclerView>(R.id.lenovoList)
        waitFor { list.adapter!!.itemCount > 1 }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.lenovoListContainer).visibility)
        waitFor { texts(list).contains("Ayu Lestari") }
    }

    @Test
    fun queryWithoutMatchShowsTheEmptyRowThatOpensTheSongRequest() {
        val screen = open()
        val result = submit(screen, "zzqx")
        assertEquals(1, result.adapter!!.itemCount)
        assertEquals(R.layout.search_empty_item, result.adapter!!.getItemViewType(0))
        // With no match, the bottom feedback bar stays hidden and the single empty row is the way
        // into the request form.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.bottomFeedback).visibility)

        // Once the row is laid out, its first child carries the click that opens the form.
        waitFor { result.childCount == 1 }
        (result.getChildAt(0) as ViewGroup).getChildAt(0).performClick()
        var started: Intent? = null
        waitFor { shadowOf(screen).nextStartedActivity?.also { started = it } != null }
        assertEquals(FeedbackSongActivity::class.java.name, started!!.component!!.className)
        val form = Robolectric.buildActivity(FeedbackSongActivity::class.java, started).setup().get()
        // The form arrives with the query already in its song name field.
        assertEquals("zzqx", form.findViewById<EditText>(R.id.songName).text.toString())
    }

    @Test
    fun singerFoundBySearchOpensTheSingersSongs() {
        val screen = open()
        val result = submit(screen, "Ayu")
        waitFor { (0 until result.childCount).any { texts(result.getChildAt(it)).contains("Ayu Lestari") } }
        // Finds the first view with a click listener, depth first, inside the row that shows the
        // singer.
        fun clickable(v: View): View? = if (v.hasOnClickListeners()) v else
            (v as? ViewGroup)?.let { g -> (0 until g.childCount).firstNotNullOfOrNull { clickable(g.getChildAt(it)) } }
        clickable((0 until result.childCount).map { result.getChildAt(it) }.first { texts(it).contains("Ayu Lestari") })!!.performClick()
        var started: Intent? = null
        // The singer screen may be started from the activity or from the application, so both
        // queues are checked.
        waitFor { (shadowOf(screen).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)?.also { started = it } != null }

        val songs = Robolectric.buildActivity(SingerSongsActivity::class.java, started).setup().get()
        assertEquals("Ayu Lestari", songs.findViewById<TextView>(R.id.navTitle).text.toString())
        val list = songs.findViewById<RecyclerView>(R.id.resultList)
        waitFor { texts(list).contains("Rindu Malam") }
    }

    @Test
    fun tappingTheSearchAdOpensItsPage() {
        val ads = ServiceLocator.getService(com.tv.lorvenor.hago.api.IHagoAdService::class.java)!!
        // The server's config with a search ad slot; applied again if the app's own config fetch lands later and replaces it.
        val config = """{"enable_home_singer_tab":"1","enable_playback":"1","lorvenor_android_hago_ad":{"ad":[""" +
                """{"location":2,"show":true,"showLimit":5,"imageUrl":"","jumpUri":"http://page.example/ad","jumpUriType":1}]}}"""
        // Waits until the ad service returns info for location 2, the slot that the config above
        // defines.
        waitFor(tick = {
            if (AppConfig.getString("lorvenor_android_hago_ad", "").isEmpty()) AppConfig.applyJson(config)
        }) { ads.getShowHagoAdInfo(2) != null }
        val screen = open()
        val ad = screen.findViewById<View>(R.id.searchHagoAd)
        waitFor { ad.isShown }
        ad.performClick()
        var started: Intent? = null
        waitFor { (shadowOf(screen).nextStartedActivity ?: shadowOf(RuntimeEnvironment.getApplication()).nextStartedActivity)?.also { started = it } != null }
        assertEquals(WebViewActivity::class.java.name, started!!.component!!.className)
        // Only the prefix is checked, so anything the screen adds after the jump URI still passes.
        assertTrue(started!!.getStringExtra("weburl")!!.startsWith("http://page.example/ad"))
    }
}
