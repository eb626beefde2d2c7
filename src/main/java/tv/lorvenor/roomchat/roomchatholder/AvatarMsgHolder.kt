/*
 * Binds an AvatarMsgData into the avatar chat row, and every item shows getShowContent(). When
 * chatInfo is a ChatMessageInfo, the row also shows a truncated nickname, plus a coloured "@name"
 * when toUserName is set. It loads the avatar from headerUrl or falls back to the default
 * portrait, and passes that message's uid to the click callbacks. Any other IChatInfo restores the
 * default text colour, blanks the name, shows the default portrait and reports uid 0.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.content.res.Resources
import android.graphics.Color
import android.support.annotation.Keep
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.imageloader.api.IImageloaderService
import tv.athena.util.AppContext
import tv.athena.widget.emotion.EmotionTextView
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.bean.ChatMessageInfo
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.recyclerviewbase.BaseViewHolder
import tv.lorvenor.roomchat.truncate.TextTruncator

/**
 * 带头像的聊天文本消息
 */
@Keep
class AvatarMsgHolder(itemView: View, baseRecyclerAdapter: BaseRecyclerAdapter) :
    BaseViewHolder<AvatarMsgData>(itemView, baseRecyclerAdapter) {

    private val msgText: EmotionTextView = itemView.findViewById(R.id.roomchat_message_tv)
    private val nameText: TextView = itemView.findViewById(R.id.roomchat_username_tv)
    private val avatarView: CircleImageView = itemView.findViewById(R.id.roomchat_avatar_iv)
    /**
     * Captured once at construction, before any bind changes the colour, so non-ChatMessageInfo
     * rows can restore the layout's original colours on a recycled view.
     */
    private val defaultMsgTextColors = msgText.textColors


    private val resources: Resources = msgText.context.resources

    override fun getContentViewId(): Int = AvatarMsgData.getViewType()

    override fun updateItem(data: AvatarMsgData, position: Int) {
        msgText.text = data.chatInfo.getShowContent()
        // Stays 0 unless the info is a ChatMessageInfo. Both click listeners capture this value.
        var chatUid = 0L
        if (data.chatInfo is ChatMessageInfo) {
            val chatInfo = data.chatInfo
            msgText.setTextColor(resources.getColor(R.color.white))
            chatInfo as ChatMessageInfo

            val name = chatInfo.nickName
            val nameSub = getSubName(name)
            nameText.setTextColor(resources.getColor(R.color.name_color1))


            // The span starts at nameSub.length, so it covers the space and the "@" part. For the
            // names "Amy" and "Bob", the text "Amy @Bob" is coloured from index 3 up to 8.
            if (!TextUtils.isEmpty(chatInfo.toUserName)) { //包含@相关文案
                val atName = "@" + getSubName(chatInfo.toUserName)
                val textName = "$nameSub $atName"
                val nameText = SpannableString(textName)
                val atTextColor = Color.parseColor("#00FFDE")
                nameText.setSpan(
                    ForegroundColorSpan(atTextColor),
                    nameSub.length,
                    nameText.length,
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                // "this." is needed because the local SpannableString shadows the nameText field.
                this.nameText.text = nameText
            } else {
                this.nameText.text = nameSub
            }

            // An empty headerUrl shows the default portrait, and the !! throws if the image loader
            // service is not registered.
            if (!TextUtils.isEmpty(chatInfo.headerUrl)) {
                ServiceLocator.getService(IImageloaderService::class.java)!!.
                    run {
                        getRequestManager(AppContext.getAppContext()).asDrawable().load(chatInfo.headerUrl)
                            .into(avatarView)
                    }

            } else {
                avatarView.setImageResource(R.drawable.default_portrait)
            }
            chatUid = chatInfo.uid
        } else {
            msgText.setTextColor(defaultMsgTextColors)
            nameText.text = ""
            avatarView.setImageResource(R.drawable.default_portrait)
        }

        avatarView.setOnClickListener {
            onHolderClicked(position, data, chatUid)
        }
        itemView.setOnLongClickListener {
            onHolderLongClicked(position, data, chatUid)
            true
        }
    }


    /**
     * Delegates to TextTruncator.truncate with a limit of 13. It is applied to both the sender's
     * name and the @ target.
     */
    private fun getSubName(name: String): String {
        return TextTruncator.truncate(name, 13)
    }

}
