/*
 * Shows the locally stored songs in a list and keeps each row's play state, buffering and progress
 * in step with the music player service. onCreateView wires things in a fixed order: first the
 * list and adapter, then the view model observer that fills the adapter, then the launch
 * arguments, then the progress listener. The song objects held by the adapter are shared state.
 * The initial load, progress callbacks and play-state events all write into them in place. When
 * the fragment is opened with a shared song id, that song is read from the database in the
 * background and a share dialog is opened on the UI thread.
 */
package tv.lorvenor.homeui.mysong.ui

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Rect
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.fragment_local_songs.*

import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.share.ui.api.IShareView
import tv.athena.util.AppContext
import tv.athena.util.DimensUtils
import tv.athena.util.taskexecutor.async
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.api.OnProgressListener
import tv.lorvenor.homeui.api.PlayProgress
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.homeui.musicplayer.event.SourceState
import tv.lorvenor.homeui.mysong.LocalSongsAdapter
import tv.lorvenor.homeui.mysong.viewmodel.LocalSongsViewModel
import tv.lorvenor.main.db.AppDatabaseBuilder

class LocalSongsFragment : LorvenorBaseFragment() {

    private lateinit var mRecyclerView: RecyclerView

    private lateinit var mLocalAdapter: LocalSongsAdapter

    private lateinit var mViewModel: LocalSongsViewModel

    /**
     * Kept so the same listener instance can be unregistered later; it lives from onCreateView
     * until onDestroy, not just for one view.
     */
    private var progressListener: OnProgressListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_local_songs, container, false)
        bindViews(rootView)
        // observeSongs must run before initArguments, because initArguments always touches the
        // lateinit mViewModel and would throw if it were not yet set.
        observeSongs()
        initArguments()
        registerProgressListener()
        return rootView
    }

    private fun bindViews(rootView: View) {
        mRecyclerView = rootView.findViewById(R.id.rv_songs)
        mRecyclerView.layoutManager = LinearLayoutManager(context)
        mLocalAdapter = LocalSongsAdapter(this)
        mRecyclerView.adapter = mLocalAdapter
        mRecyclerView.addItemDecoration(object : RecyclerView.ItemDecoration() {
            override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
                // Adds a 0.5dp gap above every item to act as a divider; toInt truncates, so a
                // converted value under one pixel gives no gap at all.
                outRect.set(0, DimensUtils.dp2px(0.5f, context).toInt(), 0, 0)
            }
        })
    }

    private fun observeSongs() {
        mViewModel = ViewModelProviders.of(this).get(LocalSongsViewModel::class.java)
        mViewModel.getSongs()?.observe(this, Observer<List<LocalSongInfo>> { songs ->
            loading_progress.visibility = View.GONE
            if (songs!!.isEmpty()) {
                local_no_data.visibility = View.VISIBLE
            } else {
                val musicPlayerService = ServiceLocator.getService(IMusicPlayerService::class.java)
                var i = 0
                for (s in songs) {
                    // Only the song whose id string equals the player's current data-source unique
                    // id takes the service's play state. For example, songId 42 matches unique id
                    // "42", so a list opened mid-playback marks the playing row.
                    if (musicPlayerService!!.dataSource.getUniqueId().equals(s.songId.toString())) {
                        songs[i].playState = musicPlayerService.playState
                    }
                    i++
                }
                mRecyclerView.visibility = View.VISIBLE
                // The adapter receives its own copy of the list rather than the LiveData's list,
                // though the song objects inside are still shared.
                val data = ArrayList<LocalSongInfo>()
                data.addAll(songs)
                mLocalAdapter.setSongs(data)
            }
        })
    }

    private fun registerProgressListener() {
        // Unregisters any earlier listener first, so a recreated view does not leave two listeners
        // attached to the service.
        progressListener?.let { ServiceLocator.getService(IMusicPlayerService::class.java)?.unregisterProgress(it) }
        progressListener = object : OnProgressListener {
            override fun onProgress(progress: PlayProgress) {
                KLog.i(TAG, "progress is %s", progress.percent.toString() + "xx")
                for (song in mLocalAdapter.songs ?: emptyList()) {
                    // Progress ids are compared as strings against songId, and the fields are
                    // written straight into the adapter's items.
                    if (TextUtils.equals(progress.id, song.songId.toString())) {
                        song.playBuffered = progress.isBuffered
                        song.playState = progress.state
                        song.playProgress = progress.percent
                    }
                }
            }
        }
        ServiceLocator.getService(IMusicPlayerService::class.java)?.let { it.registerProgress(progressListener!!) }
    }

    @RuntimeMethodAnnotation
    fun onMusicPlayStateChange(playStateChangeEvent: SourceState) {
        val songs = mLocalAdapter.songs ?: return
        for ((index, song) in songs.withIndex()) {
            if (TextUtils.equals(playStateChangeEvent.getDataSource().getUniqueId(),
                            song.songId.toString())) {
                KLog.i(TAG, "onMusicPlayStateChange music play, id : %s, state : %d", song
                        .songId, song.state)
                song.playState = playStateChangeEvent.playState

                // Posting to the main looper lets this event arrive on any thread. The "playState"
                // payload asks the adapter to rebind only that part of the row at index.
                val handler = Handler(Looper.getMainLooper())
                handler.post { mLocalAdapter.notifyItemChanged(index, "playState") }
            }
        }
    }

    /**
     * 初始化 songID
     */
    private fun initArguments() {
        var id = 0
        // With no arguments, id stays 0 and from stays 5, and setSourceType is never called.
        var from = 5
        arguments?.let { bundle ->
            id = bundle.getInt(BUNDLE_SHARE_SONG_KEY, 0)
            from = bundle.getInt("from", 5)
            mViewModel.setSourceType(from)
        }
        var localSongInfo: LocalSongInfo? = null
        if (id != 0) {
            // The database lookup runs off the UI thread. successUI then runs on the UI thread,
            // where the dialog is shown and the event reported with acpId only if the fragment
            // still has an activity.
            async {
                localSongInfo = AppDatabaseBuilder
                        .getInstance(AppContext.getContext()).homeDao.queryById(id)
                KLog.i(TAG, "initArguments localSongInfo=" + localSongInfo)
            }.successUI {
                localSongInfo?.let { songInfo ->
                    activity?.let {
                        ServiceLocator.getService(IShareView::class.java)?.showShareMySongDialog(it, songInfo, from)
                        mViewModel.reportSongEvent(songInfo.acpId)
                    }
                } ?: KLog.e(TAG, "initArguments localSongInfo=null", null)
            }.execute()
        } else {
            // No shared id was given, so the event is reported without a song.
            mViewModel.reportSongEvent()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Skips unregistering when no listener was ever created.
        progressListener ?: return
        ServiceLocator.getService(IMusicPlayerService::class.java)?.unregisterProgress(progressListener!!)
    }

    companion object {

        const val TAG = "LocalSongsFragment"

        /**
         * 接收分享歌曲的 id
         */
        const val BUNDLE_SHARE_SONG_KEY = "share_songs_id"
    }
}
