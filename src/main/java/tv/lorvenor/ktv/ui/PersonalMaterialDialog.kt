/*
 * Shows a profile card for one user of the current KTV room, identified by the uid passed in the
 * fragment arguments. Setup runs in a fixed order. The window is styled first. The activity-scoped
 * BottomAreaViewModel is fetched next, so its follow and gift status map is ready. Then the user
 * info, the seat-dependent button layout and the click handlers are bound. Clicks send follow or
 * unfollow requests through FollowRepository, open the report, mention and kick flows, or make
 * seat requests on the room held by KtvRoomHolder, and most actions also send a HiidoReporter
 * event. A companion-held instance makes sure at most one dialog is opened through show at a time,
 * and onDismiss clears it.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.TextView

import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.AuthManager
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.FollowResult
import tv.lorvenor.homeui.follow2.FollowRepository
import tv.lorvenor.ktv.KtvRoomActivity
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.report.KtvEventReporter
import tv.lorvenor.ktv.viewmodel.BottomAreaViewModel
import tv.lorvenor.main.R
import tv.lorvenor.roomchat.api.roomchatevent.LongPairEvent
import tv.lorvenor.roomchat.api.roomchatevent.SecondLongEvent
import tv.lorvenor.widget.imageview.XuanCircleImageView

/**
 * <p> 个人资料页面
 *
 * @property viewModel 与bottom view model共用一个
 * @property followed 是否已关注
 */
class PersonalMaterialDialog : BaseDialogFragment() {

    /**
     * Set in initViewModel from the activity's ViewModelProviders scope, so it is the same
     * BottomAreaViewModel object the hosting activity uses. It is null until onActivityCreated,
     * and every use goes through ?., so a null model only skips the status lookup and the mic and
     * refresh updates.
     */
    private var viewModel: BottomAreaViewModel? = null

    /**
     * Centers the window and makes its background transparent before inflating. The !! on dialog
     * and window means this only works when the fragment is shown as a dialog whose window already
     * exists.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        dialog!!.window!!.let {
            val params = it.attributes
            params.gravity = Gravity.CENTER
            it.attributes = params
            it.setBackgroundDrawableResource(R.color.transparent)
        }
        // attachToRoot is false because DialogFragment puts the returned view into the dialog
        // itself.
        return inflater.inflate(R.layout.fragment_dialog_one_oneself, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        // requestFeature has to run before the dialog gets its content, which DialogFragment
        // installs during super.onActivityCreated. Calling it after the super call would make the
        // window throw.
        dialog!!.window!!.requestFeature(Window.FEATURE_NO_TITLE)
        super.onActivityCreated(savedInstanceState)
        // Sized after the super call, once the content is in place. Wrap-content in both
        // directions lets the layout decide the dialog size.
        dialog!!.window!!.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog!!.setCanceledOnTouchOutside(true)

        // The view model must be set before setupContent, because bindUserInfo reads
        // followAndGiftStatusMap from it. Swapping the two calls would make the status null and
        // send bindUserInfo into its logging branch.
        initViewModel()
        setupContent()
    }


    private fun initViewModel() {
        // Scoping to activity!! rather than to the fragment is what shares the model. activity!!
        // throws if the fragment is not attached.
        viewModel = ViewModelProviders.of(activity!!).get(BottomAreaViewModel::class.java)
    }

    private fun setupContent() {
        // show always writes this key, storing 0L for a null uid. So uid is null here only when
        // arguments is null, and a missing uid arrives as 0.
        val uid = arguments?.getLong("extra_uid")

        // The same mapping is repeated in every report below: roomType 1 gives "1", and any other
        // value, including a missing room, gives "2".
        val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
        // "1" only when the viewed uid equals the signed-in user's id. For example, with own id
        // 42, opening uid 42 gives "1" and opening uid 7 gives "2".
        val relation = if (uid != null && uid == AccountManager.getUserId()) "1" else "2"

        // Sent once per setup. With no room, the string template turns the null roomUid into the
        // text "null" for key1.
        HiidoReporter.reportEvent(
                "7015",
                "0070", mapOf(
                "key1" to "${KtvRoomHolder.getRoom()?.roomUid}",
                "key2" to model,
                "key3" to relation
        ))

        // All three steps call requireView(). That succeeds here because onActivityCreated runs
        // after onCreateView has returned the inflated view.
        bindUserInfo(uid)
        updateSeatButtons(uid)
        bindClickListeners(uid)
    }

    /**
     * Mirrors what the two follow buttons show, and decides whether a follow click sends unfollow
     * or follow. bindUserInfo sets it from the view model status, and only successful responses
     * flip it. An unrecognised status leaves it at its previous value, false on first bind.
     */
    private var followed = false

    /**
     * Fills the avatar, nickname, follow buttons and flower count from the current room and the
     * shared status map.
     */
    fun bindUserInfo(uid: Long?) {
        val room = KtvRoomHolder.getRoom()

        // Looks in the audience first and falls back to getUserInfo2, with a null uid looked up as
        // -1. If both lookups give null, the nickname text is set to null.
        val userInfo = room?.getAudience2(uid ?: -1L)?.userInfo ?: KtvRoomHolder.getRoom()?.getUserInfo2(uid ?: -1L)

        val avatarUrl = userInfo?.avatarUrl

        // A null or empty URL shows default_portrait. With a URL, if ServiceLocator returns no
        // IImageService, the avatar is left as inflated.
        if (!TextUtils.isEmpty(avatarUrl)) {
            ServiceLocator.getService(IImageService::class.java)?.apply {
                loadUrl(userInfo?.avatarUrl
                        ?: "", requireView().findViewById<XuanCircleImageView>(R.id.personal_avatar))
            }
        } else {
            requireView().findViewById<XuanCircleImageView>(R.id.personal_avatar)
                    .setImageResource(R.drawable.default_portrait)
        }

        requireView().findViewById<TextView>(R.id.personal_name).text = userInfo?.nickName

        // A missing map entry, or a null model, gives a null status, which lands in the logging
        // branch below.
        val followAndGift = viewModel?.followAndGiftStatusMap?.get(uid)
        val status = followAndGift?.followStatus

        // Status 1 or 3 shows both follow buttons as followed in black and sets followed. Status 2
        // or 0 shows them as follow in orange and clears it. Any other value, including null,
        // leaves the buttons and the field untouched and only logs.
        if (status == 1 || status == 3) {
            arrayOf(requireView().findViewById<TextView>(R.id.personal_follow), requireView().findViewById(R.id.host_following)).forEach {
                it.setTextColor(Color.parseColor("#000000"))
                it.setText(R.string.profile_followed)
            }
            followed = true
        } else if (status == 2 || status == 0) {
            arrayOf(requireView().findViewById<TextView>(R.id.personal_follow), requireView().findViewById(R.id.host_following)).forEach {
                it.setTextColor(Color.parseColor("#FF4A00"))
                it.setText(R.string.profile_follow)
            }
            followed = false
        } else {
            KLog.e("PersonalMaterialDialog", "followState error: ${followAndGift?.followStatus}")
        }

        // Set and made visible whatever the status branch did. For example, receiveCount 12 shows
        // "x12".
        requireView().findViewById<TextView>(R.id.personal_flowers).text = "x${followAndGift?.receiveCount}"
        requireView().findViewById<TextView>(R.id.personal_flowers).visibility = View.VISIBLE
    }

    /**
     * Wires the close, report, follow, mention and remove handlers. Each one captures the uid read
     * in setupContent, and most check the room connection before acting.
     */
    fun bindClickListeners(uid: Long?) {

        // Closing needs no connection check; it only dismisses.
        requireView().findViewById<ImageView>(R.id.personal_close).setOnClickListener { dismiss() }

        requireView().findViewById<TextView>(R.id.personal_accusation).setOnClickListener {
            // Unlike the other buttons, this one also treats a missing room (null isConnected) as
            // disconnected and shows the toast.
            if (KtvRoomHolder.getRoom()?.isConnected == true) {
                dismiss()
                // This dialog is dismissed before the report dialog opens, and a null uid is
                // passed to the report dialog as -1.
                ReportDialog.showReportDialog(fragmentManager!!, uid ?: -1L)

                val roomId = "${KtvRoomHolder.getRoom()?.roomUid}"
                val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
                val uidText = "$uid"
                // "1" when isOnSeat reports the uid seated, with a null uid checked as 0.
                // Otherwise "0", including when there is no room.
                val isOnline = if (KtvRoomHolder.getRoom()?.isOnSeat(uid ?: 0L) == true) "1" else "0"
                HiidoReporter.reportEvent("7015", "0074", mapOf(
                        "key1" to roomId,
                        "key2" to model,
                        "key3" to uidText,
                        "key4" to isOnline
                ))
            } else {
                ToastUtils.toast(R.string.network_disconnected)
            }
        }

        // personal_follow and host_following share one handler, so whichever of the two is visible
        // in the current seat layout behaves the same.
        arrayOf(requireView().findViewById<TextView>(R.id.personal_follow), requireView().findViewById(R.id.host_following)).forEach {
            it.setOnClickListener { view ->
                if (KtvRoomHolder.getRoom()?.isConnected == false) {
                    ToastUtils.toast(R.string.network_disconnected)
                } else {
                    // The button stays disabled until the success or error callback re-enables it.
                    // This stops repeated taps from sending a second request while one is pending.
                    view.isEnabled = false
                    // The followed field, not the button text, picks between unfollow and follow.
                    if (followed) {
                        // Runs the request on the io scheduler and delivers results on the main
                        // thread, so the callbacks may touch views and the view model. A null uid
                        // is sent as -1.
                        FollowRepository.unfollow(uid
                                ?: -1L, AuthManager.getAppToken(""))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<FollowResult> {
                                    view.isEnabled = true
                                    // Only code 0 is treated as success. Any other code re-enables
                                    // the button but leaves the text, followed and the view model
                                    // unchanged.
                                    if (it.code == 0) {
                                        ToastUtils.showFor(R.string.follow_remove_toast, 0)
                                        KLog.e("PersonalMaterialDialog", "Unfollow success, message is ${it.message}")
                                        // When the unfollowed uid matches the room owner's uid,
                                        // micEnabled in the shared model is set to false.
                                        if (uid == KtvRoomHolder.getRoom()?.ownerInfo?.uid) {
                                            viewModel?.micEnabled?.value = false
                                        }
                                        // Skipped when the dialog was closed before the answer.
                                        val root = this@PersonalMaterialDialog.view
                                        if (root != null) arrayOf(root.findViewById<TextView>(R.id.personal_follow), root.findViewById(R.id.host_following)).forEach {
                                            it.setTextColor(Color.parseColor("#FF4A00"))
                                            it.setText(R.string.profile_follow)
                                        }

                                        // Updated even when the view is gone, so the next bind or
                                        // click sees the new state.
                                        followed = false
                                        // 更新礼物、被关注的数量
                                        viewModel?.fetchFollowAndGiftStatus(uid
                                                ?: -1L)
                                        // Posts the signed-in user's id and the target uid (0 when
                                        // null) so other subscribers learn of the unfollow.
                                        EventBus.post(SecondLongEvent(AccountManager.getUserId(), uid ?: 0L))
                                    }
                                }, Consumer<Throwable> {
                                    view.isEnabled = true
                                    KLog.e("PersonalMaterialDialog", "NetWork error, $it")
                                })
                        // Reported right after subscribing, without waiting for the result, so it
                        // is sent even if the request later fails.
                        KtvEventReporter.reportFollowStatus(uid ?: 0L, "0", "2")
                    } else {
                        // Follow also passes 1L and the room uid, with -1 when there is no room,
                        // along with the target uid and app token.
                        FollowRepository.follow(uid
                                ?: -1L, 1L, KtvRoomHolder.getRoom()?.roomUid
                                ?: -1L, AuthManager.getAppToken(""))
                                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                .subscribe(Consumer<FollowResult> {
                                    view.isEnabled = true
                                    // Success mirrors the unfollow path: it shows a toast, sets
                                    // micEnabled to true when the target is the owner, updates the
                                    // text if the view still exists, and refreshes the status map.
                                    if (it.code == 0) {
                                        ToastUtils.showFor(R.string.profile_follow_success_toast, 0)
                                        KLog.e("PersonalMaterialDialog", "Follow success, message is ${it.message}")
                                        if (uid == KtvRoomHolder.getRoom()?.ownerInfo?.uid) {
                                            viewModel?.micEnabled?.value = true
                                        }
                                        // Skipped when the dialog was closed before the answer.
                                        val root = this@PersonalMaterialDialog.view
                                        if (root != null) arrayOf(root.findViewById<TextView>(R.id.personal_follow), root.findViewById(R.id.host_following)).forEach {
                                            it.setTextColor(Color.parseColor("#000000"))
                                            it.setText(R.string.profile_followed)
                                        }

                                        followed = true
                                        viewModel?.fetchFollowAndGiftStatus(uid
                                                ?: -1L)                                      // 更新礼物、被关注的数量
                                        // Posts the same pair of ids as the unfollow path, but as
                                        // a LongPairEvent.
                                        EventBus.post(LongPairEvent(AccountManager.getUserId(), uid ?: 0L))
                                    } else {
                                        // A nonzero code only logs a warning. The button was
                                        // already re-enabled and followed stays false.
                                        KLog.w("PersonalMaterialDialog", "krFollow failed code: ${it.code}, message: ${it.message}")
                                    }
                                }, Consumer<Throwable> {
                                    view.isEnabled = true
                                    KLog.e("PersonalMaterialDialog", "NetWork error, $it")
                                })
                        // Same immediate report as the unfollow path, with "1" in place of "0".
                        KtvEventReporter.reportFollowStatus(uid ?: 0L, "1", "2")
                    }
                }

            }
        }

        arrayOf(requireView().findViewById<TextView>(R.id.personal_at), requireView().findViewById(R.id.host_at)).forEach {
            // hideAudiencePop runs before the connection check, so it happens even when the click
            // is then refused. The cast requires the host activity to be a KtvRoomActivity.
            it.setOnClickListener {
                (activity as KtvRoomActivity).hideAudiencePop()

                if (KtvRoomHolder.getRoom()?.isConnected == false) {
                    ToastUtils.toast(R.string.network_disconnected)
                    return@setOnClickListener
                }

                // InputFragment receives the nullable uid as is. The fragment manager is read
                // before this dialog is dismissed.
                InputFragment.show(fragmentManager!!, uid)
                dismiss()

                val roomId = "${KtvRoomHolder.getRoom()?.roomUid}"
                val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
                HiidoReporter.reportEvent("7015", "0076", mapOf(
                        "key1" to roomId,
                        "key2" to model,
                        "key3" to "$uid"
                ))
            }
        }
        // Tapping remove sends event "0072" and closes this dialog right away. Event "0073" and
        // the kick are sent only if the user confirms in the AlertDialog.
        requireView().findViewById<TextView>(R.id.host_remove).setOnClickListener {
            if (KtvRoomHolder.getRoom()?.isConnected == false) {
                ToastUtils.toast(R.string.network_disconnected)
                return@setOnClickListener
            }
            // The confirm dialog built below is a separate AlertDialog created from context!!. It
            // is not a child of this fragment.
            dismiss()

            val roomId = "${KtvRoomHolder.getRoom()?.roomUid}"
            val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
            val uidText = "$uid"
            val isOnline = if (KtvRoomHolder.getRoom()?.isOnSeat(uid ?: 0L) == true) "1" else "0"

            HiidoReporter.reportEvent("7015", "0072", mapOf(
                    "key1" to roomId,
                    "key2" to model,
                    "key3" to uidText,
                    "key4" to isOnline
            ))

            // The positive button kicks uid from the room uid, using -1 when there is no room.
            // uid!! throws if the dialog was opened without a uid. The negative button only closes
            // the prompt.
            AlertDialog.Builder(context!!, R.style.CommonConfirmDialog)
                    .setMessage(getString(R.string.profile_remove_remind_dialog))
                    .setPositiveButton(getString(R.string.profile_remove_remind_confirm)) { _, _ ->
                        KtvRoomHolder.getRoom()?.ownerKick(
                                KtvRoomHolder.getRoom()?.roomUid ?: -1L, uid!!)

                        val roomId = "${KtvRoomHolder.getRoom()?.roomUid}"
                        val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
                        val uidText = "$uid"
                        // Read after ownerKick was called, so key4 reflects the room's seat state
                        // at that moment rather than before the kick.
                        val isOnline = if (KtvRoomHolder.getRoom()?.isOnSeat(uid ?: 0L) == true) "1" else "0"
                        HiidoReporter.reportEvent("7015", "0073", mapOf(
                                "key1" to roomId,
                                "key2" to model,
                                "key3" to uidText,
                                "key4" to isOnline
                        ))
                    }
                    .setNegativeButton(getString(R.string.profile_remove_remind_cancel)) { _, _ -> }
                    .create()
                    .show()
        }
    }

    // 根据对方与自己的麦位类型设置按钮
    fun updateSeatButtons(uid: Long?) {
        // Sets the visibility of the personal row (accusation, divider, follow, at, wheat) and the
        // host row (following, remove, at). The choice depends on two getSeatIndex values: the
        // viewed uid's (index) and the signed-in user's (my). If either is null or outside 1 to 4,
        // nothing is changed and the layout defaults stay. INVISIBLE keeps a view's space, while
        // GONE removes it, so the two are not interchangeable here.
        val index = KtvRoomHolder.getRoom()?.getSeatIndex(uid ?: -1L)

        // Viewed index 4. With my 4, everything except wheat becomes invisible and wheat is
        // removed. With my 1, 2 or 3, the personal row shows and the host row and wheat are GONE.
        if (index != null && index == 4) {
            val my = KtvRoomHolder.getRoom()?.getSeatIndex(AccountManager.getUserId())
            if (my != null && my == 4) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at),
                        requireView().findViewById(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.INVISIBLE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            } else if ((my != null && my == 3) || (my != null && my == 2)) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.GONE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            } else if (my != null && my == 1) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.GONE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            }
        } else if (index != null && index == 3) {
            val my = KtvRoomHolder.getRoom()?.getSeatIndex(AccountManager.getUserId())
            if (my != null && my == 4) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_wheat),
                        requireView().findViewById(R.id.personal_divider), requireView().findViewById(R.id.host_following),
                        requireView().findViewById(R.id.host_remove), requireView().findViewById(R.id.host_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.personal_at), requireView().findViewById(R.id.personal_follow))
                        .forEach { it.visibility = View.INVISIBLE }
                bindLeaveSeatButton(KtvRoomHolder.getRoom()?.roomUid ?: 0L, uid)
            } else if (my != null && my == 3) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at),
                        requireView().findViewById(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.INVISIBLE }
                if (uid == null || uid != AccountManager.getUserId()) {
                    requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
                } else {
                    requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.VISIBLE
                    bindRemoveSeatButton()
                }
            } else if (my != null && my == 2) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.INVISIBLE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            } else if (my != null && my == 1) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.INVISIBLE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            }
        } else if (index != null && index == 2) {
            val my = KtvRoomHolder.getRoom()?.getSeatIndex(AccountManager.getUserId())
            if (my != null && my == 4) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_wheat),
                        requireView().findViewById(R.id.personal_divider), requireView().findViewById(R.id.host_following),
                        requireView().findViewById(R.id.host_remove), requireView().findViewById(R.id.host_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.personal_at), requireView().findViewById(R.id.personal_follow))
                        .forEach { it.visibility = View.GONE }
                bindLeaveSeatButton(KtvRoomHolder.getRoom()?.roomUid ?: 0L, uid)
            } else if (my != null && my == 3) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.INVISIBLE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            } else if (my != null && my == 2) {
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.INVISIBLE }

                if (uid == null || uid != AccountManager.getUserId()) {
                    arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                            requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                            .forEach { it.visibility = View.VISIBLE }
                    requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
                } else {
                    arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                            requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                            .forEach { it.visibility = View.INVISIBLE }
                    requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.VISIBLE
                    bindRemoveSeatButton()
                }
            } else if (my != null && my == 1) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.GONE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            }
        } else if (index != null && index == 1) {
            val my = KtvRoomHolder.getRoom()?.getSeatIndex(AccountManager.getUserId())
            if (my != null && my == 4) {
                arrayOf<View>(requireView().findViewById(R.id.personal_wheat),
                        requireView().findViewById(R.id.personal_accusation),
                        requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.host_following),
                        requireView().findViewById(R.id.host_remove),
                        requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.VISIBLE }
                arrayOf<TextView>(requireView().findViewById(R.id.personal_at),
                        requireView().findViewById(R.id.personal_follow)).forEach { it.visibility = View.GONE }

                requireView().findViewById<TextView>(R.id.personal_wheat).let {
                    it.text = getString(R.string.profile_invite_seat)
                    it.setOnClickListener {
                        // Like the other seat actions, a missing room passes this check. The
                        // invite call then needs both the room's roomUid and uid to be non-null,
                        // or the !! throws.
                        if (KtvRoomHolder.getRoom()?.isConnected == false) {
                            ToastUtils.toast(R.string.network_disconnected)
                            return@setOnClickListener
                        }

                        // 邀请上麦位
                        KtvRoomHolder.getRoom()?.ownerInviteToSeat(
                                KtvRoomHolder.getRoom()?.roomUid!!, uid!!)
                        // Dismissed right after sending the invite, without waiting for any
                        // result.
                        dismiss()

                        val roomId = "${KtvRoomHolder.getRoom()?.roomUid}"
                        val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
                        HiidoReporter.reportEvent("7015", "0078", mapOf(
                                "key1" to roomId,
                                "key2" to model,
                                "key3" to "$uid",
                                "key4" to "1"
                        ))
                    }
                }
            } else if ((my != null && my == 3) || (my != null && my == 2)) {
                arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                        requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                        .forEach { it.visibility = View.VISIBLE }
                arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_at),
                        requireView().findViewById(R.id.host_remove)).forEach { it.visibility = View.GONE }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            } else if (my != null && my == 1) {
                if (uid == null || uid != AccountManager.getUserId()) {
                    arrayOf(requireView().findViewById<TextView>(R.id.host_following), requireView().findViewById(R.id.host_remove),
                            requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.GONE }
                    arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                            requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at))
                            .forEach { it.visibility = View.VISIBLE }
                } else {
                    arrayOf<View>(requireView().findViewById(R.id.personal_accusation), requireView().findViewById(R.id.personal_divider),
                            requireView().findViewById(R.id.personal_follow), requireView().findViewById(R.id.personal_at),
                            requireView().findViewById(R.id.host_following), requireView().findViewById(R.id.host_remove),
                            requireView().findViewById(R.id.host_at)).forEach { it.visibility = View.INVISIBLE }
                }
                requireView().findViewById<TextView>(R.id.personal_wheat).visibility = View.GONE
            }
        }
    }

    /**
     * Turns personal_wheat into a force-leave-seat button for uid. roomUid is captured at bind
     * time, as 0 when there was no room, and is not re-read on click.
     */
    fun bindLeaveSeatButton(roomUid: Long, uid: Long?) {
        // Replacing the click listener here overrides any earlier binding of personal_wheat, so
        // the last bind call wins.
        requireView().findViewById<TextView>(R.id.personal_wheat).let {
            it.text = getString(R.string.profile_force_leave_seat2)
            it.setOnClickListener {
                if (KtvRoomHolder.getRoom()?.isConnected == false) {
                    ToastUtils.toast(R.string.network_disconnected)
                    return@setOnClickListener
                }
                // 踢下麦位
                KtvRoomHolder.getRoom()?.requestForceLeaveSeat(roomUid, uid!!)?.subscribe({ }, { e ->
                    KLog.e("PersonalMaterialDialog", "requestMuteSeat error, $e")
                    // Any error from the request shows the disconnected toast, whatever the cause.
                    ToastUtils.toast(R.string.network_disconnected)
                })
                // The label is reset to the invite text and the dialog is dismissed immediately,
                // without waiting for the request to succeed.
                requireView().findViewById<TextView>(R.id.personal_wheat).text = getString(R.string.profile_invite_seat)
                dismiss()

                val roomId = "${KtvRoomHolder.getRoom()?.roomUid}"
                val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
                val uidText = "$uid"
                HiidoReporter.reportEvent("7015", "0079", mapOf(
                        "key1" to roomId,
                        "key2" to model,
                        "key3" to uidText,
                        "key4" to "1"
                ))
            }
        }
    }

    /**
     * Turns personal_wheat into a leave-seat button. requestLeaveSeat is given only the room uid,
     * with no target uid, and this binding is used only when the viewed uid equals the signed-in
     * user's id.
     */
    fun bindRemoveSeatButton() {
        requireView().findViewById<TextView>(R.id.personal_wheat).let {
            it.text = getString(R.string.profile_remove_seat_user2)

            it.setOnClickListener {
                if (KtvRoomHolder.getRoom()?.isConnected == false) {
                    ToastUtils.toast(R.string.network_disconnected)
                    return@setOnClickListener
                }
                // roomUid!! requires a current room. With no room, isConnected is null, so the
                // check above does not stop the click.
                KtvRoomHolder.getRoom()?.requestLeaveSeat(KtvRoomHolder.getRoom()?.roomUid!!)?.subscribe({ }, { e ->
                    KLog.e("PersonalMaterialDialog", "requestKickUser error, $e")
                    ToastUtils.toast(R.string.network_disconnected)
                })
                // Closes right after subscribing; a failure is reported only through the toast in
                // the error callback.
                dismiss()

                val roomId = "${KtvRoomHolder.getRoom()?.roomUid}"
                val model = if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2"
                HiidoReporter.reportEvent("7015", "0080", mapOf(
                        "key1" to roomId,
                        "key2" to model,
                        "key3" to "1"
                ))
            }
        }
    }


    /**
     * Clearing the companion reference lets the next show call create a new dialog. Dismissals
     * that go through the dialog's own dismiss or cancel reach this method.
     */
    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        instance = null
    }

    /**
     * Only defers to the superclass; there is no extra teardown for the view.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * Holds the dialog while it is open, so show can refuse to stack a second one. Cleared by
         * onDismiss and by dismissIfShown.
         */
        private var instance: PersonalMaterialDialog? = null

        /**
         * Does nothing while an instance is held, so a second call before dismissal is ignored
         * even for a different uid. A null uid is stored as 0, which setupContent then treats as
         * uid 0.
         */
        fun show(mFragmentManager: FragmentManager, uid: Long?) {
            if (instance == null) {
                instance = PersonalMaterialDialog()
                val bundle = Bundle()
                bundle.putLong("extra_uid", uid
                        ?: 0L)
                instance!!.arguments = bundle
                // The transaction is tagged "PersonalMaterial". Arguments are set before show, so
                // setupContent can read them.
                instance!!.show(mFragmentManager, "PersonalMaterial")
            }
        }

        /**
         * Dismisses only when the held dialog is both added and resumed. Otherwise instance stays
         * set, and show keeps refusing until onDismiss clears it.
         */
        fun dismissIfShown() {
            if (instance != null) {
                if (instance!!.isAdded) {
                    if (instance!!.isResumed) {
                        instance?.dismiss()
                        // Cleared here as well as in onDismiss, so the reference is dropped as
                        // soon as this call dismisses.
                        instance = null
                    }
                }
            }
        }
    }
}
