/*
 * Hosts the melody game room screen: it reads the room id and an optional mode from the launching
 * intent, stops other music playback, then asks for microphone and storage permissions before
 * entering the room through a lazily created MelodyRoomManager. The room's UI fragments are
 * attached only after entry succeeds, and each is reused by its tag if the fragment manager
 * already holds it. A missing room id, denied permissions, or a failed or errored entry all finish
 * the screen. An activity-scoped MelodyViewModel carries the mode override and the end-of-game
 * data, and that data brings in the game-over view. Back presses and login-dialog dismissal are
 * passed on to the room manager.
 */
package tv.lorvenor.melody

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.View
import android.view.WindowManager
import android.widget.FrameLayout
import java.io.Serializable
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.main.R
import tv.lorvenor.melody.gameover.MelodyGameOverFragment
import tv.lorvenor.melody.ui.AudienceFragment
import tv.lorvenor.melody.ui.BottomAreaFragment
import tv.lorvenor.melody.ui.FloatingFragment
import tv.lorvenor.melody.ui.GuideBubbleFragment
import tv.lorvenor.melody.ui.LoadingFragment
import tv.lorvenor.melody.ui.SingFragment
import tv.lorvenor.melody.ui.SingStateFragment
import tv.lorvenor.melody.ui.StateFragment
import tv.lorvenor.melody.ui.TopFragment
import tv.lorvenor.melody.util.MelodySound
import tv.lorvenor.melody.viewmodel.MelodyViewModel
import tv.lorvenor.roomchat.api.IRoomchatService
import tv.lorvenor.utils.addFragment
import tv.lorvenor.utils.findFragment

class MelodyRoomActivity : LorvenorBaseActivity(), HostActivityProvider {

    companion object {
        /**
         * mode is boxed as Serializable, so a null mode is still stored; readModeExtra reads
         * null or absent as -1 and skips the override. CLEAR_TOP removes activities stacked above
         * an existing instance of this screen.
         */
        fun start(activity: Activity, rid: Long, mode: Int?) {
            val intent = Intent(activity, MelodyRoomActivity::class.java)
            intent.putExtra("extra_room_id", rid)
            intent.putExtra("EXTRA_MODE_TYPE", mode as Serializable?)
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
            activity.startActivity(intent)
        }
    }

    /**
     * 加载页面
     */
    private var loadingFragment: LoadingFragment? = null

    // 评论frag
    private var chatFragment: Fragment? = null

    // 顶部 fragment
    private var topFragment: Fragment? = null

    // 底部按钮列区域
    private var bottomAreaFragment: BottomAreaFragment? = null

    // 观众listfrag
    private var audienceFragment: AudienceFragment? = null

    private var singFragment: SingFragment? = null

    // 飘屏frag
    private var floatingFragment: FloatingFragment? = null

    private var stateFragment: StateFragment? = null

    private var singStateFragment: SingStateFragment? = null

    /**
     * Created on first room entry, so it stays null until permissions are granted; every use goes
     * through a safe call.
     */
    private var roomManager: MelodyRoomManager? = null

    private var guideBubbleFragment: GuideBubbleFragment? = null

    /**
     * Holds the room id from the intent; -1 means the intent carried none.
     */
    private var rid: Long = 0

    private lateinit var melodyViewModel: MelodyViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        // The saved state bundle is not passed to super, so the framework does not restore
        // fragments from it; checkRestore only logs the restore, and the UI is rebuilt after room
        // entry.
        super.onCreate(null)
        this.window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // Runs before the layout is set and fills rid; with a missing id it calls finish(), but
        // onCreate still runs to the end.
        checkRestore(savedInstanceState)
        setContentView(R.layout.activity_melody_room)

        val musicService = ServiceLocator.getService(IMusicPlayerService::class.java)
        // Any playback by the music player service is stopped when the room opens; if the service
        // is absent, the call is skipped.
        musicService?.stop()
        // Assigns melodyViewModel; it must run before readModeExtra and observeGameOver,
        // which read the lateinit property.
        initViewModel()

        readModeExtra()
        observeGameOver()

        // With rid at -1 the activity is already finishing, so no permission prompt and no room
        // entry start.
        if (rid != -1L) {
            requestPermissions()
        }
        // The sound player is set up even when the activity is finishing; onDestroy releases it.
        MelodySound.initSoundPlayer()
    }

    private fun readModeExtra() {
        // -1 means no mode was passed; the mode override is then left unset.
        val modeType = intent.getIntExtra("EXTRA_MODE_TYPE", -1)
        if (modeType != -1) {
            melodyViewModel.modeOverride = modeType
        }
    }

    private fun initViewModel() {
        melodyViewModel = ViewModelProviders.of(this).get(MelodyViewModel::class.java)
    }

    private fun requestPermissions() {
        // RECORD_AUDIO and WRITE_EXTERNAL_STORAGE are requested together; hasPermission enters the
        // room and noPermission closes the screen.
        this.requestPermissionsWithCallback(object : LorvenorBaseActivity.PermissionCallback {
            override fun hasPermission() {
                entryRoom()
            }

            override fun noPermission() {
                finish()
            }
        }, Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE)
    }

    private fun initLoadingFragment() {
        // After a recreation the fragment manager may already hold the loading fragment under this
        // tag, so it is reused instead of a second one being made.
        val fragment = findFragment("melody_loading_fragment")
        loadingFragment = if (fragment is LoadingFragment) {
            fragment
        } else {
            LoadingFragment()
        }
        addFragment(loadingFragment!!, R.id.loading_layout, "melody_loading_fragment")
    }

    private fun dismissLoading() {
        loadingFragment?.hideLoading()
    }

    private fun entryRoom() {
        initLoadingFragment()
        getOrCreateRoomManager()

        // enterMelodyRoom emits a Boolean: true hides the loading view, attaches the UI fragments
        // and then starts music, in that order; false or an error finishes the activity.
        roomManager?.enterMelodyRoom(rid)?.subscribe({ result ->
            if (result) {
                dismissLoading()
                initFragments()
                roomManager?.startMusic()
            } else {
                finish()
            }
        }, { throwable ->
            KLog.error("MelodyRoomActivity", "entryRoomLoading", throwable)
            finish()
        })
    }

    /**
     * Makes the manager once per activity; bindViewModels runs only on that first creation, and
     * later calls return the same bound instance.
     */
    private fun getOrCreateRoomManager(): MelodyRoomManager {
        val existingManager = roomManager
        if (existingManager != null) return existingManager

        val manager = MelodyRoomManager(this)
        manager.bindViewModels()
        roomManager = manager
        return manager
    }

    private fun checkRestore(savedInstanceState: Bundle?) {
        if (savedInstanceState != null) {
            KLog.debug("MelodyRoomActivity", "activity restore by system")
        }

        initRoomData()
    }

    private fun initRoomData() {
        // -1 is the default when the extra is missing; onCreate checks that sentinel before it
        // enters the room.
        rid = intent.getLongExtra("extra_room_id", -1L)
        KLog.info("MelodyRoomActivity", "initData from intent rid = $rid")
        if (rid == -1L) {
            KLog.error("MelodyRoomActivity", "rid is -1, finish activity")
            // The toast appears only in debuggable builds, while the log and finish() happen in
            // every build.
            val isDebug = BasicConfig.getInstance().isDebuggable
            if (isDebug) {
                ToastUtils.showText("rid is -1, finish activity")
            }
            finish()
        }
    }

    /**
     * Each fragment is looked up by its tag first, so instances the fragment manager already holds
     * are reused and new ones are created only otherwise; the same tag is then used when adding it
     * to its container.
     */
    private fun initFragments() {
        KLog.info("MelodyRoomActivity", "initFragment")

        // ui初始化
        chatFragment = findFragment("chat_fragment")
        if (chatFragment == null) {
            // The chat fragment comes from the room chat service, created with the argument 0.
            chatFragment = ServiceLocator.getService(IRoomchatService::class.java)?.newRoomchatFragment(0)
        }
        audienceFragment = findFragment("audience_fragment") as? AudienceFragment
                ?: AudienceFragment()
        singFragment = findFragment("melody_fragment") as? SingFragment
                ?: SingFragment()
        floatingFragment = findFragment("floating_fragment") as? FloatingFragment
                ?: FloatingFragment()
        topFragment = findFragment("top_fragment") as? TopFragment
                ?: TopFragment()
        stateFragment = findFragment("state_fragment") as? StateFragment
                ?: StateFragment()
        singStateFragment = findFragment("sing_state_fragment") as? SingStateFragment
                ?: SingStateFragment()
        bottomAreaFragment = findFragment("bottom_area_fragment") as? BottomAreaFragment
                ?: BottomAreaFragment()
        guideBubbleFragment = findFragment("guide_bubble_fragment") as? GuideBubbleFragment
                ?: GuideBubbleFragment()

        addFragment(chatFragment!!, R.id.comment_layout, "chat_fragment")
        addFragment(topFragment!!, R.id.top_layout, "top_fragment")
        addFragment(bottomAreaFragment!!, R.id.bottom_area_layout, "bottom_area_fragment")
        addFragment(floatingFragment!!, R.id.floating_layout, "floating_fragment")
        addFragment(audienceFragment!!, R.id.audience_layout, "audience_fragment")
        addFragment(singStateFragment!!, R.id.sing_status_layout, "sing_state_fragment")
        addFragment(stateFragment!!, R.id.status_layout, "state_fragment")
        addFragment(singFragment!!, R.id.melody_layout, "melody_fragment")
        addFragment(guideBubbleFragment!!, R.id.guide_layout, "guide_bubble_fragment")
    }

    private fun observeGameOver() {
        // A null endData is ignored; each non-null value shows the game-over container and adds a
        // new game-over fragment under the tag that onBackPressed checks.
        melodyViewModel.endData.observe(this, Observer { endData ->
            if (endData != null) {
                val gameOverLayout = findViewById<FrameLayout>(R.id.game_over_layout)
                gameOverLayout.visibility = View.VISIBLE

                val gameOverFragment = MelodyGameOverFragment()
                addFragment(gameOverFragment, R.id.game_over_layout, "game_over_fragment")
            }
        })
    }

    /**
     * Lets code that holds this as a HostActivityProvider reach the FragmentActivity.
     */
    override fun getActivity(): FragmentActivity {
        return this
    }

    override fun onDestroy() {
        // The sound player is released before the base teardown, and the room manager is torn down
        // after it.
        MelodySound.release()
        super.onDestroy()
        roomManager?.onDestroy()
    }

    override fun onBackPressed() {
        val gameOverFragment = findFragment("game_over_fragment")
        // While the game-over view is attached, Back only exits the room, without the exit KPI,
        // and does nothing else.
        if (gameOverFragment?.isAdded == true) {
            roomManager?.exitRoom(false)
            return
        }

        // Otherwise Back does not close the screen itself; the room manager shows its quit dialog.
        roomManager?.showQuitDialog()
    }

    override fun onLoginDialogDismissed() {
        KLog.info("MelodyRoomActivity", "onKickOffClick")
        // Once the login dialog goes away, the room is left with the exit KPI.
        roomManager?.exitRoom(true)
    }
}
