package tv.lorvenor.ktv.ui.songselection

import com.scwang.smartrefresh.layout.api.RefreshLayout
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener

/**
 * Refresh layout listener that ignores its callback.
 */
object NoOpRefreshListener : OnLoadMoreListener {
    /**
     * Empty on purpose: registering this makes the refresh callback do nothing.
     */
    override fun onLoadMore(refreshLayout: RefreshLayout) {
        //don't do anything
    }
}
