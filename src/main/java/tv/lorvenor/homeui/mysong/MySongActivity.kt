/*
 * Hosts the local songs fragment and, while a KTV room runs in the background, overlays a floating
 * window on the decor view. onResume and KTV status events both go through updateFloatingWindow,
 * which builds the window on first need, shows it, restores its saved position and can refresh the
 * singer avatar. A drag ends in saveFloatingWindowPosition, which stores the window's margins
 * through IKtvFloatingWindowService for the next update to read back. The floatingWindow field is
 * the shared state: null until built, then reused and only switched between VISIBLE and GONE.
 */
package tv.lorvenor.homeui.mysong

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.view.View
import android.view.ViewGroup
import android.view.animation.AnimationUtils
import android.view.animation.TranslateAnimation
import android.widget.FrameLayout
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import kotlinx.android.synthetic.main.activity_mysong.*
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.IKtvFloatingWindowService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.mysong.ui.LocalSongsFragment
import tv.lorvenor.main.kpi.IKtvBackgroundService
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.main.kpi.event.KpiEvent
import tv.lorvenor.widget.floatingwindow.KtvFloatingWindow

@Route(path = "/home/MySongActivity")
class MySongActivity : LorvenorBaseActivity() {

    /**
     * Set in initFragment to the fragment found by tag or a new one, so a recreated activity does
     * not add a second copy.
     */
    private var localSongsFragment: LocalSongsFragment? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_mysong)
        initViews()
        loadAnimations()
    }

    private fun initViews() {
        // Back finishes this activity, which plays the slide transition from the overridden
        // finish, then routes to HomeActivity with the tab extra.
        ll_back.setOnClickListener {
            finish()

            ARouter.getInstance().build("/home/HomeActivity")
                    .withInt("TAB_ID_TARGET", 71) // 首页地址设置为71.
                    .navigation()

        }
        initFragment()
    }


    private fun initFragment() {
        KLog.info(TAG, "initFragment")
        val fm = this.supportFragmentManager
        // The safe cast gives null when no fragment has this tag or when it has another type; both
        // cases create a new LocalSongsFragment.
        var singFragment = fm.findFragmentByTag(LOCAL_SONGS_FRAGMENT) as? LocalSongsFragment
        if (singFragment == null) {
            singFragment = LocalSongsFragment()
        }
        localSongsFragment = singFragment

        val intent = intent
        // Launch extras become the fragment's arguments, so whatever the caller put in the intent
        // reaches LocalSongsFragment.
        localSongsFragment!!.arguments = intent.extras

        // Adds only when not yet attached; commitAllowingStateLoss lets the commit go through even
        // after state was saved.
        if (!localSongsFragment!!.isAdded()) {
            fm.beginTransaction().add(R.id.local_songs, singFragment!!, LOCAL_SONGS_FRAGMENT).commitAllowingStateLoss()
        }
    }


    override fun onResume() {
        super.onResume()
        updateFloatingWindow(true)
    }

    override fun finish() {
        super.finish()
        // Applied after super.finish so every exit, the back button included, uses these slide
        // animations.
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out)
    }


    private var slideInAnimation: TranslateAnimation? = null
    private var slideOutAnimation: TranslateAnimation? = null
    private fun loadAnimations() {
        slideInAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_in_from_bottom) as TranslateAnimation
        slideOutAnimation = AnimationUtils.loadAnimation(this, R.anim.slide_out_to_bottom) as TranslateAnimation
    }


    private fun initFloatingWindow() {
        // All floating-window work stops here when isFloatingWindowEnabled returns false.
        if (!isFloatingWindowEnabled()) return

        // Only a FrameLayout decor view can host the window; otherwise floatingWindow stays null
        // and every later ?. call on it does nothing.
        if (window.decorView is FrameLayout) {
            val decorView = window.decorView as FrameLayout
            floatingWindow = KtvFloatingWindow(this)

            val normalWidth = DimenUtils.dpToPx(70f)
            val normalHeight = DimenUtils.dpToPx(112f)
            val defaultMarginTop = DimenUtils.dpToPx(10f)

            decorView.addView(floatingWindow, ViewGroup.LayoutParams(normalWidth, normalWidth))

            floatingWindow?.placeInActivity(this, normalWidth, normalHeight, defaultMarginTop)

            // 设置当ACTION_UP事件时的回调方法.
            floatingWindow?.setEventActionUpCallback(object : Runnable {
                override fun run() {
                    // Saving on each finger release lets the next updateFloatingWindow put the
                    // window back where the user left it.
                    saveFloatingWindowPosition()
                }
            })
            // 设置当浮窗点击时的回调函数.
            floatingWindow?.setFloatingWindowClickCallback(object : Runnable {
                override fun run() {
                    val navigator = ServiceLocator.getService<INavigator>(INavigator::class.java)
                    if (navigator != null) {
                        val service = ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)
                        // Without the background service the room id falls back to 0L; navigation
                        // happens only when an INavigator is registered.
                        val ktvRoomId = service?.getRoomId() ?: 0L
                        navigator.navigateKtvRoomActivity(this@MySongActivity, ktvRoomId)
                    }
                }

            })
            // 设置当浮窗关闭按钮时的回调函数.
            floatingWindow?.setCancelCallback(object : Runnable {
                override fun run() {
                    val service: IKtvBackgroundService? = ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)
                    // 如果是主播
                    if (service?.isRoomOwner(AccountManager.getUserId()) == true) {
                        // Only the positive button leaves the room; the negative button's empty
                        // listener just closes the dialog.
                        AlertDialog.Builder(this@MySongActivity, R.style.CommonConfirmDialog)
                                .setMessage(R.string.room_close_dialog)
                                .setPositiveButton(R.string.room_close_dialog_confirm, DialogInterface.OnClickListener { _, _ ->
                                    val service = ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)
                                    service?.leaveKtvRoom()
                                })
                                .setNegativeButton(R.string.room_close_dialog_cancel, DialogInterface.OnClickListener { _, _ -> })
                                .show()
                    } else {
                        val service = ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)
                        service?.leaveKtvRoom()
                    }
                }
            })
        }
    }

    /**
     * 根据条件显示浮窗, 在浮窗显示状态下并更新浮窗图片.
     * @param onResume 是否走onResume生命周期，true 需要更新图片，false 则反之
     */
    private fun updateFloatingWindow(onResume: Boolean = false) {
        if (!isFloatingWindowEnabled()) return
        val ktvBackgroundService = ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)
        // Nothing is shown unless the background service exists and reports isKtvBackground;
        // otherwise an already shown window is left as it is.
        if (ktvBackgroundService != null && ktvBackgroundService.isKtvBackground()) {
            if (floatingWindow == null) {
                initFloatingWindow()
            }
            if (floatingWindow?.visibility != View.VISIBLE) {
                floatingWindow?.visibility = View.VISIBLE
            }
            floatingWindow?.startAnim()

            val floatingWindowService = ServiceLocator.getService<IKtvFloatingWindowService>(IKtvFloatingWindowService::class.java)
            val point = floatingWindowService?.getFloatingWindowXY()

            if (floatingWindow?.visibility == View.VISIBLE) {
                // A saved point is applied only when both coordinates are zero or more; otherwise
                // the window keeps its current placement.
                if (point != null && point.x >= 0 && point.y >= 0) {
                    floatingWindow?.setPosition(point.x, point.y)
                }
            }

            // 需要时更新浮窗的主播头像.
            if (onResume && floatingWindow?.getCoverImageView() != null) {
                val imageService = ServiceLocator.getService<IImageService>(IImageService::class.java)
                // A null service or URL is passed as an empty string, with
                // R.drawable.default_portrait as the third argument.
                imageService?.loadUrl(ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)?.getCurrentSingerAvatarUrl() ?: "", floatingWindow?.getCoverImageView()!!, R.drawable.default_portrait)
            }
        }

    }

    // 停止浮窗动画并隐藏浮窗。
    fun hideFloatingWindow() {
        // Acts only on a visible window, so repeated calls do nothing; the view stays attached, so
        // a later update reshows it without rebuilding.
        if (floatingWindow != null && floatingWindow?.visibility == View.VISIBLE) {
            floatingWindow?.stopAnim()
            floatingWindow?.visibility = View.GONE
        }
    }

    /**
     * Null until updateFloatingWindow first sees KTV in the background with a FrameLayout decor
     * view; afterwards the same instance is reused.
     */
    private var floatingWindow: KtvFloatingWindow? = null


    /**
     * 获取当前浮窗的坐标，保存下来供下次展示浮窗时使用
     * <p>
     * 坐标指的是浮窗的左上角坐标
     */
    private fun saveFloatingWindowPosition() {
        if (floatingWindow != null && floatingWindow?.visibility == View.VISIBLE) {
            // The stored pair is the window's marginStart and topMargin, so nothing is saved
            // unless the params are MarginLayoutParams.
            if (floatingWindow?.getLayoutParams() is ViewGroup.MarginLayoutParams) {
                val margin = floatingWindow?.getLayoutParams() as? ViewGroup.MarginLayoutParams
                margin?.let {
                    val floatingWindowService = ServiceLocator.getService<IKtvFloatingWindowService>(IKtvFloatingWindowService::class.java)
                    floatingWindowService?.saveFloatingWindowXY(margin.marginStart, margin.topMargin)
                }
            }
        }
    }

    @RuntimeMethodAnnotation
    fun onKtvRoomStatusChange(ktvRoomStatusChangeEvent: KpiEvent) {
        KLog.debug("LorvenorHomeActivity", "onKtvRoomStatusChange activity is " + this)
        if (!isFloatingWindowEnabled()) return
        when (ktvRoomStatusChangeEvent.status) {
            IKtvBackgroundService.STATUS_KTV_NOT_BACKGROUND -> hideFloatingWindow()
            IKtvBackgroundService.STATUS_KTV_BACKGROUND, IKtvBackgroundService.STATUS_KTV_BACKGROUND_UPDATE_UI ->
                // update the floatingWindow
                {
                    // Called with the default false, so updateFloatingWindow skips its own avatar
                    // load and the avatar comes from the event's avatarUrl below.
                    updateFloatingWindow()
                    if (floatingWindow?.getCoverImageView() != null) {
                        val imageService = ServiceLocator.getService<IImageService>(IImageService::class.java)
                        imageService?.loadUrl(ktvRoomStatusChangeEvent.avatarUrl ?: "", floatingWindow?.getCoverImageView()!!, R.drawable.default_portrait)
                    }
                }
        }
    }

    /**
     * Returns true here, so every enabled check in this activity passes and only the KTV
     * background state decides whether the window shows.
     */
    open fun isFloatingWindowEnabled(): Boolean {
        return true
    }

    companion object {
        private const val TAG = "MySongActivity"
        private const val LOCAL_SONGS_FRAGMENT = "local_songs_fragment"
    }
}
