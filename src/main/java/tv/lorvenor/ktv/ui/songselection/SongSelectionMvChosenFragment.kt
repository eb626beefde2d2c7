/*
 * Shows the list of songs already requested in a karaoke room and switches between that list and a
 * history fragment placed in a child container. The view model is scoped to the host activity, so
 * the requested-songs data and the `hotLoadingLive` flag are shared with other fragments in that
 * activity. `onViewCreated` builds the views and adapter before it observes
 * `requestedSongsDataPage`, because the observer writes into the adapter. Tab clicks add, show or
 * hide the history fragment through the fragment manager, found by its tag, and every page switch
 * or click sends a Hiido event whose `key3` depends on which tab is visible or on a launch
 * argument.
 */
package tv.lorvenor.ktv.ui.songselection

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentTransaction
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.data.songselection.RequestedSongsDataPage
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.MvChosenAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.MvChosenSongSelectionBinding
import tv.lorvenor.utils.KtvStatsProperty

/**
 * @Description: 歌曲选择（Mv已点歌曲列表）
 */
class SongSelectionMvChosenFragment : BaseKtvRoomFragment() {

    lateinit var fragmentSongSelectionMvChosenBinding: MvChosenSongSelectionBinding

    lateinit var mSongselectionMvChosenAdapter: MvChosenAdapter
    lateinit var mLinearLayoutManager: LinearLayoutManager

    var viewModel: SongSelectionViewModel? = null
        get() {
            if (field == null && activity != null) {
                // Created lazily on first read after attach; before the fragment has an activity
                // this returns null, so every caller uses `?.`.
                field = ViewModelProviders.of(activity!!).get(SongSelectionViewModel::class.java)
            }
            return field
        }

    /**
     * Cache of the history fragment, refreshed from the fragment manager by tag on each show, hide
     * or visibility check rather than trusted between calls.
     */
    private var historyFragment: SongSelectionHistoryFragment? = null

    companion object {
        val TAG = "SongSelectionMvChosenFragment"
        private val HISTORY_FRAGMENT_TAG = "HISTORY_FRAGMENT"

        /**
         * Black marks the selected tab label and gray the other one; the two click handlers swap
         * them.
         */
        val BLACK_COLOR = Color.parseColor("#000000")
        val GRAY_COLOR = Color.parseColor("#9b9b9b")
    }

    private var roomId = 0L
    private var chosenTabFlag = false

    /**
     * The room id is read once, at construction, and passed to the adapter; if there is no room it
     * stays 0.
     */
    init {
        try {
            val room = KtvRoomHolder.getRoom()
            roomId = room?.roomUid ?: 0L
        } catch (e: Exception) {
            KLog.error(
                SongSelectionFragment.TAG,
                "get rid error %s",
                e,
                e.message
            )
        }
    }

    private fun initBinding(inflater: LayoutInflater, container: ViewGroup?) {
        // Passing `false` leaves attaching the root view to the fragment framework, which adds the
        // view returned by `onCreateView`.
        fragmentSongSelectionMvChosenBinding = MvChosenSongSelectionBinding.inflate(
            inflater,
            container,
            false
        )
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        initBinding(inflater, container)
        return fragmentSongSelectionMvChosenBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Order matters: `setupViews` initializes the lateinit adapter, and the observer
        // registered next would throw if data arrived before that.
        setupViews()
        observeRequestedSongs()

        reportPageShow()
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        // Reads `isHidden` after `super`, so a page-show event is reported only when the fragment
        // becomes visible again, not when it is hidden.
        if (!isHidden) {
            reportPageShow()
        }
    }

    private fun setupViews() {
        viewModel?.let {
            // Hands the view model to the data-binding layout only when one could be obtained.
            fragmentSongSelectionMvChosenBinding.setViewModel(viewModel)
        }

        // The adapter gets the same possibly-null view model and the room id captured in `init`.
        mSongselectionMvChosenAdapter = MvChosenAdapter(roomId, viewModel)
        fragmentSongSelectionMvChosenBinding.chosenRecyclerView.adapter = mSongselectionMvChosenAdapter

        mLinearLayoutManager = LinearLayoutManager(context)
        fragmentSongSelectionMvChosenBinding.chosenRecyclerView.layoutManager = mLinearLayoutManager

        // 切换到已点歌曲列表
        fragmentSongSelectionMvChosenBinding.chosenTitleText.setOnClickListener {
            hideHistoryFragment()
            fragmentSongSelectionMvChosenBinding.chosenTitleText.setTextColor(BLACK_COLOR)
            fragmentSongSelectionMvChosenBinding.chosenSubtitle.setTextColor(GRAY_COLOR)
        }

        fragmentSongSelectionMvChosenBinding.chosenSubtitle.setOnClickListener {
            // 显示历史记录
            showHistoryFragment()
            fragmentSongSelectionMvChosenBinding.chosenSubtitle.setTextColor(BLACK_COLOR)
            fragmentSongSelectionMvChosenBinding.chosenTitleText.setTextColor(GRAY_COLOR)
        }

        // Background and icon clicks do the same thing: they raise the shared `hotLoadingLive`
        // flag and send events 0100 and 0126 with one property object, with `key3` taken from
        // whichever tab is showing at click time.
        fragmentSongSelectionMvChosenBinding.chosenBackground.setOnClickListener {
            viewModel?.hotLoadingLive?.value = true

            val property = KtvStatsProperty.buildProperty()

            // key3: 历史记录展示时为 "2"，否则为 "1"
            val keyCustomStr3 = if (isHistoryFragmentShown()) "2" else "1"
            property.putString("key3", keyCustomStr3)
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0100", property)

            HiidoSDK.instance().reportTimesEvent(
                AccountManager.getUserId(), "7017",
                "0126", property
            )
        }

        fragmentSongSelectionMvChosenBinding.chosenIconView.setOnClickListener {
            viewModel?.hotLoadingLive?.value = true

            val property = KtvStatsProperty.buildProperty()

            // key3: 历史记录展示时为 "2"，否则为 "1"
            val keyCustomStr3 = if (isHistoryFragmentShown()) "2" else "1"
            property.putString("key3", keyCustomStr3)
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0100", property)

            HiidoSDK.instance().reportTimesEvent(
                AccountManager.getUserId(), "7017",
                "0126", property
            )
        }

        fragmentSongSelectionMvChosenBinding.chosenCloseIcon.setOnClickListener {
            // Close icon and count text only raise the shared flag, with no event.
            viewModel?.hotLoadingLive?.value = true
        }

        fragmentSongSelectionMvChosenBinding.chosenCountText.setOnClickListener {
            viewModel?.hotLoadingLive?.value = true
        }

        // The observer in `observeRequestedSongs` replaces this text once the first successful
        // page arrives.
        val requestedSongsCount = 0
        // 收到已点歌曲列表前，数量默认为0
        val text = getString(R.string.recent_songs_queued_with_number, requestedSongsCount)
        fragmentSongSelectionMvChosenBinding.chosenTitleText.text = text
    }

    private fun observeRequestedSongs() {
        // Bound to this fragment's lifecycle, so the callback stops after the fragment is
        // destroyed; a callback can also arrive at once if the shared LiveData already holds a
        // value.
        viewModel?.requestedSongsDataPage?.observe(this, Observer<RequestedSongsDataPage> { data ->
            // get list of requested songs success
            if (data?.success == true && data.firstPage) {
                KLog.info(
                    TAG,
                    "get list of requestedSongs success, item size = %d", (data.data?.size ?: 0)
                )

                // The whole list is replaced, not appended, so `notifyDataSetChanged` is used to
                // redraw every row.
                mSongselectionMvChosenAdapter.replaceSongs(data.data ?: emptyList())
                mSongselectionMvChosenAdapter.notifyDataSetChanged()

                // The title count is the size of the page just received, for example 5 songs gives
                // the queued-songs string filled with 5.
                val requestedSongsCount = data.data?.size ?: 0
                val text = getString(R.string.recent_songs_queued_with_number, requestedSongsCount)
                fragmentSongSelectionMvChosenBinding.chosenTitleText.text = text
            }
        })
    }

    private fun reportPageShow() {
        // Launch argument from the parent fragment; when true, every event sent from this fragment
        // carries key3 "1", otherwise "2". It is reread on each call, so later argument changes
        // take effect.
        chosenTabFlag = arguments?.getBoolean(SongSelectionFragment.directShowMvChosenKey, false) ?: false
        // 当前页面显示"已点歌曲列表"，上报 0130
        if (!isHistoryFragmentShown()) {
            val property = KtvStatsProperty.buildProperty()
            val keyCustomStr3 = if (chosenTabFlag) "1" else "2"
            property.putString("key3", keyCustomStr3)
            HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0130", property)
            return
        }

        // 当前页面显示历史记录，上报 0127
        val property = KtvStatsProperty.buildProperty()
        val keyCustomStr3 = if (chosenTabFlag) "1" else "2"

        property.putString("key3", keyCustomStr3)
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0127", property)
    }

    /**
     * Reuses a history fragment that the manager already holds under the tag, so repeated taps
     * never stack copies.
     */
    private fun showHistoryFragment() {
        if (fragmentManager != null) {
            historyFragment = fragmentManager?.findFragmentByTag(HISTORY_FRAGMENT_TAG) as? SongSelectionHistoryFragment
                ?: SongSelectionHistoryFragment()

            historyFragment?.let { historyFragment ->
                // 通过TAG，add fragment
                if (!historyFragment.isAdded) {
                    KLog.info(TAG, "initFragment add HistoryFragment")

                    var fragmentTransaction = fragmentManager?.beginTransaction()

                    fragmentTransaction = fragmentTransaction?.add(
                        R.id.chosen_container_for_history_fragment,
                        historyFragment,
                        HISTORY_FRAGMENT_TAG
                    )

                    // Allowing state loss lets the switch run after the state has been saved, at
                    // the cost that the change may not survive a restore.
                    fragmentTransaction?.commitAllowingStateLoss()

                    val property = KtvStatsProperty.buildProperty()
                    val keyCustomStr3 = if (chosenTabFlag) "1" else "2"
                    property.putString("key3", keyCustomStr3)
                    HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0127", property)

                    return
                }

                if (historyFragment.isAdded) {
                    // show对应的fragment
                    if (historyFragment.isHidden) {
                        KLog.info(TAG, "show HistoryFragment")
                        var fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                        fragmentTransaction = fragmentTransaction?.show(historyFragment)

                        fragmentTransaction?.commitAllowingStateLoss()

                        val property = KtvStatsProperty.buildProperty()
                        val keyCustomStr3 = if (chosenTabFlag) "1" else "2"
                        property.putString("key3", keyCustomStr3)
                        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0127", property)
                    }
                }
            }
        }
    }

    /**
     * Returns true only when a visible history fragment was actually hidden and event 0130 was
     * sent; otherwise it returns false with no side effects.
     */
    private fun hideHistoryFragment(): Boolean {
        if (fragmentManager != null) {
            // The type check makes a missing tag, or another fragment under that tag, count as "no
            // history fragment".
            if (fragmentManager?.findFragmentByTag(HISTORY_FRAGMENT_TAG) is SongSelectionHistoryFragment) {
                historyFragment = fragmentManager?.findFragmentByTag(HISTORY_FRAGMENT_TAG) as? SongSelectionHistoryFragment

                historyFragment?.let {
                    // 判断fragment是否添加，并未被隐藏
                    if (it.isAdded && !it.isHidden) {
                        // hide 对应的fragment
                        KLog.info(TAG, "hide HistoryFragment")
                        var fragmentTransaction: FragmentTransaction? = fragmentManager?.beginTransaction()
                        fragmentTransaction = fragmentTransaction?.hide(it)

                        fragmentTransaction?.commitAllowingStateLoss()

                        val property = KtvStatsProperty.buildProperty()
                        val keyCustomStr3 = if (chosenTabFlag) "1" else "2"
                        property.putString("key3", keyCustomStr3)
                        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0130", property)

                        return true
                    }
                }
            }
        }
        return false
    }

    // 判断"最近播放"是否展示出来
    private fun isHistoryFragmentShown(): Boolean {
        if (fragmentManager != null) {
            if (fragmentManager?.findFragmentByTag(HISTORY_FRAGMENT_TAG) is SongSelectionHistoryFragment) {
                historyFragment = fragmentManager?.findFragmentByTag(HISTORY_FRAGMENT_TAG) as? SongSelectionHistoryFragment

                historyFragment?.let {
                    if (it.isAdded && !it.isHidden) {
                        return true
                    }
                }
            }
        }
        return false
    }

    override fun onDestroyView() {
        // The binding and adapter are not cleared here; they are assigned again when the view is
        // recreated.
        super.onDestroyView()
    }
}
