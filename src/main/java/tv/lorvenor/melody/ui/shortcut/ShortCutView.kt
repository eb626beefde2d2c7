/*
 * Text view that opens the quick-reply dialog when tapped and sends the picked reply to the room
 * chat. bind must run first with the hosting fragment: it gets the fragment-scoped ShortViewModel
 * that holds the entries and sets the click handler. Until then viewModel stays null and
 * showShortCut does nothing. Each tap and each sent reply is reported with the current room's
 * status, type and id.
 */
package tv.lorvenor.melody.ui.shortcut

import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.support.v4.app.Fragment
import android.util.AttributeSet
import android.widget.TextView
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.roomchat.api.roomchatevent.MessageSentEvent

class ShortCutView : TextView {
    private var viewModel: ShortViewModel? = null

    @JvmOverloads
    constructor(context: Context?, attrs: AttributeSet?, defStyleAttr: Int = 0) : super(context, attrs, defStyleAttr)

    fun bind(fragment: Fragment) {
        // ViewModelProviders.of(fragment) returns the same ShortViewModel for the fragment's
        // lifetime, so entries load once per fragment, not once per bind.
        viewModel = ViewModelProviders.of(fragment).get(ShortViewModel::class.java)
        setOnClickListener {
            showShortCut(fragment)
            // With no current room, each of the three values becomes the string "null", because
            // toString is called on a null value.
            HiidoReporter.reportEvent("7023", "0152",
                    mapOf(
                            Pair("key1", RoomHolder.getRoom()?.status.toString()),
                            Pair("key2", RoomHolder.getRoom()?.roomType.toString()),
                            Pair("key3", RoomHolder.getRoom()?.roomId.toString())
                    ))
        }
    }

    fun release() {
        viewModel?.clear()
    }

    fun showShortCut(fragment: Fragment) {
        viewModel?.shortCuts?.let { shortCuts ->
            val shotcutDialog = ShortCutDialog.show(shortCuts) { shortCutData ->
                val api = ServiceLocator.getService(IChannelChatApi::class.java)!!
                api.sendMessage(shortCutData.msg)
                // The reply is sent first and then MessageSentEvent is posted; the report adds the
                // entry id as key4.
                EventBus.post(MessageSentEvent())
                HiidoReporter.reportEvent("7023", "0153",
                        mapOf(
                                Pair("key1", RoomHolder.getRoom()?.status.toString()),
                                Pair("key2", RoomHolder.getRoom()?.roomType.toString()),
                                Pair("key3", RoomHolder.getRoom()?.roomId.toString()),
                                Pair("key4", shortCutData.id)
                        ))
            }
            // The child fragment manager ties the dialog to the fragment passed to bind.
            shotcutDialog?.show(fragment.childFragmentManager, "ShortCutDialog")
        }
    }
}
