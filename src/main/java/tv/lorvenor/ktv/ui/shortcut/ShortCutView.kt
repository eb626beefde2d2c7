/*
 * Text view that opens the quick-reply dialog. bindTo must be called first: it gets the
 * fragment-scoped ShortViewModel that holds the entries and sets the click handler. showShortCut
 * passes those entries to ShortCutDialog. When one is picked, it sends the entry's text to the
 * channel chat, posts MessageSentEvent and reports the choice.
 */
package tv.lorvenor.ktv.ui.shortcut

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.widget.TextView
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.roomchat.api.roomchatevent.MessageSentEvent

class ShortCutView @JvmOverloads constructor(
    context: Context?,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0) : TextView(context, attrs, defStyleAttr) {

    private var viewModel: ShortViewModel? = null

    fun bindTo(fragment: Fragment) {
        // Scoped to the fragment, so binding again with the same fragment reuses the same list.
        viewModel = ViewModelProviders.of(fragment)[ShortViewModel::class.java]

        setOnClickListener {
            showShortCut(fragment)

            // key2 is "1" only when roomType is 1; any other type, or no room at all, gives "2".
            HiidoReporter.reportEvent("7016", "0123", mapOf(
                "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
            ))
        }
    }

    fun release() {
        viewModel?.release()
    }

    fun showShortCut(fragment: Fragment) {
        // Before bindTo there is no list to show, so the call returns.
        if (viewModel == null) return
        // newInstance returns null while another dialog is open, and the safe call then skips
        // show.
        ShortCutDialog.newInstance(viewModel!!.items) {
            ServiceLocator.getService(IChannelChatApi::class.java)!!.sendMessage(it.msg)
            EventBus.post(MessageSentEvent())
            HiidoReporter.reportEvent("7016", "0124", mapOf(
                "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                "key3" to it.id
            ))
        }?.show(fragment.childFragmentManager, "ShortCutDialog")
    }


}
