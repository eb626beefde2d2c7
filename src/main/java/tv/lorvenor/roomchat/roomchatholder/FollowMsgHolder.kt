/*
 * Binds a FollowMsgData into the follow-guide row. The row shows an avatar loaded through
 * IImageService with a default portrait, the nickname, fixed guide text and a follow button.
 * Tapping the button asks IKtvRoomService to follow the user's uid and reports a HiidoReporter
 * event with room and user details. Tapping the avatar forwards that uid to the adapter's click
 * callback. The button's enabled state is the inverse of chatInfo.buttonEnable.
 */
package tv.lorvenor.roomchat.roomchatholder

import android.support.annotation.Keep
import android.view.View
import android.widget.TextView
import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.kpi.IKtvRoomService
import tv.lorvenor.roomchat.R
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.recyclerviewbase.BaseViewHolder
import tv.athena.widget.image.CircleImageView

@Keep
class FollowMsgHolder(itemView: View, baseRecyclerAdapter: BaseRecyclerAdapter) :
    BaseViewHolder<FollowMsgData>(itemView, baseRecyclerAdapter) {
    var mFollowTargetAvater: CircleImageView = itemView.findViewById(R.id.followTargetAvatar)
    var mFollowTargetName: TextView = itemView.findViewById(R.id.followTargetName)
    var mFollowTargetIntroduction: TextView = itemView.findViewById(R.id.followTargetIntroduction)
    var mFollowTarget: TextView = itemView.findViewById(R.id.followTarget)

    /**
     * Null data returns early and leaves the views as they were last bound.
     */
    override fun updateItem(data: FollowMsgData?, position: Int) {
        if (data == null) {
            return
        }

        //头像
        var imageService = ServiceLocator.getService(IImageService::class.java)
        // Without a registered IImageService the avatar is left unchanged. A null avatar URL is
        // passed on as an empty string.
        imageService?.also {
            val avatarUrl = data.chatInfo.userInfo.getAvatarUrl() ?: ""
            it.loadUrl(avatarUrl, mFollowTargetAvater, R.drawable.default_portrait)
        }
        //名字
        mFollowTargetName.text = data.chatInfo.userInfo.getNickName()
        //引导文案
        mFollowTargetIntroduction.text = context.getString(R.string.screen_follow_guide_text)
        //关注button
        mFollowTarget.text =  context.getString(R.string.screen_follow_guide_button)
        // A new listener is made on each bind, so it holds the current data.
        mFollowTarget.setOnClickListener(FollowTargetClickListener(data))
        //头像点击事件
        mFollowTargetAvater.setOnClickListener { onHolderClicked(position, data, data.chatInfo.userInfo.getUid()) }

        // This is the opposite of ActionMsgHolder: here the button is enabled only when
        // buttonEnable is false.
        mFollowTarget.isEnabled = !data.chatInfo.buttonEnable
    }

    override fun getContentViewId(): Int = FollowMsgData.getViewType()

    /**
     * A nested, not inner, class, so it holds only the FollowMsgData. The follow call and the
     * report both use that user's uid.
     */
    class FollowTargetClickListener(private val followMsgData: FollowMsgData) : View.OnClickListener {
        override fun onClick(v: View?) {
            // With no IKtvRoomService, the follow request is skipped but the event is still
            // reported. In that case key1 becomes "null", key2 is empty, and key5 and key6 are
            // "0".
            val ktvRoomService = ServiceLocator.getService(IKtvRoomService::class.java)
            ktvRoomService?.also {
                //关注目标
                it.chatRoomFollowTarget(followMsgData.chatInfo.userInfo.getUid())
            }
            //hiido统计
            HiidoReporter.reportEvent("7015", "0071", mapOf(
                Pair("key1", ktvRoomService?.getRoomId().toString()),
                Pair("key2", ktvRoomService?.getRoomType() ?: ""),
                Pair("key3", followMsgData.chatInfo.userInfo.getUid().toString()),
                Pair("key4", "1"),
                Pair("key5", if (ktvRoomService?.isOnSeat(followMsgData.chatInfo.userInfo.getUid()) == true) "1" else "0"),
                Pair("key6", if (ktvRoomService?.getOwnerUid() == followMsgData.chatInfo.userInfo.getUid()) "1" else "0"),
                Pair("key7", "3")))
        }
    }
}
