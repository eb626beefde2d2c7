/*
 * Shows the device's image buckets as a vertical list. The layout is inflated and its views bound
 * in onCreateView; once the host activity exists, the adapter is attached and the buckets are
 * loaded off the main thread. On the main thread, the loaded list goes to the adapter and the list
 * replaces the progress bar. On error, only the progress bar is hidden. The fragment expects
 * AvatarChooseAlbumActivity as its host when it creates the adapter.
 */
package tv.lorvenor.homeui.editor

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.home.ui.editor.album.list.adapter.AlbumAdapter

import io.reactivex.MaybeObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.editor.imagebucket.ImageBucket
import tv.lorvenor.homeui.editor.imagebucket.ImageBucketLoader

/**
 * All Albums of Mobile
 */
class AllAlbumFragment : Fragment() {

    /**
     * Assigned in bindViews, which runs from onCreateView. Reading these lateinit fields before
     * then throws UninitializedPropertyAccessException.
     */
    lateinit var mRecyclerView: RecyclerView
    /**
     * Created in onActivityCreated, before the load starts, so the load callbacks below can rely
     * on it being set.
     */
    lateinit var mRvAdapter: AlbumAdapter
    lateinit var mLoading: ProgressBar

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {
        val viewRoot = inflater.inflate(R.layout.fragment_all_album, container, false)
        bindViews(viewRoot)
        return viewRoot
    }

    fun bindViews(viewRoot: View) {
        mRecyclerView = viewRoot.findViewById(R.id.all_album_rv)
        mLoading = viewRoot.findViewById(R.id.all_album_loading)
        // The title is set only when the host is AvatarChooseAlbumActivity. Under any other host
        // the call is skipped.
        if (activity is AvatarChooseAlbumActivity) (activity as AvatarChooseAlbumActivity).setBucketTitle("Albums")
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The cast assumes the host is AvatarChooseAlbumActivity. With any other host it throws
        // ClassCastException here.
        mRvAdapter = AlbumAdapter(activity as AvatarChooseAlbumActivity)
        mRecyclerView.adapter = mRvAdapter
        mRecyclerView.layoutManager = LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, false)

        // The loading runs on the io scheduler and results arrive on the main thread, because
        // every callback below touches views.
        ImageBucketLoader.loadBuckets()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : MaybeObserver<List<ImageBucket>> {
                    // RxJava calls onSubscribe before onSuccess or onError, so this is set by the
                    // time those callbacks read it.
                    lateinit var disposable: Disposable

                    override fun onSuccess(t: List<ImageBucket>) {
                        mRvAdapter.setAlbums(t)
                        mRvAdapter.notifyDataSetChanged()
                        mRecyclerView.visibility = View.VISIBLE
                        mLoading.visibility = View.INVISIBLE
                        disposable.takeIf { !it.isDisposed }?.dispose()
                    }

                    override fun onSubscribe(d: Disposable) {
                        disposable = d
                    }

                    override fun onComplete() {
                        TODO("not implemented")
                    }

                    override fun onError(e: Throwable) {
                        // The list's visibility is left unchanged on failure; only the loading
                        // indicator is hidden.
                        mLoading.visibility = View.INVISIBLE
                        disposable.takeIf { !it.isDisposed }?.dispose()
                    }
                })
    }
}
