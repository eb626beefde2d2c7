/*
 * Hosts the search screen, routed at "/Search/SearchActivity", and lays a KTV room floating window
 * over its decor view while a room runs in the background. Touches go first to the SearchFragment
 * in R.id.fragment. Each onResume syncs the player bar with the music player service and refreshes
 * the floating window. onKtvRoomStatusChange, fed by SearchActivity$$SlyBinder, shows, updates or
 * hides the window as room status events arrive. The floatingWindow field is created lazily the
 * first time it is needed and is shared by all of these paths. Its position is saved when a touch
 * is released and restored from IKtvFloatingWindowService on every refresh.
 */
package tv.lorvenor.homeui.search

import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.ActivityHelper
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.IKtvFloatingWindowService
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.homeui.musicplayer.PlayerBar
import tv.lorvenor.homeui.search.ui.SearchFragment
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.kpi.event.KpiEvent
import tv.lorvenor.widget.floatingwindow.KtvFloatingWindow

@Route(path = "/Search/SearchActivity")
class SearchActivity : LorvenorBaseActivity() {

    /**
     * Set by loadAnimations during onCreate; as lateinit fields, both animations throw if read
     * before that.
     */
    private lateinit var slideInAnimation: TranslateAnimation

    private lateinit var slideOutAnimation: TranslateAnimation

    /**
     * 悬浮窗
     */
    private var floatingWindow: KtvFloatingWindow? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_search)

        loadAnimations()
    }

    /**
     * Offers every touch to the SearchFragment first, if that is the fragment currently in
     * R.id.fragment.
     */
    override fun dispatchTouchEvent(motionEvent: MotionEvent): Boolean {
        when (supportFragmentManager.findFragmentById(R.id.fragment)) {
            is SearchFragment -> {
                val searchFragment = supportFragmentManager.findFragmentById(R.id.fragment) as SearchFragment
                // Returning true consumes the event before any view in the layout sees it;
                // otherwise normal dispatch continues.
                if (searchFragment.handleTouch(motionEvent)) {
                    return true
                }
            }
        }

        return super.dispatchTouchEvent(motionEvent)
    }

    override fun finish() {
        // Notifies ActivityHelper before the activity actually finishes.
        ActivityHelper.onActivityFinish(this)
        super.finish()
        // Called right after super.finish() so this slide pair replaces the default exit
        // transition.
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out)
    }

    private fun loadAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom) as TranslateAnimation

        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom) as TranslateAnimation
    }

    override fun onResume() {
        super.onResume()

        // The bar's visibility is recomputed on every resume, so a bar closed on another screen
        // stays hidden here.
        val musicPlayerService = ServiceLocator.getService((IMusicPlayerService::class.java))
        if (musicPlayerService!!.getIsClosedBar()) {
            val playerBar = findViewById<PlayerBar>(R.id.custom_play_bar_search)
            playerBar.visibility = View.GONE
        } else {
            val playerBar = findViewById<PlayerBar>(R.id.custom_play_bar_search)
            playerBar.visibility = View.VISIBLE
        }

        // Passing true makes the refresh also reload the current singer avatar from the background
        // service.
        updateFloatingWindow(true)
    }

    /**
     * 初始化悬浮窗
     */
    private fun initFloatingWindow() {
        if (!isFloatingWindowEnabled()) {
            return
        }

        val decorView = window.decorView
        // Only a FrameLayout decor view can host the window; otherwise floatingWindow stays null
        // and the next refresh tries again.
        if (decorView is FrameLayout) {
            val frameLayout = decorView
            floatingWindow = KtvFloatingWindow(this@SearchActivity)
            val ktvFloatingWindow = floatingWindow

            // A square 70dp window, placed 10dp from the left and 112dp from the top.
            val w = DimenUtils.dpToPx(70f)
            val h = w
            val leftMarginPortrait = DimenUtils.dpToPx(10f)
            val topMarginPortrait = DimenUtils.dpToPx(112f)
            frameLayout.addView(ktvFloatingWindow, ViewGroup.LayoutParams(w, h))
            ktvFloatingWindow?.placeInActivity(this@SearchActivity, w, topMarginPortrait, leftMarginPortrait)
            // Releasing a touch on the window stores its current margins through
            // saveFloatingWindowPosition.
            ktvFloatingWindow?.setEventActionUpCallback { saveFloatingWindowPosition() }

            ktvFloatingWindow?.setFloatingWindowClickCallback {
                // The room id falls back to 0L when the background service or its room id is
                // unavailable.
                ServiceLocator.getService(INavigator::class.java)?.navigateKtvRoomActivity(this@SearchActivity,
                        ServiceLocator.getService(IKtvBackgroundService::class.java)?.getRoomId()?: 0L)
            }

            ktvFloatingWindow?.setCancelCallback {
                // 退出直播间
                val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
                // Only the room owner gets a confirmation dialog; any other user leaves the room
                // at once.
                if (ktvBackgroundService != null && ktvBackgroundService.isRoomOwner(AccountManager.getUserId())) {
                    AlertDialog.Builder(this@SearchActivity, R.style.CommonConfirmDialog)
                            .setMessage(R.string.room_close_dialog)
                            .setPositiveButton(R.string.room_close_dialog_confirm,
                                    object : android.content.DialogInterface.OnClickListener{
                                        override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
                                            ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                                        }
                                    })
                            .setNegativeButton(R.string.room_close_dialog_cancel, object : android.content.DialogInterface.OnClickListener{
                                // Does nothing itself; the dialog closes on the button press and
                                // the room is kept.
                                override fun onClick(dialog: android.content.DialogInterface?, which: Int) {
                                }
                            })
                            .show()
                } else {
                    ServiceLocator.getService(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                }
            }
        }
    }

    /**
     * 更新悬浮窗或初始化悬浮窗
     */
    private fun updateFloatingWindow(ktvRoomAtmosphereChange: Boolean) {
        if (!isFloatingWindowEnabled()) {
            return
        }
        // Acts only while a KTV room is in the background; otherwise an existing window is left
        // exactly as it is.
        val ktvBackgroundService = ServiceLocator.getService(IKtvBackgroundService::class.java)
        if (ktvBackgroundService != null && ktvBackgroundService.isKtvBackground()) {
            if (floatingWindow == null) {
                initFloatingWindow()
            }
            // Only an existing hidden window is made visible; with a null window the ?. call does
            // nothing.
            if (floatingWindow == null || floatingWindow?.visibility != View.VISIBLE) {
                floatingWindow?.visibility = View.VISIBLE
            }
            floatingWindow?.startAnim()
            // 更新悬浮窗坐标
            val point = ServiceLocator.getService(IKtvFloatingWindowService::class.java)?.getFloatingWindowXY()
            // Saved coordinates apply only when both are non-negative. For example, (30, 200)
            // moves the window, while (-1, 200) leaves it where it is.
            if (floatingWindow?.visibility == View.VISIBLE && point != null && point.x >= 0 && point.y >= 0) {
                floatingWindow?.setPosition(point.x, point.y)
            }
            // Status events pass false because onKtvRoomStatusChange then loads the avatar URL
            // carried by the event itself.
            if (ktvRoomAtmosphereChange) {
                if (floatingWindow?.getCoverImageView() != null) {
                    ServiceLocator.getService(IImageService::class.java)?.loadUrl(ServiceLocator.getService(IKtvBackgroundService::class.java)?.getCurrentSingerAvatarUrl()
                            ?: "",
                            floatingWindow?.getCoverImageView()!!,
                            R.drawable.default_portrait)
                }
            }
        }
    }


    /**
     * 隐藏悬浮窗
     */
    fun hideFloatingWindow(){
        // Public so room status handling can hide the window. Once it is GONE, saving and
        // restoring its position are skipped until updateFloatingWindow shows it again.
        if (floatingWindow != null && floatingWindow?.visibility == View.VISIBLE) {
            floatingWindow?.stopAnim()
            floatingWindow?.visibility = View.GONE
        }
    }

    /**
     * 保存悬浮窗位置
     */
    private fun saveFloatingWindowPosition() {
        if (floatingWindow != null && floatingWindow?.visibility == View.VISIBLE) {
            val layoutParams = floatingWindow?.layoutParams
            // The start and top margins are stored as the X/Y pair that updateFloatingWindow later
            // reads back through getFloatingWindowXY.
            if (layoutParams is ViewGroup.MarginLayoutParams) {
                ServiceLocator.getService((IKtvFloatingWindowService::class.java))?.saveFloatingWindowXY(layoutParams.marginStart, layoutParams.topMargin)
            }
        }
    }

    /**
     * [MessageDispatcher.MessageBinder] 需要
     */
    @RuntimeMethodAnnotation
    fun onKtvRoomStatusChange(ktvRoomStatusChangeEvent: KpiEvent) {
        // Called by SearchActivity$$SlyBinder for every KpiEvent, whatever its status.
        KLog.info("LorvenorSearchActivity", "onKtvRoomStatusChange activity is $this")

        if (!isFloatingWindowEnabled()) {
            return
        }

        // Both background statuses refresh the window and then load the event's avatar URL; the
        // not-background status hides it, and any other status is ignored.
        when (ktvRoomStatusChangeEvent.status) {
            IKtvBackgroundService.STATUS_KTV_BACKGROUND -> {
                // 更新悬浮窗
                updateFloatingWindow(false)
                if (floatingWindow?.getCoverImageView() != null) {
                    ServiceLocator.getService((IImageService::class.java))?.loadUrl(ktvRoomStatusChangeEvent.avatarUrl ?: "",
                            floatingWindow?.getCoverImageView()!!,
                            R.drawable.default_portrait)
                }
            }
            IKtvBackgroundService.STATUS_KTV_BACKGROUND_UPDATE_UI -> {
                // 更新或初始化悬浮窗
                updateFloatingWindow(false)
                if (floatingWindow?.getCoverImageView() != null) {
                    ServiceLocator.getService((IImageService::class.java))?.loadUrl(ktvRoomStatusChangeEvent.avatarUrl ?: "",
                            floatingWindow?.getCoverImageView()!!,
                            R.drawable.default_portrait)
                }
            }
            IKtvBackgroundService.STATUS_KTV_NOT_BACKGROUND -> {
                hideFloatingWindow()
            }
            else -> { }
        }
    }

    /**
     * Always true here, so the early returns guarded by isFloatingWindowEnabled() never fire in this
     * activity.
     */
    fun isFloatingWindowEnabled(): Boolean {
        return true
    }

}
