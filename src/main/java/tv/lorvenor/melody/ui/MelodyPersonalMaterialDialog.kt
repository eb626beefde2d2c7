/*
 * Shows a centered dialog with a user's avatar, nickname and received-flower count, plus close,
 * report, follow and @ buttons. One of the two companion show() overloads builds the arguments and
 * opens the dialog. onActivityCreated then sets up the window, gets the activity-scoped view model
 * and calls loadArguments. That method binds the profile, wires the clicks and sends a view
 * report. bindUserInfo picks the profile and decides which buttons stay visible. It then starts
 * the follow-state and gift lookups, whose results update the views on the main thread. Clicks
 * first check the service connection; follow and unfollow results flip isFollowing and post an
 * event.
 */
package tv.lorvenor.melody.ui

import tv.athena.util.view.requireView
import android.annotation.SuppressLint
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.schedulers.Schedulers
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.service.api.ConnectStatus
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.ktv.api.GiftRepository
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.main.service.ILorvenorService
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.viewmodel.PersonalMaterialViewModel
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent
import tv.lorvenor.widget.imageview.XuanCircleImageView

class MelodyPersonalMaterialDialog : BaseDialogFragment()  {

    /**
     * Target user id. It is 0 when no "extra_uid" argument was given, and bindUserInfo may replace
     * it with the uid of the fallback profile.
     */
    private var uid: Long = 0L
    /**
     * Profile from the "user_info" argument, used only when the view model has nothing cached for
     * uid.
     */
    private var userInfo: UserInfo? = null
    private var viewModel: PersonalMaterialViewModel? = null
    /**
     * Last state code from the relationship lookup; 1 and 3 both count as following.
     */
    private var followState = 0
    /**
     * Decides whether a follow-button click unfollows or follows. It is set by the lookup and by
     * successful follow or unfollow answers.
     */
    private var isFollowing = false
    /**
     * 是否需要展示@ box
     */
    private var withAt = false
    /**
     * Caller context code, defaulting to 1. Source 3 drops room keys from reports, and only source
     * 1 with withAt keeps the side-by-side @ and follow buttons.
     */
    private var source = 1
    /**
     * Holds the two lookup subscriptions so onDestroyView can cancel them.
     */
    private val disposables = CompositeDisposable()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val window: Window = dialog.window
        val winParams = window.attributes
        winParams.gravity = Gravity.CENTER
        window.attributes = winParams

        return inflater.inflate(R.layout.melody_fragment_dialog_one_oneself, container, false)
    }

    /**
     * The feature request must come before super, because DialogFragment's onActivityCreated puts
     * the content view into the dialog, and features cannot be requested once content is set.
     * initViewModel must run before loadArguments, since bindUserInfo reads the view model.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        dialog.window.setLayout(WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT)
        dialog.setCanceledOnTouchOutside(true)
        initViewModel()
        loadArguments()
    }

    private fun initViewModel() {
        // The view model is scoped to the host activity, so profiles it holds are shared with that
        // activity's other screens; activity!! throws if the fragment is detached.
        viewModel = ViewModelProviders.of(activity!!).get(PersonalMaterialViewModel::class.java)
    }

    @SuppressLint("CheckResult")
    private fun loadArguments() {
        // Each show() overload fills only one of "user_info" and "extra_uid", so the other
        // argument is null or 0 here.
        userInfo = arguments?.getParcelable("user_info")
        uid = arguments?.getLong("extra_uid") ?: 0L
        source = arguments?.getInt("source", 1) ?: 1
        withAt = arguments?.getBoolean("with_at", false) ?: false
        bindUserInfo()
        bindClickListeners()
        // Relation is "1" when viewing one's own profile and "2" otherwise.
        val relation = if (uid == AccountManager.getUserId()) "1" else "2"
        // Room keys come from RoomHolder; with no current room, each becomes the string "null",
        // because toString is called on a null value.
        if (source != 3) {
            HiidoReporter.reportEvent(
                "7024",
                "0155",
                mapOf(
                    "key1" to RoomHolder.getRoom()?.status.toString(),
                    "key2" to RoomHolder.getRoom()?.roomType.toString(),
                    "key3" to RoomHolder.getRoom()?.roomId.toString(),
                    "key4" to relation,
                    "key5" to source.toString()
                )
            )
        } else {
            HiidoReporter.reportEvent(
                "7024",
                "0155",
                mapOf(
                    "key4" to relation,
                    "key5" to source.toString()
                )
            )
        }
    }

    private fun bindUserInfo() {
        // A profile cached in the view model wins. The argument UserInfo is only a fallback, and
        // its uid then overwrites the argument uid (the argument uid is kept if it is null).
        var userInfo = viewModel?.getUserInfo(uid)
        if (userInfo == null) {
            userInfo = this.userInfo
            // Example: opened with a profile whose uid is 42 and with nothing cached, uid becomes
            // 42 before the follow and gift lookups use it.
            this@MelodyPersonalMaterialDialog.uid = userInfo?.uid ?: uid
        }
        // A null or empty URL shows the default portrait. If no image service is registered,
        // nothing is loaded.
        if (!TextUtils.isEmpty(userInfo?.avatarUrl)) {
            ServiceLocator.getService(IImageService::class.java)?.loadUrl(
                userInfo?.avatarUrl ?: "",
                requireView().findViewById(R.id.personal_avatar)
            )
        } else {
            requireView().findViewById<XuanCircleImageView>(R.id.personal_avatar)
                .setImageResource(R.drawable.default_portrait)
        }
        // A null profile or nickname leaves the name empty.
        requireView().findViewById<TextView>(R.id.personal_name).text = userInfo?.nickName

        // In every case except source 1 with withAt, this hides the @, side follow and divider and
        // shows the centered follow button. Both follow buttons share one listener, so following
        // works either way.
        if (source != 1 || !withAt) {
            requireView().findViewById<TextView>(R.id.personal_at).visibility = View.INVISIBLE // no at
            requireView().findViewById<TextView>(R.id.personal_follow).visibility = View.INVISIBLE // no follow
            requireView().findViewById<View>(R.id.personal_divider).visibility = View.INVISIBLE // no divider
            // show centered follow without at
            requireView().findViewById<TextView>(R.id.personal_follow_center).visibility = View.VISIBLE
        }
        // Runs after the previous block, so one's own profile also hides the centered follow
        // button and the report button. The follow lookup is skipped, but the gift count is still
        // loaded.
        if (AccountManager.getUserId() == uid) {
            requireView().findViewById<TextView>(R.id.personal_at).visibility = View.INVISIBLE // no at
            requireView().findViewById<TextView>(R.id.personal_follow).visibility = View.INVISIBLE // no follow
            requireView().findViewById<View>(R.id.personal_divider).visibility = View.INVISIBLE // no divider
            requireView().findViewById<TextView>(R.id.personal_follow_center).visibility = View.INVISIBLE // no follow
            requireView().findViewById<TextView>(R.id.personal_accusation).visibility = View.INVISIBLE // no accusation
        } else {
            loadFollowState()
        }
        loadGiftScore()
    }

    /**
     * The unfollowed look is shown first, so the buttons read "follow" until the answer arrives. A
     * non-zero code keeps that look and leaves isFollowing unchanged; errors only reach
     * FollowErrorHandler's log.
     */
    private fun loadFollowState() {
        showFollowText()
        FollowRepository.getFollowRelationShip(
            AccountManager.getUserId(),
            uid
        )
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ followRelationShip ->
                when (followRelationShip.code) {
                    0 -> {
                        // Example: state 3 sets isFollowing to true and switches to the followed
                        // look; state 2 gives the plain follow look.
                        followState = followRelationShip.data.state
                        if (followState == 1 || followState == 3) {
                            isFollowing = true
                            showFollowedText()
                        } else {
                            isFollowing = false
                            showFollowText()
                        }
                        KLog.info("PersonalMaterialDialog", "followStateWithUser: ${followRelationShip.code}," +
                                "${followRelationShip.data.state}")
                    }
                    else -> {
                        KLog.info("PersonalMaterialDialog", "followStateWithUser error, score error")
                    }
                }

            }, FollowErrorHandler).let { disposables.add(it) }
    }

    /**
     * Asks for uid's gift data, with 1 as the second argument. On code 0 the flower count is
     * written as "x" followed by the count, for example 12 gives "x12". requireView is safe to
     * call here only because onDestroyView clears this subscription before the view goes away.
     */
    private fun loadGiftScore() {
        GiftRepository
            .getUserGift(uid, 1)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ repoGiftScore ->
                when (repoGiftScore.code) {
                    0 -> {
                        requireView().findViewById<TextView>(R.id.personal_flowers).apply {
                            text = "x${repoGiftScore.data.receiveCount}"
                        }
                    }
                    else -> {
                        KLog.info("PersonalMaterialDialog", "Getting gift error, score error")
                    }
                }
            }, GiftErrorHandler).let { disposables.add(it) }
    }

    private fun bindClickListeners() {
        requireView().findViewById<ImageView>(R.id.personal_close).setOnClickListener { dismiss() }
        // Report needs a bound service. Otherwise a toast is shown and nothing else happens; when
        // connected, the dialog closes and a ReportDialog opens for uid with mode 2.
        requireView().findViewById<TextView>(R.id.personal_accusation).setOnClickListener { it ->
            if (!isServiceConnected()) {
                ToastUtils.show(R.string.network_disconnected)
                return@setOnClickListener
            }
            //举报
            this@MelodyPersonalMaterialDialog.dismiss()
            ReportDialog.showReportDialog(fragmentManager!!, uid, 2)
        }
        // The shared follow-button handler works from isFollowing: it unfollows when that is true
        // and follows otherwise.
        val giftListener = View.OnClickListener { it ->
            if (!isServiceConnected()) {
                ToastUtils.show(R.string.network_disconnected)
                return@OnClickListener
            }
            if (isFollowing) {
                // The app token is fetched with an empty default.
                FollowRepository.unfollow(uid, AuthManager.getAppToken(""))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ followResult ->
                        when (followResult.code) {
                            // Only code 0 changes state. It then reports, shows a toast, switches
                            // to the follow look, clears isFollowing and posts the current user id
                            // and the target uid for other listeners.
                            0 -> {
                                //上报关注事件
                                reportFollowEvent(false)
                                ToastUtils.showFor(R.string.follow_remove_toast, 0)
                                KLog.info("PersonalMaterialDialog", "Unfollow success, message is ${followResult.message}")
                                showFollowText()
                                isFollowing = false
                                EventBus.post(SecondLongEvent(AccountManager.getUserId(), uid))
                            }
                        }
                    }, PersonalMaterialErrorLoggerOne)
            } else {
                // Follows uid, passing 0 for the two middle arguments.
                FollowRepository.follow(uid, 0, 0, AuthManager.getAppToken(""))
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe({ followResult ->
                        when (followResult.code) {
                            // On code 0 the steps mirror unfollow, but set isFollowing to true and
                            // post a LongPairEvent; other codes are only logged.
                            0 -> {
                                //上报关注事件
                                reportFollowEvent(true)
                                ToastUtils.showFor(R.string.profile_follow_success_toast, 0)
                                KLog.info("PersonalMaterialDialog", "Follow success, message is ${followResult.message}")
                                showFollowedText()
                                isFollowing = true
                                EventBus.post(LongPairEvent(AccountManager.getUserId(), uid))
                            }
                            else -> {
                                KLog.error("PersonalMaterialDialog", "Follow failed code: ${followResult.code}, message: ${followResult.message}")
                            }
                        }
                    }, PersonalMaterialErrorLoggerTwo)
            }

        }
        requireView().findViewById<TextView>(R.id.personal_follow).setOnClickListener(giftListener)
        requireView().findViewById<TextView>(R.id.personal_follow_center).setOnClickListener(giftListener)
        // The @ button reports, opens the input screen for uid and then dismisses. It is visible
        // only for source 1 with withAt and when the target is not the current user.
        requireView().findViewById<TextView>(R.id.personal_at).setOnClickListener { it ->
            if (!isServiceConnected()) {
                ToastUtils.show(R.string.network_disconnected)
                return@setOnClickListener
            }
            reportAtEvent()
            InputFragment.showInputFragment(fragmentManager!!, uid)
            this@MelodyPersonalMaterialDialog.dismiss()
        }
    }

    /**
     * 上报关注事件
     * @param follow true->follow false->unfollow
     */
    private fun reportFollowEvent(follow: Boolean) {
        //渠道数据 
        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("melody_interact")
        // Example: a follow from source 2 sends key5 "1" and key6 "4". Sources 1, 2 and 3 map to
        // "3", "4" and "5", and any other source maps to "0".
        val followKey = if (follow) "1" else "0"
        val fromKey = when (source) {
            1 -> "3"
            2 -> "4"
            3 -> "5"
            else -> "0"
        }
        // The same split as in loadArguments: source 3 leaves out the room keys.
        if (source != 3) {
            HiidoReporter.reportEvent(
                "7024",
                "0156",
                mapOf(
                    "key1" to RoomHolder.getRoom()?.status.toString(),
                    "key2" to RoomHolder.getRoom()?.roomType.toString(),
                    "key3" to RoomHolder.getRoom()?.roomId.toString(),
                    "key4" to uid.toString(), // 对方uid
                    "key5" to followKey, // 是否关注，未关注0，已关注1
                    "key6" to fromKey // 来源
                )
            )
        } else {
            HiidoReporter.reportEvent(
                "7024",
                "0156",
                mapOf(
                    "key4" to uid.toString(), // 对方uid
                    "key5" to followKey, // 是否关注，未关注0，已关注1
                    "key6" to fromKey // 来源
                )
            )
        }
    }

    /**
     * 上报at事件
     */
    private fun reportAtEvent() {
        // Room keys are always sent, and with no room they become "null".
        HiidoReporter.reportEvent(
            "7024",
            "0157",
            mapOf(
                "key1" to RoomHolder.getRoom()?.status.toString(),
                "key2" to RoomHolder.getRoom()?.roomType.toString(),
                "key3" to RoomHolder.getRoom()?.roomId.toString(),
                "key4" to uid.toString() // 对方uid
            )
        )
    }

    /**
     * Followed look: black text on the side button, orange on the centered one. Skipped once the
     * view is gone, as a follow answer can arrive after the dialog closed.
     */
    private fun showFollowedText() {
        view?.findViewById<TextView>(R.id.personal_follow)?.apply {
            setTextColor(Color.parseColor("#000000"))
            setText(R.string.profile_followed)
        }
        view?.findViewById<TextView>(R.id.personal_follow_center)?.apply {
            setTextColor(Color.parseColor("#FF4A00"))
            setText(R.string.profile_followed)
        }
    }

    /**
     * Unfollowed look: both buttons are orange with the follow text. The calls are null-safe for
     * late answers, as in showFollowedText.
     */
    private fun showFollowText() {
        view?.findViewById<TextView>(R.id.personal_follow)?.apply {
            setTextColor(Color.parseColor("#FF4A00"))
            setText(R.string.profile_follow)
        }
        view?.findViewById<TextView>(R.id.personal_follow_center)?.apply {
            setTextColor(Color.parseColor("#FF4A00"))
            setText(R.string.profile_follow)
        }
    }

    override fun onDestroyView() {
        // Clearing cancels the lookup callbacks, which call requireView and would throw once the
        // view is destroyed. clear, unlike dispose, leaves the composite usable if the view is
        // created again.
        disposables.clear()
        super.onDestroyView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Releasing the guard lets the next show() call open a new dialog.
        instance = null
    }

    private fun isServiceConnected(): Boolean {
        // The connection counts only when the service exists and its status is BINDED; a missing
        // service counts as not connected.
        val lorvenorService = ServiceLocator.getService(ILorvenorService::class.java) ?: return false
        return lorvenorService.connectStatus == ConnectStatus.BINDED
    }

    companion object {

        /**
         * Single-dialog guard. show() sets it before opening, and onDismiss clears it, so any
         * show() call in between is ignored.
         */
        private var instance: MelodyPersonalMaterialDialog? = null

        /**
         * Opens the dialog by id; a null uid is stored as 0.
         */
        fun show(mFragmentManager: FragmentManager, uid: Long?, source: Int, withAt: Boolean) {
            if (instance == null) {
                instance = MelodyPersonalMaterialDialog()
                val args = Bundle()
                args.putLong("extra_uid", uid ?: 0)
                args.putInt("source", source)
                args.putBoolean("with_at", withAt)
                instance!!.arguments = args
                instance!!.show(mFragmentManager, "PersonalMaterial")
            }
        }

        /**
         * Opens the dialog with a profile and no id, so uid starts at 0 until bindUserInfo takes
         * it from the profile.
         */
        fun show(mFragmentManager: FragmentManager, info: UserInfo?, source: Int, withAt: Boolean) {
            if (instance == null) {
                instance = MelodyPersonalMaterialDialog()
                val args = Bundle()
                args.putParcelable("user_info", info)
                args.putInt("source", source)
                args.putBoolean("with_at", withAt)
                instance!!.arguments = args
                instance!!.show(mFragmentManager, "PersonalMaterial")
            }
        }
    }
}
