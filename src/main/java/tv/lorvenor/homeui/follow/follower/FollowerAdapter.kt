/*
 * Shows follow-list users as RecyclerView rows with an avatar, a nickname, an optional room label
 * and a follow button whose look depends on the user's state of 1, 2 or 3. Tapping the avatar,
 * name or label of a user with ktv set opens that user's room and finishes the activity. Tapping
 * the follow button changes the user's state in place and stores a click marker in states at the
 * row's position. It then redraws every row and sends a follow or unfollow request, with the
 * network work on the io scheduler and results handled on the main thread. setUsers must run
 * before any button is tapped, because states is filled only there and clicks index into it.
 */
package tv.lorvenor.homeui.follow.follower

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.auth.api.AuthManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.FollowListData
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.main.kpi.INavigator

/**
 * The activity supplies strings, is passed to navigation, and is finished after a room is opened.
 */
class FollowerAdapter(val activity: Activity) : RecyclerView.Adapter<FollowerAdapter.ViewHolder>() {
    

    /**
     * It starts as an empty list and is only cleared and refilled in place by setUsers, so
     * getItemCount returns 0 until that call.
     */
    private var users: ArrayList<FollowListData.User>? = ArrayList()

    /**
     * 上一次的点击状态
     * @type {ArrayList<Int>}
     */
    private val states: ArrayList<Int> = ArrayList()

    /**
     * The default is 0, and clicks test only for 2. In reported events, key2 is "1" when the mode
     * is 2 and "2" otherwise, and key3 is "1" on follow taps and "0" on unfollow taps.
     */
    private var mode = 0

    /**
     * This returns early only when users is null. Listeners are set on every bind because held
     * views are reused for other positions.
     */
    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val user = users?.get(position) ?: return
        val imgService = ServiceLocator.getService(IImageService::class.java)
        // A null avatarUrl becomes an empty string, so loadUrl always gets a non-null value along
        // with the default_portrait drawable.
        imgService?.loadUrl(user.userInfo.avatarUrl ?: "", holder.headCover, R.drawable.default_portrait)
        holder.nameView.text = user.userInfo.nickName

        if (user.ktv) {
            holder.roomView.visibility = View.VISIBLE
            holder.roomView.text = activity.getString(R.string.personal_following_status)

            arrayOf(holder.roomView, holder.headCover, holder.nameView).forEach {
                it.setOnClickListener {
                    val tls: INavigator? = ServiceLocator.getService(INavigator::class.java)
                    // This throws a NullPointerException if no INavigator is registered. Otherwise
                    // it opens the room of user.rid.
                    tls!!.navigateKtvRoomActivity(activity,user.rid)
                    activity.finish()
                }
            }
        } else {
            // Listeners are cleared here so that a recycled row that last showed a ktv user does
            // not keep that user's navigation.
            holder.roomView.visibility = View.GONE
            arrayOf(holder.roomView, holder.headCover, holder.nameView).forEach {
                it.setOnClickListener(null)
            }
        }

        // In state 1 the button is selected with hasFollowedIcon. In state 2 it is unselected with
        // the follow text and no icon. In state 3 it is selected with followEachOtherIcon. Any
        // other value leaves these views as the last bind left them.
        when (user.state) {
            1 -> {
                holder.followButton.text = ""
                holder.followButton.isSelected = true
                holder.hasFollowedIcon.visibility = View.VISIBLE
                holder.followEachOtherIcon.visibility = View.INVISIBLE
                arrayOf(holder.followButton).forEach { it ->
                    it.setOnClickListener {
                        KLog.info("FollowerAdapter", "arrayOf" + position)
                        // Outside mode 2, user.state stays 1 and no event is reported, but the
                        // unfollow request is still sent.
                        if (mode == 2) {
                            user.state = 2;
                            HiidoReporter.reportEvent("7011", "0111", mapOf(Pair("key1", user.userInfo.uid.toString()), Pair("key2", "1"), Pair("key3", "0")))
                        }
                        //记得刷新
                        states[position] = 1
                        // The row is redrawn before the request runs. The error path only logs and
                        // re-enables the button, so the new state is kept even if the request
                        // fails.
                        notifyDataSetChanged()
                        // The four subscribe callbacks are onNext, onError, onComplete and
                        // onSubscribe. onSubscribe makes the button unclickable while the request
                        // is pending, and error or completion makes it clickable again.
                        FollowRepository.unfollow(user.userInfo.uid, AuthManager.getAppToken(""))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(unfollowSuccessConsumer, { e ->
                                    unfollowErrorConsumer.accept(e)
                                    holder.followButton.isClickable = true
                                }, {
                                    val toastMessage = activity.getString(R.string.follow_remove_toast)
                                    ToastUtils.show(toastMessage)
                                    holder.followButton.isClickable = true
                                }, {
                                    holder.followButton.isClickable = false
                                })
                    }
                }
            }
            2 -> {
                holder.followButton.text = activity.getString(R.string.personal_follower_follow_button)
                holder.followButton.isSelected = false
                holder.hasFollowedIcon.visibility = View.INVISIBLE
                holder.followEachOtherIcon.visibility = View.INVISIBLE
                //设置点击事件
                arrayOf(holder.followButton).forEach { it ->
                    it.setOnClickListener {
                        KLog.info("FollowerAdapter", "arrayOf" + position)
                        // In mode 2 the state goes back to what the last tap left. For example, a
                        // state-3 row tapped once becomes 2 with states set to 3, and tapping
                        // again here restores 3. If states holds 0 because the row was never
                        // tapped, user.state stays 2.
                        if (mode == 2) {
                            if (states[position] == 3) {
                                user.state = 3;
                            }
                            if (states[position] == 1) {
                                user.state = 1;
                            }
                            HiidoReporter.reportEvent("7011", "0111", mapOf(Pair("key1", user.userInfo.uid.toString()), Pair("key2", "1"), Pair("key3", "1")))
                        } else {
                            // Outside mode 2, a follow tap always moves the user to state 3.
                            user.state = 3;
                            HiidoReporter.reportEvent("7011", "0111", mapOf(Pair("key1", user.userInfo.uid.toString()), Pair("key2", "2"), Pair("key3", "1")))
                        }
                        //记得刷新
                        states[position] = 2
                        notifyDataSetChanged()
                        FollowRepository.follow(user.userInfo.uid, 0, 0, AuthManager.getAppToken(""))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(unfollowSuccessHandler, { e ->
                                    unfollowErrorHandler.accept(e)
                                    holder.followButton.isClickable = true
                                }, {
                                    // The toast appears only when the request completes; an error
                                    // only logs.
                                    val toastMessage = activity.getString(R.string.follow_add_toast)
                                    ToastUtils.show(toastMessage)
                                    holder.followButton.isClickable = true
                                }, {
                                    holder.followButton.isClickable = false
                                })
                    }
                }
            }
            3 -> {
                holder.followButton.text = ""
                holder.followButton.isSelected = true
                holder.hasFollowedIcon.visibility = View.INVISIBLE
                holder.followEachOtherIcon.visibility = View.VISIBLE
                //设置点击事件
                arrayOf(holder.followButton).forEach { it ->
                    it.setOnClickListener {
                        KLog.info("FollowerAdapter", "arrayOf" + position)
                        // Both modes move the user to state 2 and differ only in the reported key2
                        // value.
                        if (mode == 2) {
                            user.state = 2;
                            HiidoReporter.reportEvent("7011", "0111", mapOf(Pair("key1", user.userInfo.uid.toString()), Pair("key2", "1"), Pair("key3", "0")))
                        } else {
                            user.state = 2;
                            HiidoReporter.reportEvent("7011", "0111", mapOf(Pair("key1", user.userInfo.uid.toString()), Pair("key2", "2"), Pair("key3", "0")))
                        }
                        // This writes through the list at this position. That is the same object
                        // as user as long as setUsers has not run since the bind.
                        users!![position].state = 2;
                        states[position] = 3
                        notifyDataSetChanged()
                        FollowRepository.unfollow(user.userInfo.uid, AuthManager.getAppToken(""))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(unfollowSuccessListener, { e ->
                                    unfollowErrorListener.accept(e)
                                    holder.followButton.isClickable = true
                                }, {
                                    val toastMessage = activity.getString(R.string.follow_remove_toast)
                                    ToastUtils.show(toastMessage)
                                    holder.followButton.isClickable = true
                                }, {
                                    holder.followButton.isClickable = false
                                })
                    }
                }
            }
        }
    }

    /**
     * attachToRoot is false because RecyclerView attaches the row itself.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            ViewHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_follower_item, parent, false))

    override fun getItemCount() = if (users != null) users!!.size else 0

    /**
     * Each view is looked up once per inflated row and reused on every bind.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val headCover: ImageView = itemView.findViewById(R.id.head_cover)
        val nameView: TextView = itemView.findViewById(R.id.follow_name)
        val roomView: TextView = itemView.findViewById(R.id.which_room)

        val followButton: TextView = itemView.findViewById(R.id.follow)//这个文字告诉用户状态

        val followEachOtherIcon: ImageView = itemView.findViewById(R.id.followEachOther)
        val hasFollowedIcon: ImageView = itemView.findViewById(R.id.hasFollowed)
    }

    /**
     * Replaces the list contents in place and resets states to one 0 per user. Clicks read and
     * write states at the row's position.
     */
    fun setUsers(datas: ArrayList<FollowListData.User>) {
        this.users?.clear()
        this.users?.addAll(datas)
        this.states.clear()
        // Each user gets a 0 marker, which matches neither 1 nor 3 in the state-2 check.
        this.users?.forEach { _ ->
            this.states.add(0)
        }
        notifyDataSetChanged()
    }

    /**
     * Nothing is redrawn here; listeners read mode at tap time, so the new mode applies from the
     * next tap.
     */
    fun setMode(mode: Int) {
        this.mode = mode
    }
}
