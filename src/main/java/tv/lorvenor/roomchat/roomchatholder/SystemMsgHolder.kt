/*
 * Binds a system-message row: the text always comes from getShowContent in white, while the avatar
 * depends on the message type. A UserSystemMessageInfo supplies a uid and an avatar URL, a
 * ChatSystemCommonInfo picks a built-in icon by resIconType, and anything else clears the avatar.
 * Avatar taps and row long presses pass the position, data and that uid to the base holder.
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
import tv.lorvenor.roomchat.bean.ChatSystemCommonInfo
import tv.lorvenor.roomchat.bean.UserSystemMessageInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.recyclerviewbase.BaseViewHolder

/**

@Description:系统信息
 */
@Keep
class SystemMsgHolder(itemView: View, baseRecyclerAdapter: BaseRecyclerAdapter) : BaseViewHolder<SystemMsgData>(itemView, baseRecyclerAdapter) {

    private val msgText: TextView = itemView.findViewById(R.id.roomchat_system_tv)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.roomchat_avatar_iv)
    private val resources: Resources = msgText.context.resources

    override fun updateItem(data: SystemMsgData, position: Int) {
        // 更新UI
        msgText.text = data.chatInfo.getShowContent()
        msgText.setTextColor(resources.getColor(R.color.white))
        // Stays 0 unless the message is a UserSystemMessageInfo; the listeners below capture this
        // per-bind value.
        var uid: Long = 0

        val chatInfo = data.chatInfo
        if (chatInfo is UserSystemMessageInfo) {
            uid = chatInfo.userInfo.uid
            val imgUrl = chatInfo.userInfo.avatarUrl
            // A null or empty URL falls back to the default portrait; otherwise the !! requires
            // the image loader service to be registered.
            if (!TextUtils.isEmpty(imgUrl)) {
                ServiceLocator.getService(IImageloaderService::class.java)!!.getRequestManager(AppContext.context)
                        .asDrawable().load(imgUrl).into(avatarView)
            } else {
                avatarView.setImageResource(R.drawable.default_portrait)
            }
        } else if (chatInfo is ChatSystemCommonInfo) {
            // Only icon types 1 and 2 set an image; any other value clears it.
            when (chatInfo.resIconType) {
                1 -> {
                    avatarView.setImageResource(R.drawable.icon_music_notice)
                }
                2 -> {
                    avatarView.setImageResource(R.drawable.icon_system_notice)
                }
                else -> avatarView.setImageDrawable(null)
            }
        } else {
            // Clearing here keeps a reused view from showing the previous row's avatar or icon.
            avatarView.setImageDrawable(null)
        }

        // Only the avatar responds to taps; long presses cover the whole row and are consumed by
        // returning true.
        avatarView.setOnClickListener { onHolderClicked(position, data, uid) }
        itemView.setOnLongClickListener {
            onHolderLongClicked(position, data, uid)
            true
        }
    }

    override fun getContentViewId(): Int = SystemMsgData.getViewType()

}
