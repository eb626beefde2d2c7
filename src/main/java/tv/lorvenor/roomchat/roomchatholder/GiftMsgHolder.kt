/*
 * Binds a GiftMsgData to a gift row: it builds the gift sentence from the truncated sender and
 * receiver names, colors both names, loads the sender avatar and picks a gift icon. Avatar taps
 * and row long presses pass the position, data and sender uid to the base holder's hooks.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.graphics.Color
import android.support.annotation.Keep
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.imageloader.api.IImageloaderService
import tv.athena.util.AppContext
import tv.athena.widget.image.CircleImageView
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.recyclerviewbase.BaseViewHolder
import tv.lorvenor.roomchat.truncate.TextTruncator

/**

@Description: 礼物
 */
@Keep
class GiftMsgHolder(itemView: View, baseRecyclerAdapter: BaseRecyclerAdapter) : BaseViewHolder<GiftMsgData>(itemView, baseRecyclerAdapter) {

    /** 用户名称 */
    val senderText : TextView = itemView.findViewById<TextView>(R.id.roomchat_gift_sender)
    val avatarView: CircleImageView = itemView.findViewById(R.id.roomchat_avatar_iv)
    val giftView: ImageView = itemView.findViewById(R.id.gift_iv)

    /**
     * Names are cut to 13 by LorvenorStringUtil.cutString before formatting, so every span range
     * below is measured on the cut names, not the raw ones.
     */
    override fun updateItem(data: GiftMsgData, position: Int) {
        val sendUserNickName = getSubName(data.giftInfo.sendernickname)
        val recvUserNickName = getSubName(data.giftInfo.recvernickname)
        val formatContent = String.format(context.getString(R.string.screen_send_gift), sendUserNickName, recvUserNickName)
        val spannableString = SpannableString(formatContent)
        val recvNameBeginIndex = formatContent.indexOf(recvUserNickName)
        // This span assumes the formatted text starts with the sender name and covers index 0 up
        // to its length, so a 5-char name colors indices 0 to 5, end excluded.
        spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#F8E71C")), 0, sendUserNickName.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        // A result of -1 means the receiver name was not found; 0 is skipped as well, so only a
        // match after the start gets colored.
        if (recvNameBeginIndex > 0) {
            spannableString.setSpan(ForegroundColorSpan(Color.parseColor("#F8E71C")), recvNameBeginIndex, recvNameBeginIndex + recvUserNickName.length, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        senderText.text = spannableString
        // A null or empty URL shows the default portrait; otherwise the !! requires the image
        // loader service to be registered.
        if (!TextUtils.isEmpty(data.giftInfo.senderAvatarUrl)) {
            ServiceLocator.getService(IImageloaderService::class.java)!!.getRequestManager(AppContext.context)
                    .asDrawable().load(data.giftInfo.senderAvatarUrl).into(avatarView)
        } else {
            avatarView.setImageResource(R.drawable.default_portrait)
        }

        // Only gift id 1 has an icon; any other id clears the image so a reused view keeps no
        // earlier gift.
        if (data.giftInfo.giftId.toInt() == 1) {
            giftView.setImageResource(R.drawable.gift_rose_star)
        } else {
            giftView.setImageDrawable(null)
        }

        // Listeners are replaced on each bind, so they report this row's position and data;
        // returning true from the long-press listener consumes the long press.
        avatarView.setOnClickListener { onHolderClicked(position, data, data.giftInfo.senderuid) }
        itemView.setOnLongClickListener {
            onHolderLongClicked(position, data, data.giftInfo.senderuid)
            true
        }
    }

    private fun getSubName(name: String) = TextTruncator.truncate(name, 13)

    override fun getContentViewId(): Int = GiftMsgData.getViewType()
}
