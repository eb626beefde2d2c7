/*
 * Shows a single select-songs button in the KTV room. Clicking it sets the room view model's
 * openSongSelectionFlag to true and reports event 0125. Every time the view is created, an entry
 * event is also sent through HiidoSDK. The fragment registers on the EventBus when it is
 * constructed and unregisters in onDestroy, so the registration lasts for the whole fragment
 * instance and not just its view.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.athena.core.event.bus.EventBus
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.main.R
import tv.lorvenor.utils.KtvStatsProperty

/**
 * description： 选歌按钮界面
 */
class SelectSongsFragment : BaseKtvRoomFragment() {

    init {
        EventBus.register(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_select_songs, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<Button>(R.id.select_songs_btn).setOnClickListener {
            // If getRoomViewModel() returns null, the flag is not set, but the click is still
            // reported.
            getRoomViewModel()?.openSongSelectionFlag?.value = true
            KtvEventReporter.reportEvent0125()
        }

        reportEntryEvent()
    }

    private fun reportEntryEvent() {
        val statisObj = KtvStatsProperty.buildProperty()
        statisObj.putString("key3", "3")
        // Reports times event 7017/0100 with key3 set to "3" for the current user id. It is sent
        // again each time the view is recreated.
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017", "0100", statisObj)
    }

    override fun onDestroy() {
        super.onDestroy()

        EventBus.unregister(this)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
