/*
 * Renders a text chat row whose root view is itself an EmotionTextView. Binding sets the text from
 * getShowContent, colors it by the message's concrete type, and wires tap and long press on the
 * whole row to the base holder's hooks with a sender uid.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.content.res.Resources
import android.support.annotation.Keep
import android.view.View
import tv.athena.widget.emotion.EmotionTextView
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.ChatEntranceWaterInfo
import tv.lorvenor.roomchat.bean.ChatMessageInfo
import tv.lorvenor.roomchat.bean.ChatSystemCommonInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.recyclerviewbase.BaseViewHolder

/**

@Description:普通的聊天信息
 */
@Keep
class SimpleMsgHolder(itemView: View, baseRecyclerAdapter: BaseRecyclerAdapter) : BaseViewHolder<SimpleMsgData>(itemView, baseRecyclerAdapter) {

    /**
     * The cast throws if the item layout's root view is not an EmotionTextView.
     */
    private val msgText: EmotionTextView = itemView as EmotionTextView
    /**
     * Rewritten on each bind, 0 for anything but ChatMessageInfo, and read by the listeners when
     * they fire.
     */
    private var uid: Long = 0L
    private val resources: Resources = msgText.context.resources

    override fun updateItem(data: SimpleMsgData, position: Int) {
        // 更新UI
        msgText.text = data.chatInfo.getShowContent()

        val chatInfo = data.chatInfo

        // 只有普通聊天消息带有发送者uid
        uid = if (chatInfo is ChatMessageInfo) chatInfo.uid else 0L

        // Any other IChatInfo type keeps the color set by the previous bind or by the layout.
        if (chatInfo is ChatMessageInfo) {
            msgText.setTextColor(resources.getColor(R.color.white))
        } else if (chatInfo is ChatSystemCommonInfo) {
            msgText.setTextColor(resources.getColor(R.color.system_notice_color))
        } else if (chatInfo is ChatEntranceWaterInfo) {
            msgText.setTextColor(resources.getColor(R.color.channel_water))
        }

        itemView.setOnClickListener { onHolderClicked(position, data, uid) }

        itemView.setOnLongClickListener {
            onHolderLongClicked(position, data, uid)
            true
        }
    }

    override fun getContentViewId(): Int = SimpleMsgData.getViewType()


}
