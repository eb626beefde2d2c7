/*
 * Shows a list of songs for the id passed in the launch intent, with a loading row until data
 * arrives. `SongsViewModel` publishes either a song list or a failure, and the observers swap the
 * adapter contents to song rows, an empty row or a network-error row. When scrolling stops, and
 * after each list update, `reportShowResult` reports the rows that have just become visible. The
 * observers are registered in `initViewModel` before `loadSongs` asks for data. A new intent
 * delivered to a running instance rebinds the title and reloads the list.
 */
package tv.lorvenor.homeui.singer

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_singer_songs.*
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.search.ui.items.EmptyItem
import tv.lorvenor.homeui.search.ui.items.LoadingItem
import tv.lorvenor.homeui.search.ui.items.NetworkErrorItem
import tv.lorvenor.homeui.search.ui.items.SearchItemAdapter.AdapterItem
import tv.lorvenor.homeui.singer.viewmodel.SongsViewModel
import tv.lorvenor.homeui.song.item.SongAdapter
import tv.lorvenor.homeui.song.item.SongItem
import tv.lorvenor.homeui.song.viewmodel.Song

@Route(path = "/Singer/SingerSongsActivity")
class SingerSongsActivity : LorvenorBaseActivity() {
    private lateinit var mViewModel: SongsViewModel

    private var slideInAnimation: TranslateAnimation? = null
    private var slideOutAnimation: TranslateAnimation? = null

    private var isForeground = false

    private val songAdapter = SongAdapter()

    /**
     * The order matters: the content view must be set before `navBack` and `resultList` are
     * touched, and `initViewModel` must run before `loadSongs`, because `loadSongs` uses
     * `mViewModel`.
     */
    override fun onCreate(icicle: Bundle?) {
        super.onCreate(icicle)

        setContentView(R.layout.activity_singer_songs)

        navBack.setOnClickListener {
            finish()
        }

        initViewModel()
        bindTitle(intent)
        loadSongs(intent)

        resultList.apply {
            layoutManager = LinearLayoutManager(this@SingerSongsActivity)
            adapter = songAdapter
        }
        resultList.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    reportShowResult()
                }
            }
        })

        // Missing extras fall back to 0 for `id` and `from`, and those defaults are sent as the
        // strings "0".
        HiidoReporter.reportEvent(
            "7005",
            "0021",
            mapOf(
                Pair("key1", intent.getStringExtra("search")),
                Pair("key2", intent.getLongExtra("id", 0L).toString()),
                Pair("key3", intent.getIntExtra("from", 0).toString())
            )
        )

        loadAnimations()
    }

    /**
     * These hold the last reported window of visible positions; -1 means no window has been
     * recorded yet, so the first call reports every visible row.
     */
    private var lastFirstVisible = -1
    private var lastLastVisible = -1

    private fun reportShowResult() {
        if (resultList == null) return

        // Stops when the adapter has no rows or when the item id at position 0 is not positive.
        if (songAdapter.itemCount == 0 || songAdapter.getItemId(0) <= 0) {
            return
        }
        val layoutManager = resultList.layoutManager as LinearLayoutManager
        var firstVisibleItem = layoutManager.findFirstVisibleItemPosition()
        var lastVisibleItem = layoutManager.findLastVisibleItemPosition()
        if (lastVisibleItem < firstVisibleItem
            || firstVisibleItem < 0
        ) {
            return
        }
        var startIndex = firstVisibleItem
        var endIndex = lastVisibleItem
        // Only the rows not in the previous window are reported. Scrolling down from 0..5 to 3..8
        // gives startIndex 6, so rows 6..8 are reported. Scrolling up from 3..8 to 0..5 gives
        // endIndex 2, so rows 0..2 are reported. A window that does not overlap the previous one
        // is reported in full.
        if (lastLastVisible >= lastFirstVisible && lastFirstVisible >= 0) {
            if (lastVisibleItem >= lastLastVisible && firstVisibleItem >= lastFirstVisible && lastLastVisible >= firstVisibleItem && lastLastVisible <= lastVisibleItem) {
                startIndex = lastLastVisible + 1
            } else if (lastVisibleItem <= lastLastVisible && firstVisibleItem <= lastFirstVisible && lastVisibleItem >= lastFirstVisible && lastVisibleItem <= lastLastVisible) {
                endIndex = lastFirstVisible - 1
            }
        }
        // The window is saved before the empty check, so a repeat of the same window, such as 0..5
        // twice, yields start 6 and end 5 and sends nothing.
        lastLastVisible = lastVisibleItem
        lastFirstVisible = firstVisibleItem
        if (endIndex < startIndex) return

        firstVisibleItem = startIndex
        lastVisibleItem = endIndex
        val visibleRange = (firstVisibleItem..lastVisibleItem)
        if (visibleRange.isEmpty()) return

        // Sends the item ids and 1-based positions, so positions 0..2 go out as "1,2,3".
        HiidoReporter.reportEvent(
            "7003",
            "0005",
            mapOf(
                Pair("key1", "4"),
                Pair("key2", songAdapter.getItemIds(visibleRange.toList()).joinToString(",")),
                Pair("key3", visibleRange.joinToString(",") {"${it + 1}"})
            )
        )
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent);
        if (intent != null) {
            bindTitle(intent)
            loadSongs(intent)
        }
    }

    private fun initViewModel() {
        mViewModel = ViewModelProviders.of(this).get(SongsViewModel::class.java)

        // The list shows a single loading row until the first song list or failure arrives.
        songAdapter.setItems(mutableListOf<AdapterItem>(LoadingItem()))
        songAdapter.notifyDataSetChanged()

        mViewModel.songs.observe(this, Observer { songs ->
            if (songs == null) return@Observer

            // 更新下播放状态
            for ((index, song) in songs.withIndex()) {
                // The `!!` throws if no `IMusicPlayerService` is registered, and the lookup is
                // repeated for every song.
                var service = tv.athena.core.service.locator.ServiceLocator.getService(IMusicPlayerService::class.java)!!
                // A song whose `acpId`, as a string, equals the player's current unique id takes
                // on the player's state.
                if (service.dataSource.getUniqueId() == song.acpId.toString()) {
                    songs[index].setPlayStatus(song.acpId, service.playState)
                }
            }

            val models = mutableListOf<AdapterItem>()
            for (song in songs) {
                models.add(SongItem(song, Song.songClick))
            }

            // 没有更多了
            if (models.isEmpty()) models.add(EmptyItem(mEmptyClick))

            songAdapter.setItems(models)
            songAdapter.notifyDataSetChanged()

            // 防止onScrollStateChanged方法未回调，添加个延时方法
            resultList.post {
                reportShowResult()
            }
        })

        mViewModel.failure.observe(this, Observer { failureException ->
            if (failureException == null) return@Observer

            // 网络异常
            songAdapter.setItems(mutableListOf<AdapterItem>(NetworkErrorItem(mNetworkClick)))
            songAdapter.notifyDataSetChanged()
        })
    }

    private fun bindTitle(intent: Intent) {
        navTitle.text = intent.getStringExtra("name")
    }

    private fun loadSongs(intent: Intent) {
        // When the intent has no `id` extra, 0 is requested.
        mViewModel.getSongList(intent.getLongExtra("id", 0))
    }

    override fun onStart() {
        super.onStart()
        isForeground = true
    }

    override fun onPause() {
        super.onPause()
        isForeground = false
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
        songAdapter.invalidateHomeModels()
    }

    /**
     * Builds the listener on first use and reuses it for every empty row, opening feedback with
     * the singer name taken from the title view.
     */
    private val mEmptyClick: View.OnClickListener by lazy {
        View.OnClickListener { view: View ->
            ARouter.getInstance().build("/Feedback/FeedbackSongActivity")
                .withString("singerName", navTitle.text.toString())
                .navigation(view.context)
        }
    }

    private val mNetworkClick: View.OnClickListener by lazy {
        // This listener closes this screen first, then opens the home route with a fixed
        // `TAB_ID_TARGET` extra.
        View.OnClickListener { view: View ->
            finish()
            ARouter.getInstance().build("/home/HomeActivity").withInt("TAB_ID_TARGET", 72).navigation()
        }
    }

    private fun loadAnimations() {
        // Each cast throws ClassCastException if the loaded resource is not a translate animation.
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom) as TranslateAnimation
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom) as TranslateAnimation
    }
}
