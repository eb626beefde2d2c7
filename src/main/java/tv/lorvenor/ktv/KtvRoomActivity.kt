/*
 * Runs a KTV room screen. It reads the entry mode and room key from the launch intent and asks for
 * microphone and storage permission. It then enters the room through a lazily created
 * KtvRoomManager, and builds the room's fragments only after entry succeeds. Entry runs as an
 * RxJava Single whose subscription sits in a CompositeDisposable; onDestroy disposes it, tears
 * down the manager and drops pending handler posts. As the KtvRoomView it shows and hides the song
 * selection panel, audience pop, entrance animation and sing result view, and back presses close
 * open panels before minimizing the room.
 */
package tv.lorvenor.ktv

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import io.reactivex.Single
import io.reactivex.disposables.CompositeDisposable
import kotlinx.android.synthetic.main.activity_ktv_room.*
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.ktv.ui.BottomAreaFragment
import tv.lorvenor.ktv.ui.EffectFragment
import tv.lorvenor.ktv.ui.EntranceAnimFragment
import tv.lorvenor.ktv.ui.LoadingFragment
import tv.lorvenor.ktv.ui.MVAreaFragment
import tv.lorvenor.ktv.ui.RequestCountTipsFragment
import tv.lorvenor.ktv.ui.SelectSongsFragment
import tv.lorvenor.ktv.ui.TopBarFragment
import tv.lorvenor.ktv.ui.audiencearea.AudienceAreaFragment
import tv.lorvenor.ktv.ui.audiencepop.AudiencePopFragment
import tv.lorvenor.ktv.ui.songselection.SongSelectionFragment
import tv.lorvenor.ktv.ui.view.SingResultView
import tv.lorvenor.ktv.viewmodel.SeatRequestViewModel
import tv.lorvenor.main.R
import tv.lorvenor.roomchat.api.IRoomchatService
import tv.lorvenor.utils.addFragment
import tv.lorvenor.utils.findFragment
import tv.lorvenor.utils.safeAddFragment

class KtvRoomActivity : LorvenorBaseActivity(), KtvRoomView {

    /**
     * Found by tag or created in initLoadingFragment, and hidden once entry reports success.
     */
    private var loadingFragment: LoadingFragment? = null

    /**
     * Each fragment field holds either the fragment already registered under its tag or a new
     * instance, and is filled in initFragments, so all stay null until room entry succeeds.
     */
    private var mvAreaFragment: MVAreaFragment? = null
    private var chatFragment: Fragment? = null
    private var selectSongsFragment: SelectSongsFragment? = null
    /**
     * Not set in initFragments; showMvChosen or showSongSelection fills it, and until then
     * dispatchTouchEvent forwards nothing.
     */
    private var songSelectionFragment: SongSelectionFragment? = null
    private var topBarFragment: TopBarFragment? = null
    private var effectFragment: EffectFragment? = null
    private var entranceAnimFragment: EntranceAnimFragment? = null
    private var audienceAreaFragment: AudienceAreaFragment? = null
    private var bottomAreaFragment: BottomAreaFragment? = null

    /**
     * Resolved in initFragments but only added when showAudiencePop runs; handleBackPressed treats
     * it as open only while it is added and not hidden.
     */
    private var audiencePopFragment: AudiencePopFragment? = null
    /**
     * Added to the layout only when the current user owns the room.
     */
    private var requestCountTipsFragment: RequestCountTipsFragment? = null

    /**
     * Looked up at the end of initFragments, so showSingResult and hideSingResult do nothing
     * before entry succeeds.
     */
    private var singResultView: SingResultView? = null
    /**
     * Created once by getOrCreateManager, and set back to null in onDestroy after its own
     * onDestroy runs.
     */
    private var ktvRoomManager: KtvRoomManager? = null

    /**
     * Read from extra_room_id only when enterType is 1; otherwise it keeps 0L.
     */
    private var roomId: Long = 0L
    /**
     * 1 selects entry by room id and 2 or 3 entry by room number; any other value finishes the
     * activity in parseIntent and makes createEnterSingle fail.
     */
    private var enterType = 0

    /**
     * Defaults to 1 when ktv_from is missing; in this class it is only logged.
     */
    private var enterFrom = 0
    private var enterExistRoom = false

    /**
     * Bound to the main looper so the delayed entrance animation hide runs on the UI thread;
     * onDestroy removes every pending callback.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    /**
     * Holds the room entry subscription so onDestroy can cancel it while entry is still pending.
     */
    private val disposables = CompositeDisposable()

    /**
     * Order matters: the intent is parsed before the layout is set, the layout exists before notch
     * padding is applied to rootView, and room entry waits for the permission result.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        KLog.info("KtvRoomActivity", "onCreate $this")
        // Passes null instead of savedInstanceState, so the base class gets no saved state to
        // restore; the bundle still goes to parseIntent, which only logs that it exists.
        super.onCreate(null)

        //禁止息屏
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        //解析intent参数
        parseIntent(savedInstanceState)

        // Must run before NotchHelper.applyNotchPadding, because rootView is a synthetic reference
        // into this layout.
        setContentView(R.layout.activity_ktv_room)
        //停止audio sdk的播放
        ServiceLocator.getService(IMusicPlayerService::class.java)?.stop()

        NotchHelper.applyNotchPadding(this, rootView)
        initViews()

        // Room entry starts only from the permission callback, never directly from onCreate.
        requestPermissions()
    }

    /**
     * 申请麦克风权限
     */
    private fun requestPermissions() {
        requestPermissionsWithCallback(object : LorvenorBaseActivity.PermissionCallback {
            override fun hasPermission() {
                //权限申请通过
                enterRoom()
            }

            // Refusing either permission closes the screen without entering the room.
            override fun noPermission() {
                finish()
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    /**
     * Shows the loading fragment, makes sure the manager exists, then subscribes to the entry
     * Single. On true it hides loading, adds the room fragments and creates the RTC engine. On
     * false or on error it finishes the activity.
     */
    private fun enterRoom() {
        initLoadingFragment()
        //确保ktvRoomManager在进房之前创建，并且bindViewModels
        getOrCreateManager()
        // The result arrives asynchronously, so the callback checks isDestroyed and isFinishing
        // before touching any fragment.
        disposables.add(createEnterSingle().subscribe({
            if (isDestroyed || isFinishing) {
                KLog.info("KtvRoomActivity", "Had Finished")
            } else {
                if (it) {
                    hideLoadingFragment()
                    initFragments()

                    // The RTC engine is created only after initFragments has added the room
                    // fragments.
                    ktvRoomManager?.createYYLiveRtcEngine()
                } else {
                    finish()
                }
            }
        }, {
            KLog.error("KtvRoomActivity", "entryRoomLoading", it)
            finish()
        }))
    }

    /**
     * Picks the manager call by enterType. Any other type returns a failed Single, so the error
     * branch in enterRoom logs it and finishes.
     */
    private fun createEnterSingle(): Single<Boolean> {
        // 1：按房间id进房；2、3：按房间号进房
        return when (enterType) {
            1 -> {
                getOrCreateManager().enterKtvRoom(roomId)
            }
            2, 3 -> {
                // roomNo was filled by parseRoomNoFromIntent when enterType was 2 or 3.
                getOrCreateManager().enterKtvRoomByRoomNo(roomNo)
            }
            else -> {
                KLog.error("KtvRoomActivity", "enterKtvRoom enterType $enterType is Illegal")
                Single.error<Boolean>(IllegalArgumentException("enterType is Illegal"))
            }
        }
    }

    /**
     * Reuses a LoadingFragment already registered under "loading_fragment" before creating one,
     * then adds it to loading_layout under that tag.
     */
    private fun initLoadingFragment() {
        loadingFragment = findFragment("loading_fragment") as? LoadingFragment
                ?: LoadingFragment()
        addFragment(loadingFragment!!, R.id.loading_layout, "loading_fragment")
    }

    private fun hideLoadingFragment() {
        loadingFragment?.hideFragment()
    }

    /**
     * Reads enter_room_type and dispatches to the room id or room number parser. finish() only
     * schedules the close, so ktv_from and ktv_enter_exist_room are still read and onCreate goes
     * on after an invalid type.
     */
    private fun parseIntent(savedInstanceState: Bundle?) {
        savedInstanceState?.run {
            KLog.debug("KtvRoomActivity", "activity restore by system")
        }
        enterType = intent.getIntExtra("enter_room_type", 0)
        when (enterType) {
            1 -> {
                parseRoomIdFromIntent()
            }
            2, 3 -> {
                parseRoomNoFromIntent()
            }
            else -> {
                KLog.error("KtvRoomActivity", "enter type $enterType is invalid, finish activity")
                // The toast appears only in debuggable builds; the log and finish happen in every
                // build.
                if (BasicConfig.getInstance().isDebuggable) {
                    ToastUtils.showToast("enter type $enterType is invalid, finish activity")
                }
                finish()
            }
        }

        enterFrom = intent.getIntExtra("ktv_from", 1)
        enterExistRoom = intent.getBooleanExtra("ktv_enter_exist_room", false)

        KLog.info("KtvRoomActivity", "enterFrom = $enterFrom, enterExistRoom = $enterExistRoom")
    }

    /**
     * -1 marks a missing extra: an intent without extra_room_id gives roomId -1L, which logs an
     * error and finishes the activity.
     */
    private fun parseRoomIdFromIntent() {
        roomId = intent.getLongExtra("extra_room_id", -1)
        KLog.info("KtvRoomActivity", "getRoomId from intent rid = $roomId")
        if (roomId == -1L) {
            KLog.error("KtvRoomActivity", "rid is -1, finish activity")
            if (BasicConfig.getInstance().isDebuggable) {
                ToastUtils.showToast("rid is -1, finish activity")
            }
            finish()
        }
    }

    /**
     * Used only when enterType is 2 or 3.
     */
    private var roomNo = ""

    private fun parseRoomNoFromIntent() {
        roomNo = intent.getStringExtra("extra_room_no")
        KLog.info("KtvRoomActivity", "getRoomNo from intent roomNo = $roomNo")
        // TextUtils.isEmpty treats both null and "" as missing, and either one finishes the
        // activity.
        if (TextUtils.isEmpty(roomNo)) {
            KLog.error("KtvRoomActivity", "roomNo is empty, finish activity")
            if (BasicConfig.getInstance().isDebuggable) {
                ToastUtils.showToast("roomNo is empty, finish activity")
            }
            finish()
        }
    }

    /**
     * Runs in two phases: each fragment is first resolved by tag or created, then the
     * always-visible ones are added. The entrance animation, audience pop and song selection
     * fragments are added later, on demand.
     */
    private fun initFragments() {
        KLog.info("KtvRoomActivity", "initFragment")

        //KTV MV模块
        mvAreaFragment = findFragment("ktv_mv_fragment") as? MVAreaFragment ?: MVAreaFragment()
        //聊天模块
        chatFragment = findFragment("chat_fragment") ?: ServiceLocator.getService(IRoomchatService::class.java)?.newRoomchatFragment(0)
        //顶部条模块
        topBarFragment = findFragment("top_bar_fragment") as? TopBarFragment ?: TopBarFragment()
        //特效模块
        effectFragment = findFragment("effect_fragment") as? EffectFragment ?: EffectFragment()
        //用户入场动画模块
        entranceAnimFragment = findFragment("entrance_anim_fragment") as? EntranceAnimFragment
                ?: EntranceAnimFragment()
        //观众区域模块
        audienceAreaFragment = findFragment("audience_area_fragment") as? AudienceAreaFragment
                ?: AudienceAreaFragment()
        //底部区域模块
        bottomAreaFragment = findFragment("bottom_area_fragment") as? BottomAreaFragment
                ?: BottomAreaFragment()
        //观众弹窗模块
        audiencePopFragment = findFragment("audience_pop_fragment") as? AudiencePopFragment
                ?: AudiencePopFragment()
        requestCountTipsFragment = findFragment("request_count_tip_fragment") as? RequestCountTipsFragment
                ?: RequestCountTipsFragment()
        selectSongsFragment = findFragment("select_songs_fragment") as? SelectSongsFragment
                ?: SelectSongsFragment()

        // Sets the mic state in the shared view model before any room fragment is added.
        initSeatRequestModel()

        //KTV MV模块
        addFragment(mvAreaFragment!!, R.id.mv_layout, "ktv_mv_fragment")
        //聊天模块
        addFragment(chatFragment!!, R.id.comment_layout, "chat_fragment")
        //顶部条模块
        addFragment(topBarFragment!!, R.id.top_layout, "top_bar_fragment")

        //挑选歌模块
        addFragment(selectSongsFragment!!, R.id.select_songs_layout, "select_songs_fragment")

        // Only the room owner gets the request count tips area; if KtvRoomHolder has no room, it
        // is skipped.
        val room = KtvRoomHolder.getRoom()
        if (room != null && room.isOwner(AccountManager.getUserId())) {
            addFragment(requestCountTipsFragment!!, R.id.request_count_tips_layout, "request_count_tip_fragment")
        }
        //观众区域模块
        addFragment(audienceAreaFragment!!, R.id.audience_layout, "audience_area_fragment")
        //底部区域模块
        addFragment(bottomAreaFragment!!, R.id.bottom_area_layout, "bottom_area_fragment")

        val account = AccountManager.getAccount()
        // Comparing with false means a null room skips the animation too. Example: a non-owner
        // arriving fresh has isOwner false and enterExistRoom false, so the animation plays; an
        // owner, or anyone re-entering an existing room, sees none.
        if (KtvRoomHolder.getRoom()?.isOwner(account.userId) == false && !enterExistRoom) {
            showEntranceAnim(account.name, account.headUrl.toString())
        }

        // Looked up here, so the sing result view is usable only after entry succeeds.
        singResultView = findViewById(R.id.sing_result)
    }

    /**
     * ViewModelProviders.of(this) scopes the view model to this activity, so every fragment that
     * asks for it through this activity gets the same instance.
     */
    private fun initSeatRequestModel() {
        val seatRequestViewModel = ViewModelProviders.of(this).get(SeatRequestViewModel::class.java)
        // Users with a mic, the owner and the current singer all start with micState set to
        // MIC_ON. Other users keep the view model's current value.
        if (KtvRoomHolder.getRoom()?.hasMic(AccountManager.getUserId()) == true || KtvRoomHolder.getRoom()?.isOwner(AccountManager.getUserId()) == true || KtvRoomHolder.getRoom()?.isCurrentSinger(AccountManager.getUserId()) == true) {
            seatRequestViewModel.micState.value = SeatRequestViewModel.MIC_ON
        }
    }

    /**
     * Does nothing before initFragments has set entranceAnimFragment. Otherwise it sets the user
     * info, adds the fragment with slide-in and fade-out animations, and schedules its hide.
     */
    override fun showEntranceAnim(nickName: String, avatarUrl: String) {
        entranceAnimFragment?.run {
            updateUserInfo(nickName, avatarUrl)
            this@KtvRoomActivity.safeAddFragment(
                    this,
                    R.id.entrance_anim_layout,
                    "entrance_anim_fragment",
                    R.anim.slide_in_from_left,
                    R.anim.alpha_out
            )
            // The animation stays on screen for 3000 ms; onDestroy removes this callback if the
            // activity goes away sooner.
            mainHandler.postDelayed({ hideEntranceAnim() }, 3000L)
        }
    }

    /**
     * Returns the type parsed from enter_room_type, which is 0 if the extra was missing.
     */
    override fun getEnterRoomType(): Int {
        return enterType
    }

    /**
     * Hides rather than removes the fragment, so it stays added under its tag.
     */
    private fun hideEntranceAnim() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.slide_in_from_left, R.anim.alpha_out)
                .hide(entranceAnimFragment!!)
                .commitAllowingStateLoss()
    }

    /**
     * bindViewModels runs only when the manager is first created. enterRoom calls this method
     * before createEnterSingle does, so both calls get the same instance.
     */
    private fun getOrCreateManager(): KtvRoomManager {
        if (ktvRoomManager == null) {
            ktvRoomManager = KtvRoomManager(this).apply {
                bindViewModels()
            }
        }
        return ktvRoomManager!!
    }

    companion object {
        /**
         * Launches entry by room id by fixing enter_room_type to 1.
         */
        fun start(activity: Activity, roomId: Long, from: Int, existRoom: Boolean) {
            val intent = Intent(activity, KtvRoomActivity::class.java).also {
                it.putExtra("extra_room_id", roomId)
                it.putExtra("enter_room_type", 1)
                it.putExtra("ktv_from", from)
                it.putExtra("ktv_enter_exist_room", existRoom)
                // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an instance of this activity
                // already in the task.
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(intent)
        }

        /**
         * The caller passes enterType, and parseIntent accepts only 2 or 3 for entry by room
         * number; from defaults to 1 and existRoom to false.
         */
        fun startByRoomNo(activity: Activity, roomNo: String, enterType: Int, from: Int = 1, existRoom: Boolean = false) {
            val intent = Intent(activity, KtvRoomActivity::class.java).also {
                it.putExtra("extra_room_no", roomNo)
                it.putExtra("enter_room_type", enterType)
                it.putExtra("ktv_from", from)
                it.putExtra("ktv_enter_exist_room", existRoom)
                it.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            activity.startActivity(intent)
        }
    }

    override fun getActivity(): FragmentActivity {
        return this
    }

    /**
     * Finds the song selection fragment by tag or creates it, and replaces its arguments with
     * directShowMvChosenKey true. It is added to select_song_layout if not yet added. If it is
     * added but hidden, its child fragments are hidden and it is shown again. If it is already
     * visible, nothing happens.
     */
    override fun showMvChosen() {
        if (supportFragmentManager != null) {
            songSelectionFragment = supportFragmentManager!!.findFragmentByTag("song_selection_fragment") as? SongSelectionFragment
                    ?: SongSelectionFragment()
            val bundle = Bundle()
            bundle.putBoolean(SongSelectionFragment.directShowMvChosenKey, true)
            songSelectionFragment?.arguments = bundle
            if (songSelectionFragment != null && !songSelectionFragment!!.isAdded) {
                KLog.info("KtvRoomActivity", "initFragment add SongSelectionFragment")
                val transaction = supportFragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.add(R.id.select_song_layout, songSelectionFragment!!, "song_selection_fragment").commitAllowingStateLoss()
            } else if (songSelectionFragment != null && songSelectionFragment!!.isAdded) {
                // Child fragments are hidden before the panel is shown again.
                if (songSelectionFragment != null && songSelectionFragment!!.isHidden) {
                    songSelectionFragment?.hideAllChildFragments()
                    KLog.info("KtvRoomActivity", "show SongSelectionFragment")
                    val transaction = supportFragmentManager!!.beginTransaction()
                    transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                    transaction.show(songSelectionFragment!!).commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * This is the same flow as showMvChosen, except DIRECT_SHOW_MV_CHOSEN_KEY is false.
     */
    override fun showSongSelection() {
        if (supportFragmentManager != null) {
            songSelectionFragment = supportFragmentManager!!.findFragmentByTag("song_selection_fragment") as? SongSelectionFragment
                    ?: SongSelectionFragment()
            val bundle = Bundle()
            // Only this flag differs from showMvChosen; the add, show or no-op branches are the
            // same.
            bundle.putBoolean(SongSelectionFragment.directShowMvChosenKey, false)
            songSelectionFragment?.arguments = bundle
            if (songSelectionFragment != null && !songSelectionFragment!!.isAdded) {
                KLog.info("KtvRoomActivity", "initFragment add SongSelectionFragment")
                val transaction = supportFragmentManager!!.beginTransaction()
                transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                transaction.add(R.id.select_song_layout, songSelectionFragment!!, "song_selection_fragment").commitAllowingStateLoss()
            } else if (songSelectionFragment != null && songSelectionFragment!!.isAdded) {
                if (songSelectionFragment != null && songSelectionFragment!!.isHidden) {
                    songSelectionFragment?.hideAllChildFragments()
                    KLog.info("KtvRoomActivity", "show SongSelectionFragment")
                    val transaction = supportFragmentManager!!.beginTransaction()
                    transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                    transaction.show(songSelectionFragment!!).commitAllowingStateLoss()
                }
            }
        }
    }

    /**
     * Returns true only when it actually hid a visible song selection panel. It returns false when
     * no such fragment is registered, when it is not added, or when it is already hidden.
     */
    override fun hideSongSelection(): Boolean {
        if (supportFragmentManager != null) {
            if (supportFragmentManager!!.findFragmentByTag("song_selection_fragment") as? SongSelectionFragment != null) {
                songSelectionFragment = supportFragmentManager!!.findFragmentByTag("song_selection_fragment") as? SongSelectionFragment
                if (songSelectionFragment != null && songSelectionFragment!!.isAdded) {
                    if (songSelectionFragment != null && !songSelectionFragment!!.isHidden) {
                        KLog.info("KtvRoomActivity", "hide SongSelectionFragment")
                        val transaction = supportFragmentManager!!.beginTransaction()
                        transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                        transaction.hide(songSelectionFragment!!).commitAllowingStateLoss()
                        return true
                    }
                }
            }
        }
        return false
    }

    /**
     * Back is consumed in a fixed order: first the top child of a visible song selection panel,
     * then the panel itself, then a visible audience pop. It returns false when none of these is
     * open.
     */
    private fun handleBackPressed(): Boolean {

        if (supportFragmentManager != null) {
            if (supportFragmentManager!!.findFragmentByTag("song_selection_fragment") as? SongSelectionFragment != null) {
                songSelectionFragment = supportFragmentManager!!.findFragmentByTag("song_selection_fragment") as? SongSelectionFragment
                if (songSelectionFragment != null && songSelectionFragment!!.isAdded) {
                    if (songSelectionFragment != null && !songSelectionFragment!!.isHidden) {
                        //songSelectionFragment已经关闭掉自己的子Fragment，仍有子Fragment存在
                        if (songSelectionFragment != null && songSelectionFragment!!.hideTopFragment()) {
                            return true
                        }
                        // Reached only when hideTopFragment returned false, meaning no child took
                        // the back press.
                        KLog.info("KtvRoomActivity", "hide SongSelectionFragment")
                        val transaction = supportFragmentManager!!.beginTransaction()
                        transaction.setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                        transaction.hide(songSelectionFragment!!).commitAllowingStateLoss()
                        return true
                    }
                }
            }
        }

        // The audience pop counts as open only when it is added and not hidden. hideAudiencePop
        // hides it.
        if (audiencePopFragment != null && audiencePopFragment!!.isAdded && !audiencePopFragment!!.isHidden) {
            hideAudiencePop()
            return true
        }
        return false
    }

    /**
     * Passes SCROLL_AUDIENCE as the fragment's arguments. It does nothing before initFragments has
     * set audiencePopFragment.
     */
    fun showAudiencePop(needScroll: Boolean) {
        val bundle = Bundle()
        bundle.putBoolean("SCROLL_AUDIENCE", needScroll)
        audiencePopFragment?.run {
            arguments = bundle
            this@KtvRoomActivity.safeAddFragment(this, R.id.audience_members, "audience_pop_fragment",
                    R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
        }
    }

    /**
     * Hides with the same slide animations used to show it, so the fragment stays added and
     * showAudiencePop can bring it back.
     */
    fun hideAudiencePop() {
        supportFragmentManager.beginTransaction()
                .setCustomAnimations(R.anim.activity_slide_in_from_bottom, R.anim.activity_slide_out_to_bottom)
                .hide(audiencePopFragment!!).commitAllowingStateLoss()
    }

    /**
     * Disposes the entry subscription first, so a late result cannot reach the callback. It then
     * destroys and drops the manager, removes pending handler posts such as the entrance animation
     * hide, and only then calls super.
     */
    override fun onDestroy() {
        KLog.info("KtvRoomActivity", "onDestroy $this")
        disposables.dispose()
        ktvRoomManager?.onDestroy()
        ktvRoomManager = null
        mainHandler.removeCallbacksAndMessages(null)
        releaseResources()
        super.onDestroy()
    }

    fun initViews() {
    }

    fun releaseResources() {
    }

    /**
     * Back is routed through handleBackPressed so open panels close before anything happens to the
     * room itself.
     */
    override fun onBackPressed() {
        KLog.info("KtvRoomActivity", "onBackPressed")
        if (handleBackPressed()) {
            return
        }
        // When no panel consumes back, super.onBackPressed is never called. The manager's
        // minimizeRoom runs instead, and the activity is not finished here.
        ktvRoomManager?.minimizeRoom()
    }

    /**
     * When the login dialog is dismissed, the room is closed through the manager's
     * directCloseKtvRoom instead of minimizeRoom.
     */
    override fun onLoginDialogDismissed() {
        KLog.info("KtvRoomActivity", "onKickOffClick")
        ktvRoomManager?.directCloseKtvRoom()
    }

    /**
     * Makes the view visible, sets applauseSize, calls reset and then startDropAnimation, in that
     * order.
     */
    override fun showSingResult(applauseSize: Int) {
        singResultView?.visibility = View.VISIBLE
        singResultView?.applauseSize = applauseSize
        singResultView?.reset()
        singResultView?.startDropAnimation()
    }

    /**
     * INVISIBLE keeps the view's layout space, unlike GONE.
     */
    override fun hideSingResult() {
        singResultView?.visibility = View.INVISIBLE
    }

    /**
     * Only ACTION_DOWN is forwarded to the song selection fragment, and before normal dispatch.
     * The return value is always super's result, so forwarding never consumes the touch.
     */
    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        if (motionEvent.action == MotionEvent.ACTION_DOWN) {
            songSelectionFragment?.forwardTouchEvent(motionEvent)
        }
        return super.dispatchTouchEvent(motionEvent)
    }
}
