/*
 * Binds an ActionMsgData into the button chat row. The row shows the message text in white, a
 * button labelled with actionText, and an avatar loaded from iconUrl or from a local icon. A
 * button tap runs onAction and then disables the button. The disabled state is also written to
 * chatInfo, so the row keeps it when it is bound again.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.content.res.Resources
import android.support.annotation.Keep
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.imageloader.api.IImageloaderService
import tv.athena.util.AppContext
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.recyclerviewbase.BaseViewHolder

@Keep
class ActionMsgHolder(itemView: View, baseRecyclerAdapter: BaseRecyclerAdapter) :
    BaseViewHolder<ActionMsgData>(itemView, baseRecyclerAdapter) {

    private val msgText: TextView = itemView.findViewById(R.id.roomchat_notice_tv)
    private val buttonIcon: TextView = itemView.findViewById(R.id.roomchat_button_tv)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.roomchat_avatar)

    private val resources: Resources = msgText.context.resources

    override fun getContentViewId(): Int = ActionMsgData.getViewType()

    override fun updateItem(data: ActionMsgData, position: Int) {
        val chatInfo = data.chatInfo
        msgText.text = chatInfo.message
        msgText.setTextColor(resources.getColor(R.color.white))
        buttonIcon.isEnabled = chatInfo.buttonEnable
        buttonIcon.text = chatInfo.actionText
        // The listener is replaced on every bind, so it always refers to the current data.
        // Clearing buttonEnable makes the click outlast view recycling, because the enabled state
        // is read back from chatInfo on the next bind.
        buttonIcon.setOnClickListener {
            data.onAction()
            data.chatInfo.buttonEnable = false
            buttonIcon.isEnabled = false
        }

        // A non-empty iconUrl is loaded through the image loader service, and the !! throws if
        // that service is not registered. An empty or null URL shows the resource from getIconRes
        // instead.
        if (!TextUtils.isEmpty(chatInfo.iconUrl)) {
            ServiceLocator.getService(IImageloaderService::class.java)!!.
                run {
                    getRequestManager(AppContext.getAppContext()).asDrawable().load(chatInfo.iconUrl).into(avatarView)
                }
        } else {
            avatarView.setImageResource(chatInfo.getIconRes())
        }

        // Avatar clicks and row long presses report a uid of 0 to the adapter callbacks. The
        // long-press listener returns true so the event is consumed.
        avatarView.setOnClickListener {
            onHolderClicked(position, data, 0)
        }

        itemView.setOnLongClickListener {
            onHolderLongClicked(position, data, 0)
            true
        }
    }

}
