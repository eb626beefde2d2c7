/*
 * Shows the room's chat feed in a vertical list, adding messages as the view model's processor
 * hands them over and reacting to bus events. Messages that arrive before the view exists are
 * buffered and flushed once the adapter is built. The autoScroll flag is refreshed on each
 * scroll-state change and records whether the list can still move down. At the bottom, new items
 * pull the list to the end; otherwise a new-message tip appears. Follow events toggle the button
 * on matching FollowMsgData rows, and the first visible row fades as it scrolls past the top.
 */
package tv.lorvenor.roomchat

import android.arch.lifecycle.ViewModelProviders
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.util.DimensUtils
import tv.lorvenor.main.kpi.IKtvRoomService
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.RoomChatItemClickEvent
import tv.lorvenor.roomchat.api.roomchatevent.MessageSentEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent
import tv.lorvenor.roomchat.api.roomchatevent.UpdateChatRoomAdapterEvent
import tv.lorvenor.roomchat.recyclerviewbase.BaseAdapterData
import tv.lorvenor.roomchat.recyclerviewbase.BaseRecyclerAdapter
import tv.lorvenor.roomchat.roomchatholder.ActionMsgData
import tv.lorvenor.roomchat.roomchatholder.ActionMsgHolder
import tv.lorvenor.roomchat.roomchatholder.AvatarMsgData
import tv.lorvenor.roomchat.roomchatholder.AvatarMsgHolder
import tv.lorvenor.roomchat.roomchatholder.FollowMsgData
import tv.lorvenor.roomchat.roomchatholder.FollowMsgHolder
import tv.lorvenor.roomchat.roomchatholder.GiftMsgData
import tv.lorvenor.roomchat.roomchatholder.GiftMsgHolder
import tv.lorvenor.roomchat.roomchatholder.HagoAdData
import tv.lorvenor.roomchat.roomchatholder.HagoAdMsgHolder
import tv.lorvenor.roomchat.roomchatholder.SimpleMsgData
import tv.lorvenor.roomchat.roomchatholder.SimpleMsgHolder
import tv.lorvenor.roomchat.roomchatholder.SystemMsgData
import tv.lorvenor.roomchat.roomchatholder.SystemMsgHolder

class RoomChatFragment : Fragment() , MsgProcessor.MsgProcessedListener {

    /**
     * Null until initRecyclerView runs. onMsgProcessed relies on that null to decide whether to
     * buffer, and several methods assert it with !!, so they expect the view to be set up.
     */
    var adapter: BaseRecyclerAdapter? = null
        private set

    lateinit var mChatRecyclerView: RecyclerView

    lateinit var roomChatModel: RoomChatModel

    /**
     * Holds messages processed while adapter is still null. initRecyclerView adds them to the
     * adapter in arrival order and then resets this to null.
     */
    private var pendingMessages: ArrayList<BaseAdapterData>? = null

    /**
     * True while the list can still scroll down, meaning the user is away from the bottom. False
     * means the newest row is in view.
     */
    var autoScroll = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        roomChatModel = ViewModelProviders.of(this).get(RoomChatModel::class.java)
        // The processor is wired up before any view exists, which is why onMsgProcessed has to
        // cope with a null adapter.
        roomChatModel.initMsgProcessor(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.layout_roomchat, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupViews(view)
        EventBus.register(this)
    }

    /**
     * 初始化View相关的内容
     */
    private fun setupViews(view: View) {
        // 初始化 RecyclerView
        initRecyclerView(view)
    }

    private fun initRecyclerView(view: View) {
        // 初始化 RecyclerView
        mChatRecyclerView = view.findViewById(R.id.chat_ry)
        val layoutManager = LinearLayoutManager(context).apply {
            orientation = LinearLayoutManager.VERTICAL
        }
        mChatRecyclerView.layoutManager = layoutManager
        adapter = BaseRecyclerAdapter(context)
        mChatRecyclerView.adapter = adapter
        // Holders are registered before the buffered data is added, so each buffered item's view
        // type already has a holder when the list binds it.
        registerHolders()
        pendingMessages?.forEach { adapter!!.addData(it) }
        pendingMessages = null

        // Only positive uids are forwarded. The event's boolean is false for a tap and true for
        // the long press below.
        adapter!!.setOnHolderClickListener { _: Int, _: BaseAdapterData, uid: Long ->
            if (uid > 0) {
                EventBus.post(RoomChatItemClickEvent(false, uid))
            }
        }
        adapter!!.setOnHolderLongClickListener { _: Int, _: BaseAdapterData, uid: Long ->
            if (uid > 0) {
                EventBus.post(RoomChatItemClickEvent(true, uid))
            }
        }

        // 给 RecyclerView 配置滚动监听事件
        mChatRecyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {

            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // canScrollVertically(1) is false once the list rests at its bottom edge, so
                // reaching the end clears autoScroll and hides the tip.
                autoScroll = recyclerView!!.canScrollVertically(1)
                if (!autoScroll) {
                    hideNewMessageTips()
                }
            }

            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                val mLayoutManager = recyclerView?.layoutManager
                if (recyclerView != null && mLayoutManager != null) {
                    // The first visible row fades by how far it has slid past the top. The last
                    // visible row is reset to full opacity, because a row view faded earlier can
                    // be rebound lower in the list.
                    val linearLayoutManager = mLayoutManager as LinearLayoutManager
                    val firstPosition = linearLayoutManager.findFirstVisibleItemPosition()
                    updateViewAlpha(mLayoutManager.findViewByPosition(firstPosition))
                    // For an empty list the position is NO_POSITION and no view is found, so the
                    // method returns here.
                    val lastVisible = mLayoutManager.findViewByPosition(linearLayoutManager.findLastVisibleItemPosition()) ?: return
                    lastVisible.setAlpha(1f)
                }
            }
        })

        view.findViewById<TextView>(R.id.new_message_tips).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // Clearing autoScroll means the next processed message scrolls the list again
                // instead of showing the tip.
                mChatRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
                autoScroll = false
                hideNewMessageTips()
            }
        })
    }

    @RuntimeMethodAnnotation
    fun onScrollToBottom(event: MessageSentEvent) {
        if (autoScroll) {
            mChatRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
            autoScroll = false
        }
    }

    @RuntimeMethodAnnotation
    fun onKrFollowSingerSuccess(event: LongPairEvent) {
        KLog.info("RoomChatFragment", "RoomChatFragment onKrFollowSingerSuccess $event")
        val adapterList = adapter?.getmData()

        if (adapterList?.isNotEmpty() == true) {
            adapterList.forEach {
                if (it is FollowMsgData) {
                    if (it.chatInfo.userInfo.getUid() == event.second) {
                        it.chatInfo.buttonEnable = true
                        notifyAdapter()
                    }
                }

            }
        }
    }

    @RuntimeMethodAnnotation
    fun onKrUnfollowSingerSuccess(event: SecondLongEvent) {
        KLog.info("RoomChatFragment", "RoomChatFragment onKrUnfollowSingerSuccess $event")
        val adapterList = adapter?.getmData()
        if (adapterList?.isNotEmpty() == true) {
            adapterList.forEach {
                if (it is FollowMsgData) {
                    if (it.chatInfo.userInfo.getUid() == event.second) {
                        it.chatInfo.buttonEnable = false
                        notifyAdapter()
                    }
                }
            }
        }
    }

    @RuntimeMethodAnnotation
    fun onUpdateChatRoomAdapter(event: UpdateChatRoomAdapterEvent) {
        adapter!!.getmData().forEach {
            if (it is FollowMsgData) {
                if (it.chatInfo.userInfo.getUid() == event.targetUid) {
                    it.chatInfo.buttonEnable = true
                }
            }
        }
        adapter!!.notifyDataSetChanged()
        val ktvRoomService = ServiceLocator.getService(IKtvRoomService::class.java)
        ktvRoomService?.requestFollowAndGiftStatus(event.targetUid)
        // LongPairEvent is also handled by onKrFollowSingerSuccess, which matches on its second
        // value, here targetUid.
        EventBus.post(LongPairEvent(AccountManager.getUserId(), event.targetUid))
    }

    /**
     * Sets alpha from how far the view's top lies from the list's top, relative to the view's
     * height. With fadeStartRatio 0 and fadeMultiplier 1.5, a row half scrolled out has ratio 0.5,
     * newAlpha 0.75 and alpha 0.25. At ratio 0.7, newAlpha is 1.05, so alpha clamps to 0.
     */
    private fun updateViewAlpha(view: View?) {
        if (view == null) {
            return
        }
        var dy = Math.abs(view.y)
        // Offset and height both pass through pxToDp, so the ratio compares values in the same
        // unit.
        dy = DimensUtils.pxToDp(dy.toInt(), context).toFloat()
        val dh = DimensUtils.pxToDp(view.height, context)

        // 滚动距离占整个 view 高度的百分比
        val ratio = dy * 1f / dh * 1f

        // Nothing fades until the ratio passes fadeStartRatio, and beyond that point only the
        // excess counts.
        val alphaRatio = if (ratio > fadeStartRatio) (ratio - fadeStartRatio) else 0f

        // 透明度随滚出比例递减, 最低为 0
        val newAlpha = alphaRatio * fadeMultiplier
        view.setAlpha(1 - if (newAlpha > 1) 1f else  fadeMultiplier * alphaRatio)
    }


    /**
     * Before the view is built, messages are queued. Afterwards each one is appended, and the list
     * follows it to the end only if the user was already at the bottom; otherwise the new-message
     * tip is shown.
     */
    override fun onMsgProcessed(msg: BaseAdapterData) {
        if (adapter == null) {
            if (pendingMessages == null) {
                pendingMessages = ArrayList()
            }
            pendingMessages!!.add(msg)
        } else {
            adapter!!.addData(msg)
            if (!autoScroll) {
                mChatRecyclerView.scrollToPosition(adapter!!.itemCount - 1)
            } else {
                showNewMessageTips()
            }
        }
    }

    fun notifyAdapter() {
        adapter?.notifyDataSetChanged()
    }

    private fun showNewMessageTips() {
        // Both views are reached through view?, so calls made after the fragment's view is gone
        // have no effect.
        view?.findViewById<TextView>(R.id.new_message_tips)?.visibility = View.VISIBLE
        view?.findViewById<ImageView>(R.id.new_message_arrow)?.visibility = View.VISIBLE
    }

    fun hideNewMessageTips() {
        view?.findViewById<TextView>(R.id.new_message_tips)?.visibility = View.INVISIBLE
        view?.findViewById<ImageView>(R.id.new_message_arrow)?.visibility = View.INVISIBLE
    }

    fun registerHolders() {
        // Maps each holder class to its data type's view type. The adapter must be non-null, which
        // initRecyclerView ensures by calling this right after creating it.
        adapter!!.registerHolder(SimpleMsgHolder::class.java, SimpleMsgData.getViewType())
        adapter!!.registerHolder(GiftMsgHolder::class.java, GiftMsgData.getViewType())
        adapter!!.registerHolder(AvatarMsgHolder::class.java, AvatarMsgData.getViewType())
        adapter!!.registerHolder(SystemMsgHolder::class.java, SystemMsgData.getViewType())
        adapter!!.registerHolder(FollowMsgHolder::class.java, FollowMsgData.getViewType())
        adapter!!.registerHolder(ActionMsgHolder::class.java, ActionMsgData.getViewType())
        adapter!!.registerHolder(HagoAdMsgHolder::class.java, HagoAdData.getViewType())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Balances the register call in onViewCreated, so the fragment leaves the bus together
        // with its view.
        EventBus.unregister(this)
        KLog.info("RoomChatFragment", "onDestroyView")
    }

    companion object {

        /**
         * Fraction of a row's height that must scroll out before fading begins. A value of 0
         * starts the fade at once.
         */
        private var fadeStartRatio: Float = 0f

        /**
         * alpha 变化的放大因子
         */
        private var fadeMultiplier = 1.5f
    }

}
