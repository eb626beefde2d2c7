/*
 * Shows the room's audience seats as a one-column list and turns each seat tap into an action
 * chosen by the seat state and by whether the current user owns the room. onViewCreated gets
 * activity-scoped view models, sets the layout manager and calls setupAudienceList, which binds
 * the adapter and the click listener and observes seat data and singing state. Message handlers,
 * fed by the binder, refresh the row of a speaking user and ask the user to accept or reject the
 * owner's invitation to a seat. Owner actions go through a reused popup whose buttons call
 * SeatRequestViewModel and report the choice.
 */
package tv.lorvenor.ktv.ui.audiencearea

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.GridLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import kotlinx.android.synthetic.main.fragment_audience_area.*
import tv.athena.annotations.MessageHandler
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.Seat
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.ktv.event.SpeakerStartEvent
import tv.lorvenor.ktv.event.SpeakerStopEvent
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.ui.BaseKtvRoomFragment
import tv.lorvenor.ktv.ui.SeatMenuPopup
import tv.lorvenor.ktv.ui.audiencearea.seatlist.AudienceAreaAdapter
import tv.lorvenor.ktv.viewmodel.AudienceViewModel
import tv.lorvenor.ktv.viewmodel.MVControllerViewModel
import tv.lorvenor.ktv.viewmodel.SeatRequestViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.service.OwInviteToSeatEvent

class AudienceAreaFragment : BaseKtvRoomFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_audience_area, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        //获取观众席ViewModel
        audienceViewModel = ViewModelProviders.of(activity!!).get(AudienceViewModel::class.java)
        // Both view models come from the activity, so other fragments of the same activity share
        // these instances.
        seatRequestViewModel = ViewModelProviders.of(activity!!).get(SeatRequestViewModel::class.java)
        //使用@see SingleSpanSizeLookup 代表一个 item view 占 recycler 一行
        //观众列表网格排列
        gridLayoutManager = GridLayoutManager(activity as Context?, audienceViewModel!!.seatList.size)
        // This replaces the span count passed to the constructor (the seat list size), so the grid
        // has one column and each seat fills a whole row.
        gridLayoutManager.spanCount = 1   //每行Item个数
        gridLayoutManager.spanSizeLookup = SingleSpanSizeLookup()
        audience_list.layoutManager = gridLayoutManager
        setupAudienceList()
    }

    private var mvControllerViewModel: MVControllerViewModel? = null

    private fun setupAudienceList() {
        audienceAreaAdapter = AudienceAreaAdapter()
        //观众席位的默认显示数据设置
        audienceAreaAdapter.setSeats(audienceViewModel!!.seatList);
        //观众席位的Item点击回调事件处理
        audienceAreaAdapter.setListener(object : AudienceAreaAdapter.OnSeatClickListener {
            override fun onSeatClick(itemView: View, seatIndex: Int, seatInfo: Seat) {
                // The state is 0 for an empty seat, 1 for an occupied seat and 2 for a locked
                // seat; any other value does nothing.
                when (seatInfo.state) {
                    //空麦位：房主点击空麦位，可以锁定或邀请，其它人点击空麦位，为上麦请求
                    0 -> {
                        // With no current room, the user is treated as not the owner.
                        val roomOwner = KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId())?:false
                        if (roomOwner) {
                            val anchor = itemView.findViewById<View>(R.id.audience_avatar)
                            showSeatMenuPopup(anchor, seatInfo.index, seatInfo.state)
                        } else {
                            //其它人点击空麦位，为上麦请求
                            KtvRoomHolder.getRoom()?.let { seatRequestViewModel?.takeSeat(it.roomUid, seatInfo.index) }
                            // This is reported even when there is no room and no seat request is
                            // sent.
                            KtvEventReporter.reportEvent0121()
                        }
                    }
                    //麦位已有人：跳转个人资料页
                    1 -> {
                        val navigator = ServiceLocator.getService(INavigator::class.java)
                        // fragmentManager!! throws if the fragment is no longer attached.
                        navigator?.navigatePersonalMaterialDialogFragment(fragmentManager!!, seatInfo.audience?.uid)
                    }
                    //麦锁定：房主点击另有菜单，其它人点击弹吐司
                    2 -> {
                        val roomOwner = KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId())?:false
                        if (roomOwner) {
                            val anchor = itemView.findViewById<View>(R.id.audience_avatar)
                            showSeatMenuPopup(anchor, seatInfo.index, seatInfo.state)
                        } else {
                            ToastUtils.show(getString(R.string.seat_audience_locked_toast))
                        }
                    }
                }
            }
        })
        audience_list.adapter = audienceAreaAdapter
        //订阅观众席位的数据变化
        audienceViewModel!!.seatLiveData.observe(this, Observer { audioInfoList ->
            audienceAreaAdapter.setSeats(audioInfoList)
        })
        //订阅控制器的变化
        getMvControllerViewModel()!!.isSinging.observe(this, Observer { it ->
            audienceAreaAdapter.showMic = it!!
            // A change of showMic can affect every row, so the whole list is redrawn, not a single
            // item.
            audienceAreaAdapter.notifyDataSetChanged();
        });
    }

    /**
     * Lazily caches the activity-scoped view model. It returns null only if the activity is gone
     * before the first call, and in that case the !! in setupAudienceList throws.
     */
    private fun getMvControllerViewModel(): MVControllerViewModel? {
        if (mvControllerViewModel == null && activity != null) {
            mvControllerViewModel = ViewModelProviders.of(activity!!).get(MVControllerViewModel::class.java)
        }
        return mvControllerViewModel
    }

    @MessageHandler
    fun onSpeakStart(event: SpeakerStartEvent) {
        // Passing the uid as the payload to notifyItemChanged lets the adapter update only the
        // speaking indicator of that row, not bind it again fully.
        val index = audienceViewModel!!.getSeatIndexByUid(event.uid)
        audienceAreaAdapter.notifyItemChanged(index, event.uid)
    }

    @MessageHandler
    fun onSpeakStop(event: SpeakerStopEvent) {
        val index = audienceViewModel!!.getSeatIndexByUid(event.uid)
        audienceAreaAdapter.notifyItemChanged(index, event.uid)
    }


    /**
     * Gives each item one span, so with a span count of 1 every seat takes a full row.
     */
    class SingleSpanSizeLookup : GridLayoutManager.SpanSizeLookup() {

        override fun getSpanSize(position: Int): Int {
            return 1
        }
    }

    override fun onDestroyView() {
        // The flag is set before the adapter is cleared, so it is already in effect when the
        // RecyclerView lets go of the adapter.
        audienceAreaAdapter.releaseOnDetach = true
        audience_list.adapter = null
        super.onDestroyView()
    }

    private var seatMenuPopup: SeatMenuPopup? = null
    //房主点击麦位时弹出邀请、锁定、解锁菜单
    private fun showSeatMenuPopup(anchor: View, index: Int, offset: Int) {
        // The popup is created once and reused. Its button listeners are set again on each call,
        // so they always act on the seat index of the latest tap.
        if (seatMenuPopup == null) {
            seatMenuPopup = SeatMenuPopup(anchor.context)
        }

        seatMenuPopup?.contentView?.findViewById<View>(R.id.invite_btn)?.setOnClickListener {
            (activity as KtvRoomActivity).showAudiencePop(true)
            reportSeatAction(1)
            seatMenuPopup?.dismiss()
        }

        seatMenuPopup?.contentView?.findViewById<View>(R.id.lock_btn)?.setOnClickListener {
            // getRoom()!! throws if the room has gone away while the menu is open.
            seatRequestViewModel?.lockOrUnlockSeat(KtvRoomHolder.getRoom()!!.roomUid, true, index)
            reportSeatAction(2)
            seatMenuPopup?.dismiss()
        }

        seatMenuPopup?.contentView?.findViewById<View>(R.id.unlock_btn)?.setOnClickListener {
            seatRequestViewModel?.lockOrUnlockSeat(KtvRoomHolder.getRoom()!!.roomUid, false, index)
            reportSeatAction(3)
            seatMenuPopup?.dismiss()
        }
        seatMenuPopup?.showAtAnchor(anchor, Gravity.BOTTOM, offset)
    }

    // reportSeatAction of MENU option
    private fun reportSeatAction(option:Int) {
        // With no current room, key1 is the text "null", and key2 is "2" unless the room type is
        // exactly 1. The option is 1 for invite, 2 for lock and 3 for unlock.
        val map = mapOf(
                "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                "key3" to option.toString()
        )
        // The three keys are sent together under fixed event identifiers.
        HiidoReporter.reportEvent("7016", "0122", map)
    }

    @MessageHandler
    fun onKrOwInviteToSeat(event: OwInviteToSeatEvent) {
        KLog.i(SeatRequestViewModel.TAG,"onKrOwInviteToSeat event" + event.data?.audience);
        context?.let {
            // A context can still exist while the fragment is leaving, so this skips showing a
            // dialog for a fragment that is being removed.
            if (isRemoving || isDetached) return
            AlertDialog.Builder(it, R.style.CommonConfirmDialog)
                    .setMessage(getString(R.string.invite_seat_dialog2))
                    .setNegativeButton(getString(R.string.invite_seat_dialog_reject)) { dialog, _ ->
                        dialog.dismiss()
                        // With no current room, the reply is sent with room uid 0.
                        seatRequestViewModel?.rejectOwInviteToSeat(KtvRoomHolder.getRoom()?.roomUid ?: 0L)
                    }
                    .setPositiveButton(getString(R.string.invite_seat_dialog_confirm)) { dialog, _ ->
                        seatRequestViewModel?.acceptOwInviteToSeat(KtvRoomHolder.getRoom()?.roomUid ?: 0L)
                        dialog.dismiss()
                    }
                    .show()
        }
    }

    /**
     * Set in setupAudienceList. A speaker event that arrives before onViewCreated throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var audienceAreaAdapter: AudienceAreaAdapter

    private lateinit var gridLayoutManager: GridLayoutManager

    private var seatRequestViewModel: SeatRequestViewModel? = null
    /**
     * Set in onViewCreated. The message handlers use it with !!, so they depend on the view having
     * been created.
     */
    private var audienceViewModel: AudienceViewModel? = null
}
