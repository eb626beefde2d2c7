package tv.lorvenor.ktv.ui.songselection

import com.scwang.smartrefresh.layout.a.h
import com.scwang.smartrefresh.layout.c.b

/**
 * Refresh layout listener that ignores its callback.
 */
object NoOpRefreshListener : b {
    /**
     * Empty on purpose: registering this makes the refresh callback do nothing.
     */
    override fun a(refreshLayout: h) {
        //don't do anything
    }
}
