/*
 * Backs the home "hot" list: a vertical RecyclerView built from HotTabSiteInfo entries, where type
 * 1 is a song row, type 2 a nested horizontal karaoke room list and type 3 a nested horizontal
 * melody list. The entries sit in hotTabSites behind a ReentrantReadWriteLock; callers reset and
 * append entries and look up accompaniments, while getItemViewType records where the karaoke and
 * melody entries sit so the update methods can find them. Attaching the karaoke or melody holder
 * starts main-thread Handler polling: rooms every 15 s, melody types every 60 s and local
 * player-count bumps every 5 s, and detaching stops it. Bound nested lists get a CenterSnapHelper,
 * the shared SlopTouchListener and a scroll listener that saves the first visible child so a
 * rebind restores it; the melody list also reports exposure of newly visible children.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import android.view.ViewGroup
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.binding2.KaraokeListHomeHotBinding
import tv.lorvenor.homeui.binding2.MelodyRaceHomeHotBinding
import tv.lorvenor.homeui.binding2.SongItemHomeHotBinding
import tv.lorvenor.homeui.home.apidata.HomeHotSongListV2
import tv.lorvenor.homeui.home.recyclerviewadapter.snap.CenterSnapHelper
import tv.lorvenor.homeui.home.viewmodel.LorvenorHomeViewModel
import tv.lorvenor.homeui.home.viewmodel.SongItemModel
import tv.lorvenor.homeui.ktvlist.data.BaseRoomInfo
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.homeui.melody.bean.MelodyListResult
import tv.lorvenor.homeui.melody.repository.MelodyListRepository
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import java.util.Random
import java.util.concurrent.locks.ReentrantReadWriteLock
import kotlin.math.abs

class HomeHotRecyclerViewAdapter(val viewModel: LorvenorHomeViewModel) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Inner adapter of the karaoke row bound most recently; updateKaraokeEntryData pushes fresh
     * room lists into it, and it is set to null on detach so later updates only change the data.
     */
    private var karaokeAdapter: HomeHotKaraokeAdapter? = null
    /**
     * Created on the first karaoke attach and reposted every 15 s by its own callbacks; it is
     * removed and set to null on detach, so the next attach builds a new one.
     */
    private var ktvRefreshRunnable: Runnable? = null
    /**
     * The room request in flight, kept so that a new poll, a detach or onDetachedFromRecyclerView
     * can cancel it before its callback runs.
     */
    private var ktvDisposable: Disposable? = null
    /**
     * Main-looper Handler created lazily on the first karaoke or melody attach and shared by all
     * three polling runnables.
     */
    private var handler: Handler? = null

    private var melodyAdapter: HomeHotMelodyRecyclerViewAdapter? = null
    /**
     * Remote melody poll (a MelodyRefreshTask), reposted every 60 s; localMelodyRefreshRunnable
     * below is the separate 5 s loop that bumps player counts without a request.
     */
    private var melodyRefreshRunnable: Runnable? = null
    private var localMelodyRefreshRunnable: Runnable? = null
    private var melodyRepository: MelodyListRepository? = null

    /**
     * Each scroll listener is added at most once; a null value means none is registered, and
     * onViewDetachedFromWindow uses that as the signal to tear the row down.
     */
    private var karaokeScrollListener: RecyclerView.OnScrollListener? = null
    private var melodyScrollListener: RecyclerView.OnScrollListener? = null
    /**
     * A single instance shared by both nested lists; bind removes it before adding it, so it is
     * never registered twice on the same RecyclerView.
     */
    private val touchListener = SlopTouchListener()

    /**
     * Window of melody children covered by the last exposure report; NO_POSITION in both means
     * nothing has been reported yet, and detach resets them to that.
     */
    private var lastMelodyFirstVisible = RecyclerView.NO_POSITION
    private var lastMelodyLastVisible = RecyclerView.NO_POSITION

    fun isEmpty(): Boolean {
        return runWithReadLock {
            hotTabSites.isEmpty()
        }
    }

    /**
     * Flags the current accompaniments as invalid before clearing, so any reference still held to
     * them carries isValid = false. The positions go back to NO_POSITION, so the update methods do
     * nothing until getItemViewType finds the rows again. invalidateAccompaniments has to run
     * outside the write block, as it does here: the read-then-write order would deadlock if
     * nested, because a ReentrantReadWriteLock cannot upgrade a read lock.
     */
    fun resetHotTabSites() {
        invalidateAccompaniments()
        runWithWriteLock {
            hotTabSites.clear()
            karaokeItemPosition = RecyclerView.NO_POSITION
            melodyItemPosition = RecyclerView.NO_POSITION
        }
    }

    /**
     * Only appends under the write lock and does not notify; the caller has to notify the
     * RecyclerView afterwards.
     */
    fun addHotTabSites(list: List<HomeHotSongListV2.HotTabSiteInfo>) {
        runWithWriteLock {
            hotTabSites.addAll(list)
        }
    }

    /**
     * Linear scan over song entries only (type 1); it returns the first accompaniment whose acpId
     * matches, or null. The labelled return leaves the inline block, and the lock is still
     * released by runWithReadLock's finally.
     */
    fun findAccompanimentById(acpId: Long): HomeAccompanimentInfo? {
        return runWithReadLock {
            hotTabSites.forEach { info ->
                if (info.type == 1) {
                    info.accompaniment?.let {
                        if (it.acpId == acpId) {
                            return@runWithReadLock info.accompaniment
                        }
                    }
                }
            }
            null
        }
    }

    /**
     * Joins the acpIds of song entries in a visible range with commas. Example: positions 3..6
     * typed [1,2,1,1] with ids 10, –, 11, 12 give lastAcpIndex 6 and the result "10,11,12". A
     * range that is out of bounds or reversed, or one with no songs, gives "".
     */
    fun buildAcpIdsForRange(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int): String {
        val acpIDString = StringBuilder("")
        return runWithReadLock {
            // Both indices must lie in 0..itemCount-1 and be ordered. itemCount takes the read
            // lock again, which works because the read lock is reentrant.
            if (lastVisibleItemIndex >= firstVisibleItemIndex && firstVisibleItemIndex >= 0 &&
                    (itemCount - 1) >= firstVisibleItemIndex && lastVisibleItemIndex >= 0 && (itemCount - 1) >= lastVisibleItemIndex) {

                // Knowing the last song index lets the loop put a comma after every id but the
                // last, so the string never ends in a comma.
                val lastAcpIndex = getLastVisibleAcpIndex(firstVisibleItemIndex, lastVisibleItemIndex)

                for (index in firstVisibleItemIndex..lastVisibleItemIndex) {
                    val info = hotTabSites[index]
                    if (info.type == 1 && info.accompaniment != null) {
                        info.accompaniment?.let {
                            acpIDString.append(it.acpId)
                        }

                        if (index != lastAcpIndex) {
                            acpIDString.append(",")
                        } else {
                            break
                        }
                    }
                }
                return@runWithReadLock acpIDString.toString()
            }
            ""
        }
    }

    /**
     * Scans backwards for the last song entry that has an accompaniment. If there is none it
     * returns lastVisibleItemIndex, a position that appends nothing in the caller's loop. The
     * caller already holds the read lock.
     */
    private fun getLastVisibleAcpIndex(firstVisibleItemIndex: Int, lastVisibleItemIndex: Int): Int {
        for (index in lastVisibleItemIndex downTo firstVisibleItemIndex) {
            val info = hotTabSites[index]
            if (info.type == 1 && info.accompaniment != null) {
                return index
            }
        }
        return lastVisibleItemIndex
    }

    /**
     * Each deleted item is matched by acpId against this adapter's own objects, and ids that are
     * not found are skipped. Status code 81 and progress 0 are written to both the plain fields
     * and their observables, so bound views refresh as well. The writes happen after
     * findAccompanimentById has released its lock.
     */
    fun markDownloadDeleted(acpDownloadDeleteList: List<HomeAccompanimentInfo>) {
        acpDownloadDeleteList.forEach {
            val info = findAccompanimentById(it.acpId)
            if (info != null) {
                info.downloadStatus = 81
                info.downloadStatusObservable.set(81)
                info.downloadProgress = 0
                info.downloadProgressObservable.set(0)
            }
        }
    }

    /**
     * Only flags on the accompaniment objects change; the list itself is left as it is.
     */
    fun invalidateAccompaniments() {
        runWithReadLock {
            hotTabSites.forEach { info ->
                if (info.type == 1 && info.accompaniment != null) {
                    info.accompaniment?.isValid = false
                }
            }
        }
    }

    /**
     * Replaces the melody types only when melodyItemPosition points at a type-3 entry that already
     * has types and the response has some, so an empty response never blanks the row. The new list
     * and the server playerCount then go to the current melodyAdapter, and any exception from
     * setList or notify is logged instead of thrown.
     */
    fun updateMelodyEntryData(result: MelodyListResult) {
        KLog.info(logTag, "updateMelodyEntryData")
        runWithWriteLock {
            if (melodyItemPosition >= 0 && melodyItemPosition < hotTabSites.size &&
                    result.data.mrSongTypes.isNotEmpty() &&
                    hotTabSites[melodyItemPosition].type == 3 &&
                    hotTabSites[melodyItemPosition].mrSongTypes?.isNotEmpty() == true) {
                KLog.info(logTag, "updateMelodyEntryData, result=${result.data}")

                // clear plus addAll keeps the same list object inside hotTabSites instead of
                // swapping in the response's list.
                hotTabSites[melodyItemPosition].mrSongTypes?.clear()
                hotTabSites[melodyItemPosition].mrSongTypes?.addAll(result.data.mrSongTypes)

                try {
                    melodyAdapter?.setList(hotTabSites[melodyItemPosition].mrSongTypes ?: mutableListOf(), result.data.playerCount)
                    melodyAdapter?.notifyDataSetChanged()
                } catch (t: Throwable) {
                    KLog.error(logTag, " melodyRecyclerViewAdapterCopyForRefresh?.notifyDataSetChanged() error, cause = ${t.cause}, message = ${t.message}")
                }
            }
        }
    }

    /**
     * Simulates activity between remote polls. When the melody entry has types and a positive
     * playerCount, each type's playerCount grows by a random 1..10, and the sum of the type counts
     * is passed to the adapter. Example: counts 100 and 50 with draws 3 and 7 become 103 and 57,
     * and 160 is passed. The entry's own playerCount field is left unchanged.
     */
    fun updateLocalMelodyEntryData() {
        KLog.info(logTag, "updateLocalMelodyEntryData")
        runWithWriteLock {
            if (melodyItemPosition >= 0 && melodyItemPosition < hotTabSites.size &&
                    hotTabSites[melodyItemPosition].type == 3 &&
                    hotTabSites[melodyItemPosition].mrSongTypes?.isNotEmpty() == true &&
                    hotTabSites[melodyItemPosition].playerCount > 0) {
                KLog.info(logTag, "updateLocalMelodyEntryData local")

                val random = Random()
                var totalPlayerCount = 0
                hotTabSites[melodyItemPosition].mrSongTypes?.forEach {
                    // nextInt(10) yields 0..9, so the +1 makes every step between 1 and 10.
                    it.playerCount += random.nextInt(10) + 1
                    totalPlayerCount += it.playerCount
                }
                try {
                    melodyAdapter?.setList(hotTabSites[melodyItemPosition].mrSongTypes ?: mutableListOf(), totalPlayerCount)
                    melodyAdapter?.notifyDataSetChanged()
                } catch (t: Throwable) {
                    KLog.error(logTag, " melodyRecyclerViewAdapterCopyForRefresh?.notifyDataSetChanged() error, cause = ${t.cause}, message = ${t.message}")
                }
            }
        }
    }

    /**
     * Same guarded in-place replacement as updateMelodyEntryData, for the type-2 entry and its krs
     * rooms; an empty list or a missing karaoke row leaves everything unchanged.
     */
    fun updateKaraokeEntryData(list: List<BaseRoomInfo>) {
        KLog.info(logTag, "updateKaraokeEntryData")
        runWithWriteLock {
            if (karaokeItemPosition in 0 until hotTabSites.size &&
                    list.isNotEmpty() &&
                    hotTabSites[karaokeItemPosition].type == 2 &&
                    hotTabSites[karaokeItemPosition].krs?.isNotEmpty() == true) {
                KLog.info(logTag, "updateKaraokeEntryData, list=$list")

                hotTabSites[karaokeItemPosition].krs?.clear()
                hotTabSites[karaokeItemPosition].krs?.addAll(list)

                try {
                    karaokeAdapter?.updateRoomList(hotTabSites[karaokeItemPosition].krs ?: listOf())
                    karaokeAdapter?.notifyDataSetChanged()
                } catch (t: Throwable) {
                    KLog.error(logTag, " karaokeRecyclerViewAdapterCopyForRefresh?.notifyDataSetChanged() error, cause = ${t.cause}, message = ${t.message}")
                }
            }
        }
    }

    /**
     * Reports only the melody children that became visible since the previous report. Example:
     * previous 0..2, now 1..4 takes the first branch and reports 3..4; previous 3..6, now 1..4
     * takes the second and reports 1..2. Windows that do not overlap report the whole new range.
     */
    fun exposureMelodyReport(adapter: HomeHotMelodyRecyclerViewAdapter?, manager: LinearLayoutManager?) {
        // Returns early only when both are null; with a null manager both indices fall back to 0.
        if (adapter == null && manager == null) {
            KLog.error(logTag, "exposureMelodyReport recyclerview adapter or layoutmanager is null")
            return
        }
        try {
            val firstVisibleItemIndex = manager?.findFirstVisibleItemPosition() ?: 0
            val lastVisibleItemIndex = manager?.findLastVisibleItemPosition() ?: 0
            if (lastVisibleItemIndex >= firstVisibleItemIndex && firstVisibleItemIndex >= 0) {
                var firstIndexToReport = firstVisibleItemIndex
                var lastIndexToReport = lastVisibleItemIndex

                // only report the items that were not visible at the previous report
                if (lastMelodyLastVisible >= lastMelodyFirstVisible && lastMelodyFirstVisible >= 0) {

                    if ((lastIndexToReport >= lastMelodyLastVisible && firstIndexToReport >= lastMelodyFirstVisible && lastMelodyLastVisible in firstIndexToReport..lastIndexToReport)) {
                        firstIndexToReport = lastMelodyLastVisible + 1
                    } else if ((lastIndexToReport <= lastMelodyLastVisible && firstIndexToReport <= lastMelodyFirstVisible && lastIndexToReport in lastMelodyFirstVisible..lastMelodyLastVisible)) {
                        lastIndexToReport = lastMelodyFirstVisible - 1
                    }

                }

                // The window is stored before the empty-range check, so a scroll that shows
                // nothing new still moves the baseline.
                lastMelodyLastVisible = lastVisibleItemIndex
                lastMelodyFirstVisible = firstVisibleItemIndex

                // The range is empty when the new window lies inside the old one, for example
                // previous 0..4, now 1..3.
                if (lastIndexToReport < firstIndexToReport) {
                    return
                }
                val acpIDString = adapter?.getPositionTypeString(firstIndexToReport, lastIndexToReport) ?: ""
                // Nothing is sent when the adapter yields an empty string for the range.
                if (acpIDString.isNotEmpty()) {
                    val eventProps = Property()
                    eventProps.putString("key1", acpIDString)
                    eventProps.putString("key2", "2")
                    HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0166", eventProps)
                }
            }
        } catch (t: Throwable) {
            KLog.error(logTag, "exposureMelodyReport error, cause=${t.cause}, error=${t.message}")
        }
    }

    /**
     * The lock is taken before the try and released in finally, so exceptions and labelled returns
     * from the inline block always unlock. Never call runWithWriteLock from inside this block: a
     * read lock cannot be upgraded, and the thread would block forever.
     */
    private inline fun <T> runWithReadLock(block: () -> T): T {
        readLock.lock()
        return try {
            block()
        } finally {
            readLock.unlock()
        }
    }

    /**
     * A thread holding the write lock may still take the read lock, so getItemCount or other
     * read-locked calls inside this block are allowed.
     */
    private inline fun <T> runWithWriteLock(block: () -> T): T {
        writeLock.lock()
        return try {
            block()
        } finally {
            writeLock.unlock()
        }
    }

    /**
     * Never intercepts; onInterceptTouchEvent always returns false. It only tracks where the
     * active pointer started and, on each move, tells the parent whether it may intercept.
     * Horizontal-dominant drags (|dx| >= |dy|) keep the parent out, so the nested horizontal list
     * scrolls. Example: dx=30, dy=10 disallows; dx=5, dy=20 lets the vertical parent take over. A
     * tie, including no movement, counts as horizontal.
     */
    private class SlopTouchListener : RecyclerView.OnItemTouchListener {

        private var touchSlop = 0
        private var initialX = 0
        private var initialY = 0
        /**
         * -1 until the first ACTION_DOWN; findPointerIndex(-1) returns a negative index, so moves
         * before any down are ignored.
         */
        private var activePointerId = -1

        init {
            val context = AppContext.sAppContext
            val configuration: ViewConfiguration = ViewConfiguration.get(context)
            touchSlop = configuration.getScaledTouchSlop()
        }

        override fun onInterceptTouchEvent(view: RecyclerView, e: MotionEvent): Boolean {
            if (e == null) {
                return false
            }
            val action = e.actionMasked
            val actionIndex = e.actionIndex

            when (action) {
                MotionEvent.ACTION_DOWN -> {
                    activePointerId = e.getPointerId(0)
                    // Adding 0.5 before truncating rounds the coordinate to the nearest pixel for
                    // non-negative values.
                    initialX = (e.x + 0.5f).toInt()
                    initialY = (e.y + 0.5f).toInt()
                }
                // A new finger becomes the active pointer, and the baseline moves to where it went
                // down.
                MotionEvent.ACTION_POINTER_DOWN -> {
                    activePointerId = e.getPointerId(actionIndex)
                    initialX = (e.getX(actionIndex) + 0.5f).toInt()
                    initialY = (e.getY(actionIndex) + 0.5f).toInt()
                }
                MotionEvent.ACTION_MOVE -> {
                    // The index is negative if the active pointer is no longer in the event, and
                    // that move is then skipped.
                    val index = e.findPointerIndex(activePointerId)
                    if (index >= 0) {
                        val x = (e.getX(index) + 0.5f).toInt()
                        val y = (e.getY(index) + 0.5f).toInt()
                        val dx = x - initialX
                        val dy = y - initialY
                        if (abs(dx) >= abs(dy)) {
                            view?.parent?.requestDisallowInterceptTouchEvent(true)
                        } else {
                            view?.parent?.requestDisallowInterceptTouchEvent(false)
                        }
                    }
                }
            }
            return false
        }

        /**
         * RecyclerView only routes events here after intercept returned true, which never happens,
         * so this stays empty.
         */
        override fun onTouchEvent(view: RecyclerView, e: MotionEvent) {
        }

        override fun onRequestDisallowInterceptTouchEvent(disallowIntercept: Boolean) {
        }
    }

    /**
     * Set as a side effect of getItemViewType and reset by resetHotTabSites; NO_POSITION makes the
     * update methods skip their work.
     */
    var karaokeItemPosition = RecyclerView.NO_POSITION
    var melodyItemPosition = RecyclerView.NO_POSITION
    /**
     * Backing data for every row; the public query and update methods access it through rwLock.
     */
    private val hotTabSites = mutableListOf<HomeHotSongListV2.HotTabSiteInfo>()

    private val rwLock = ReentrantReadWriteLock()
    private val writeLock = rwLock.writeLock()
    private val readLock = rwLock.readLock()

    /**
     * Tag for every KLog call in this adapter, including the ones made from the runnables and
     * listeners.
     */
    val logTag: String = "HomeHotRecyclerViewAdapter"

    /**
     * Scroll state of the nested karaoke list. Polled room data is applied only while it is idle,
     * so a scroll in progress is not hit by notifyDataSetChanged.
     */
    private var isIdle = true
    /**
     * The view types come in pairs: the divider variant hides the song row's itemRoot, and the
     * "Last" variants are used at position 0 and skip the 15 dp top margin.
     */
    private val songItemViewType = 121
    private val songItemWithDividerViewType = 122
    private val karaokeViewType = 123
    private val karaokeLastViewType = 124
    private val melodyViewType = 125
    private val melodyLastViewType = 126

    /**
     * 创建 ViewHolder
     *
     * @param parent 容器view（recyclerview）
     * @param viewType 视图类型，不是 [parent] 的视图类型，而是子view的类型
     * @see [getItemViewType]
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Song types pass the divider flag straight through. The karaoke and melody holders get
        // the top margin unless their "Last" type is used. An unknown type falls back to a plain
        // song holder.
        return if (viewType == songItemViewType || viewType == songItemWithDividerViewType) {
            val binding: SongItemHomeHotBinding = SongItemHomeHotBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false)
            SongItemViewHolder(binding, viewType == songItemWithDividerViewType)
        } else if (viewType == karaokeViewType || viewType == karaokeLastViewType) {
            val binding: KaraokeListHomeHotBinding = KaraokeListHomeHotBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false)
            KaraokeViewHolder(binding, viewType != karaokeLastViewType)
        } else if (viewType == melodyViewType || viewType == melodyLastViewType) {
            val binding: MelodyRaceHomeHotBinding = MelodyRaceHomeHotBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false)
            MelodyViewHolder(binding, viewType != melodyLastViewType)
        } else {
            val binding: SongItemHomeHotBinding = SongItemHomeHotBinding.inflate(
                    LayoutInflater.from(parent.context),
                    parent,
                    false)
            SongItemViewHolder(binding)
        }
    }

    /**
     * Read under the lock, so the count matches the list as it is at that moment.
     */
    override fun getItemCount() = runWithReadLock {
        hotTabSites.size
    }

    // site types: 1 = song, 2 = karaoke entry, 3 = melody entry
    override fun getItemViewType(position: Int): Int {
        // For example, entries typed [1,1,3,1] make position 1 songItemWithDividerViewType, set
        // melodyItemPosition to 2 and return melodyViewType there. If several entries share type 2
        // or 3, the last position queried wins.
        return when (hotTabSites[position].type) {
            1 -> {
                if (position + 1 < hotTabSites.size && hotTabSites[position + 1] != null &&
                        (hotTabSites[position + 1]?.type == 2 ||
                                hotTabSites[position + 1]?.type == 3)) {
                    songItemWithDividerViewType
                } else {
                    songItemViewType
                }
            }
            2 -> {
                // Recording the position here is the only way updateKaraokeEntryData and its
                // melody counterpart learn where their row is, so they stay inactive until
                // RecyclerView asks for this row's type.
                karaokeItemPosition = position
                if (position == 0) {
                    karaokeLastViewType
                } else {
                    karaokeViewType
                }
            }
            3 -> {
                melodyItemPosition = position
                if (position == 0) {
                    melodyLastViewType
                } else {
                    melodyViewType
                }
            }
            else -> {
                songItemViewType
            }
        }
    }

    /**
     * 使用 ViewHolder 绑定数据
     *
     * @param holder 指定类型的 ViewHolder
     * @param position 指定 ViewHolder 的位置
     */
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        KLog.info(logTag, "onBindViewHolder holder=$holder")

        if (holder is HomeHotRecyclerViewAdapter.SongItemViewHolder) {
            // A missing accompaniment is replaced by an empty HomeAccompanimentInfo, so the
            // binding always gets a model.
            val songItemModel = SongItemModel(
                    hotTabSites[position].accompaniment ?: HomeAccompanimentInfo(),
                    R.drawable.default_song_cover, viewModel)
            holder.binding.viewModel = songItemModel
            holder.binding.executePendingBindings()
        } else if (holder is HomeHotRecyclerViewAdapter.KaraokeViewHolder) {
            // Each bind builds a fresh inner adapter and stores it, so the polling updates go to
            // the list that is currently shown.
            karaokeAdapter = null
            val karaokeAdapter = HomeHotKaraokeAdapter(viewModel)
            this.karaokeAdapter = karaokeAdapter
            karaokeAdapter.updateRoomList(hotTabSites[position].krs ?: listOf())

            val context = holder.itemView.context
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            holder.binding.recyclerView.apply {
                adapter = karaokeAdapter
                setLayoutManager(layoutManager)
                // SnapHelper registers itself as the fling listener and throws if one is already
                // set, so on a rebind of the same RecyclerView the check skips a second attach.
                if (onFlingListener == null) {
                    CenterSnapHelper().attachToRecyclerView(this)
                }

                // Restores the first visible room saved by the scroll listener, but only while
                // that index still fits the current room list.
                if (hotTabSites[position].type == 2 &&
                        hotTabSites[position].recyclerViewItemSavedPosition >= 0 &&
                        hotTabSites[position].recyclerViewItemSavedPosition < (hotTabSites[position].krs?.size
                                ?: 0)) {
                    layoutManager.scrollToPositionWithOffset(hotTabSites[position].recyclerViewItemSavedPosition, 0)
                }
            }

            // The listener is created once and keeps the position and layoutManager of the bind
            // that created it; it stays until detach sets the field back to null.
            if (karaokeScrollListener == null) {
                karaokeScrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)

                        KLog.info(logTag, "karaoke recyclerview state=$newState")
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()

                            KLog.info(logTag, "karaoke recyclerview firstVisibleItemIndex=$firstVisibleItemIndex")

                            // The type check keeps the saved index from being written to an entry
                            // that is no longer the karaoke row.
                            if (firstVisibleItemIndex >= 0 && hotTabSites[position].type == 2) {
                                hotTabSites[position].recyclerViewItemSavedPosition = firstVisibleItemIndex
                            }
                            isIdle = true
                        } else {
                            isIdle = false
                        }
                    }
                }
                holder.binding.recyclerView.addOnScrollListener(karaokeScrollListener!!)
            }

            holder.binding.recyclerView.apply {
                // Removing first makes the add idempotent across rebinds of the same nested
                // RecyclerView.
                removeOnItemTouchListener(touchListener)
                addOnItemTouchListener(touchListener)
            }

            holder.binding.viewModel = viewModel
            holder.binding.executePendingBindings()
        } else if (holder is HomeHotRecyclerViewAdapter.MelodyViewHolder) {
            melodyAdapter = null
            // The inner adapter starts from the entry's stored types and playerCount; the polling
            // loops then replace those values through melodyAdapter.
            val adapter = HomeHotMelodyRecyclerViewAdapter(viewModel).apply {
                setList(hotTabSites[position].mrSongTypes ?: mutableListOf(), hotTabSites[position].playerCount)
            }.also {
                melodyAdapter = it
            }

            val context = holder.itemView.context
            val layoutManager = LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

            holder.binding.recyclerView.apply {
                this.adapter = adapter
                this.layoutManager = layoutManager
                if (onFlingListener == null) {
                    CenterSnapHelper().attachToRecyclerView(this)
                }
                if (hotTabSites[position].type == 3 &&
                        hotTabSites[position].recyclerViewItemSavedPosition >= 0 &&
                        hotTabSites[position].recyclerViewItemSavedPosition < (hotTabSites[position].mrSongTypes?.size
                                ?: 0)) {
                    layoutManager.scrollToPositionWithOffset(hotTabSites[position].recyclerViewItemSavedPosition, 0)
                }
            }
            if (melodyScrollListener == null) {
                melodyScrollListener = object : RecyclerView.OnScrollListener() {
                    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                        super.onScrollStateChanged(recyclerView, newState)
                        KLog.info(logTag, "melody recyclerview state=$newState")
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            val firstVisibleItemIndex = layoutManager.findFirstVisibleItemPosition()

                            KLog.info(logTag, "melody recyclerview firstVisibleItemIndex=$firstVisibleItemIndex")

                            // The saved index restores the scroll position on the next bind, and
                            // the exposure report then covers only the children that are newly
                            // visible.
                            if (firstVisibleItemIndex >= 0 && hotTabSites[position].type == 3) {
                                hotTabSites[position].recyclerViewItemSavedPosition = firstVisibleItemIndex
                            }
                            exposureMelodyReport(adapter, layoutManager)
                        }
                    }
                }
                holder.binding.recyclerView.addOnScrollListener(melodyScrollListener!!)
            }
            holder.binding.recyclerView.apply {
                removeOnItemTouchListener(touchListener)
                addOnItemTouchListener(touchListener)
            }

            holder.binding.viewModel = viewModel
            holder.binding.executePendingBindings()
        }
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        KLog.info(logTag, "onViewAttachedToWindow holder=${holder.javaClass.simpleName}")
        if (holder is HomeHotRecyclerViewAdapter.KaraokeViewHolder) {
            // The handler is created lazily, and both row types share the one instance.
            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }
            // Reset to idle so the first poll result after attaching is applied.
            isIdle = true
            if (ktvRefreshRunnable == null) {
                ktvRefreshRunnable = object : Runnable {
                    override fun run() {
                        // Cancels any earlier request before a new one starts, so at most one room
                        // request is pending.
                        ktvDisposable?.dispose()
                        // The request runs on the io scheduler and its result comes back on the
                        // main thread, so updateKaraokeEntryData and the adapter notify run on the
                        // UI thread.
                        ktvDisposable = KtvRoomRepository
                                .listRooms(0, 5, 1)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe({
                                    KLog.info(logTag, "begin get ktv list data")
                                    // A non-zero code is logged and the data ignored; either way
                                    // the next poll is still scheduled.
                                    if (it.code != 0) {
                                        KLog.error(logTag, "get ktv list data error, code = ${it.code}, list=${it.data.krs}")
                                    } else {
                                        KLog.info(logTag, "get ktv list data success, list=${it.data.krs}")
                                        if (isIdle) {
                                            KLog.info(logTag, "karaoke recyclerview state idle")
                                            updateKaraokeEntryData(it.data?.krs ?: listOf())
                                        } else {
                                            KLog.info(logTag, "karaoke recyclerview state not idle")
                                        }
                                    }

                                    // The request has already delivered its result here, so
                                    // disposing it only releases the subscription.
                                    if (ktvDisposable != null && !ktvDisposable!!.isDisposed) {
                                        ktvDisposable?.dispose()
                                    }

                                    KLog.info(logTag, "onNext post timedRefreshKaraokeEntryRunnable")
                                    // 15s 轮询
                                    handler?.postDelayed(ktvRefreshRunnable, 15000L)
                                }, {
                                    // The error path reposts too, so polling goes on after network
                                    // failures until detach removes the runnable.
                                    KLog.error(logTag, "ktv list data error, cause = ${it.cause}, message = ${it.message}")

                                    if (ktvDisposable != null && !ktvDisposable!!.isDisposed) {
                                        ktvDisposable?.dispose()
                                    }
                                    KLog.info(logTag, "onError post timedRefreshKaraokeEntryRunnable")
                                    // 15s 轮询
                                    handler?.postDelayed(ktvRefreshRunnable, 15000L)
                                })
                    }
                }
            }

            KLog.info(logTag, "onViewAttachedToWindow post timedRefreshKaraokeEntryRunnable")
            // post runs the first poll on the next main-loop pass instead of waiting 15 s.
            handler?.post(ktvRefreshRunnable)
            val eventProps = Property()
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7014", "0162", eventProps)
        } else if (holder is HomeHotRecyclerViewAdapter.MelodyViewHolder) {

            if (handler == null) {
                handler = Handler(Looper.getMainLooper())
            }

            if (melodyRepository == null) {
                melodyRepository = MelodyListRepository()
            }
            // Created once and reused until detach sets it to null; its callbacks repost
            // melodyRefreshRunnable every 60 s.
            if (melodyRefreshRunnable == null) {
                melodyRefreshRunnable = MelodyRefreshTask()
            }
            KLog.info(logTag, "onViewAttachedToWindow post timedRefreshMelodyEntryRunnable")
            handler?.post(melodyRefreshRunnable)

            // The local loop skips its update while viewModel.hotLoading is true but still reposts
            // every 5 s, so it resumes by itself once loading ends.
            if (localMelodyRefreshRunnable == null) {
                localMelodyRefreshRunnable = object : Runnable {
                    override fun run() {
                        if (!viewModel.hotLoading) {
                            updateLocalMelodyEntryData()
                        }
                        handler?.postDelayed(localMelodyRefreshRunnable, 5000L)
                    }
                }
            }
            KLog.info(logTag, "onViewAttachedToWindow post timedLocalRefreshMelodyEntryRunable")
            handler?.post(localMelodyRefreshRunnable)

            val eventProps = Property()
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7019", "0164", eventProps)
        }
    }

    /**
     * Teardown for each row runs only if its scroll listener is registered, so a second detach
     * without a rebind does nothing. The runnables are set to null so that the next attach creates
     * fresh ones.
     */
    override fun onViewDetachedFromWindow(holder: RecyclerView.ViewHolder) {
        super.onViewDetachedFromWindow(holder)
        KLog.info(logTag, "onViewDetachedFromWindow holder=$holder")
        if (holder is KaraokeViewHolder) {
            if (karaokeScrollListener != null) {
                holder.binding.recyclerView.removeOnScrollListener(karaokeScrollListener!!)
                karaokeScrollListener = null
                holder.binding.recyclerView.removeOnItemTouchListener(touchListener)

                ktvDisposable?.dispose()

                if (ktvRefreshRunnable != null) {
                    handler?.removeCallbacks(ktvRefreshRunnable)
                    ktvRefreshRunnable = null
                }
                // Stays false until the next karaoke attach sets it back to true.
                isIdle = false
                karaokeAdapter = null
            }
        } else if (holder is HomeHotRecyclerViewAdapter.MelodyViewHolder) {
            if (melodyScrollListener != null) {
                holder.binding.recyclerView.removeOnScrollListener(melodyScrollListener!!)
                melodyScrollListener = null
                holder.binding.recyclerView.removeOnItemTouchListener(touchListener)
                // Clearing the exposure window makes the next attach report the visible melody
                // children from scratch.
                lastMelodyFirstVisible = RecyclerView.NO_POSITION
                lastMelodyLastVisible = RecyclerView.NO_POSITION

                if (melodyRefreshRunnable != null) {
                    handler?.removeCallbacks(melodyRefreshRunnable)
                    melodyRefreshRunnable = null
                }

                if (localMelodyRefreshRunnable != null) {
                    handler?.removeCallbacks(localMelodyRefreshRunnable)
                    localMelodyRefreshRunnable = null
                }
                melodyAdapter = null
            }
        }
    }

    override fun onAttachedToRecyclerView(recyclerView: RecyclerView) {
        super.onAttachedToRecyclerView(recyclerView)
    }

    /**
     * Cancels only the room request and its pending repost; the melody loops are stopped in
     * onViewDetachedFromWindow.
     */
    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        ktvDisposable?.dispose()

        if (ktvRefreshRunnable != null) {
            handler?.removeCallbacks(ktvRefreshRunnable)
            ktvRefreshRunnable = null
        }
    }

    /**
     * A true flag hides itemRoot; onCreateViewHolder passes true for songItemWithDividerViewType,
     * which getItemViewType picks for a song row followed by a karaoke or melody entry.
     */
    class SongItemViewHolder(val binding: SongItemHomeHotBinding, hideDivider: Boolean = false) : RecyclerView.ViewHolder(binding.root) {

        init {
            if (hideDivider) {
                binding.itemRoot.visibility = View.GONE
            }
        }
    }

    /**
     * With addTopMargin true it sets a 15 dp top margin and assigns the params again to apply it.
     * The params exist because inflate was given the parent, which builds layout params.
     */
    class KaraokeViewHolder(val binding: KaraokeListHomeHotBinding, addTopMargin: Boolean) : RecyclerView.ViewHolder(binding.root) {

        init {
            if (addTopMargin) {
                binding.root.layoutParams.apply {
                    if (this is ViewGroup.MarginLayoutParams) {
                        topMargin = DimenUtils.dpToPx(15f)
                        binding.root.layoutParams = this
                    }
                }
            }
        }
    }

    /**
     * Same margin rule as KaraokeViewHolder; onCreateViewHolder passes false only for
     * melodyLastViewType, the type used when the melody row is at position 0.
     */
    class MelodyViewHolder(val binding: MelodyRaceHomeHotBinding, addTopMargin: Boolean) : RecyclerView.ViewHolder(binding.root) {

        init {
            if (addTopMargin) {
                binding.root.layoutParams.apply {
                    if (this is ViewGroup.MarginLayoutParams) {
                        topMargin = DimenUtils.dpToPx(15f)
                        binding.root.layoutParams = this
                    }
                }
            }
        }
    }

    /**
     * An inner class so it can reach the repository, handler and update methods. Code 0 applies
     * the result through updateMelodyEntryData; other codes are only logged. The success and error
     * callbacks both repost melodyRefreshRunnable after 60 s.
     */
    private inner class MelodyRefreshTask : Runnable {
        override fun run() {
            melodyRepository?.loadMrSongTypes({
                KLog.info(logTag, "begin get melody list data")
                if (it.code != 0) {
                    KLog.error(logTag, "get melody list data error, code = ${it.code}, list=${it.data}")
                } else {
                    KLog.info(logTag, "get melody list data success, list=${it.data}")
                    updateMelodyEntryData(it)
                }
                KLog.info(logTag, "onNext post timedRefreshMelodyEntryRunnable")
                // 1分轮询
                handler?.postDelayed(melodyRefreshRunnable, 60000L)
            }, { request, error ->
                KLog.error(logTag, "melody list data error, request = $request, throwable = $error")
                KLog.info(logTag, "onError post timedRefreshMelodyEntryRunnable")
                // 1分轮询
                handler?.postDelayed(melodyRefreshRunnable, 60000L)
            })
        }
    }


}
