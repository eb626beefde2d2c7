/*
 * Shows a four-column grid of image paths handed over through a static slot in the companion
 * object. A caller stores the list with setImageList before the fragment reaches
 * onActivityCreated. onCreateView only inflates the layout and finds the grid and spinner views.
 * onActivityCreated then copies the pending list, builds and fills the adapter, and swaps the
 * spinner for the grid. If no list was stored, the grid stays hidden and a toast reports the
 * error.
 */
package tv.lorvenor.homeui.editor

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar

import com.home.ui.editor.album.list.adapter.SingleAlbumAdapter

import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils

import tv.lorvenor.homeui.R

/**
 * 相册
 */
class SingleAlbumFragment : Fragment() {
    companion object {
        private const val TAG = "SingleAlbumFragment"
        /**
         * Shared by every instance of the fragment and never cleared here, so a later fragment
         * reads whatever list was set last.
         */
        private var pendingImageList: List<String>? = null

        /**
         * 静态方法，用于设置imageList
         */
        fun setImageList(imageList: List<String>?) {
            pendingImageList = imageList
        }
    }

    lateinit var mRvAdapter: SingleAlbumAdapter
    lateinit var mRecyclerView: RecyclerView
    lateinit var mLoading: ProgressBar
    private var imageList: List<String>? = null

    /**
     * 在onCreateView方法中，初始化视图并实例化视图类
     */
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.fragment_single_album, container, false)
        initViews(view)
        return view
    }

    /**
     * 初始化视图接口
     */
    fun initViews(viewRoot: View) {
        mRecyclerView = viewRoot.findViewById(R.id.single_album_rv)
        mLoading = viewRoot.findViewById(R.id.single_album_loading)
    }

    /**
     * 在onActivityCreated方法中，更新imageList字段，并对RecyclerView进行配置
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The list is read here rather than in onCreateView, so a list set after the view is
        // inflated is still picked up.
        imageList = pendingImageList

        imageList?.let {
            // The host must be AvatarChooseAlbumActivity; any other host makes this cast throw.
            val activity = activity as AvatarChooseAlbumActivity

            mRvAdapter = SingleAlbumAdapter(activity)
            mRecyclerView.adapter = mRvAdapter

            val gridLayoutManager = GridLayoutManager(activity, 4)
            mRecyclerView.layoutManager = gridLayoutManager

            mRvAdapter.setImages(it)
            mRvAdapter.notifyDataSetChanged()

            mRecyclerView.visibility = View.VISIBLE
            mLoading.visibility = View.INVISIBLE
        }

        if (imageList == null) {
            KLog.d(TAG, "onActivityCreated mImageList is null")
            ToastUtils.show("Loading images error")
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
