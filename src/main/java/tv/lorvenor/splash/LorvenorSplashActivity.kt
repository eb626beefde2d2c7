/*
 * Decides at launch whether to open the home screen or show a login fragment, and holds nested
 * listeners that drive an optional splash countdown. onCreate drops any launch that is not the
 * task root or that carries a "payload" extra, then builds the view model and binding before
 * checking the cached account. The nested listeners share the activity's splashCallback timer and
 * view model: the image listener sets the splash time and starts the timer, the timer writes each
 * period to the view model, and each way out stops the timer, starts the home activity and
 * finishes.
 */
package tv.lorvenor.splash

import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.transition.Explode
import android.transition.Fade
import android.view.KeyEvent
import android.view.View
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.tv.lorvenor.R
import com.tv.lorvenor.databinding.splash.ActivityLorvenorSplashBinding
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.event.LoginEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.auth.api.ILoginService
import tv.lorvenor.auth.api.impl.LoginServiceImpl
import tv.lorvenor.auth.view.PhoneLoginFragment
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.api.ILorvenorHomService
import tv.lorvenor.splash.timer.RepeatingTimer
import tv.lorvenor.splash.viewmodel.LorvenorSplashViewModel

/**
 * 闪屏页面
 *
 */
class LorvenorSplashActivity : LorvenorBaseActivity() {

    lateinit var activityLorvenorSplashBinding: ActivityLorvenorSplashBinding

    var splashCallback: RepeatingTimer? = null

    lateinit var lorvenorSplashViewModel: LorvenorSplashViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // no running multi splash activity.
        if (!isTaskRoot) {
            finish()
            return
        }
        // no running with payload.
        if (intent != null && intent.getStringExtra("payload") != null) {
            finish()
            return
        }
        // initViewModel must run before initBinding, because the binding reads the lateinit view
        // model and would throw if it were unset.
        initViewModel()
        initBinding()
        checkLoginAndNavigate()
    }

    //检查登录并导航
    private fun checkLoginAndNavigate() {
        // Both checks must pass: a cached account with userId 0 or below counts as logged out even
        // if it reports being logged in.
        if (AccountManager.getCachedAccount().userId > 0 && AccountManager.getCachedAccount().isLoggedIn()) {
            navigateToHome()
        } else {
            KLog.info("LorvenorSplashActivity", "not login")
            showLoginFragment()
        }
    }

    /**
     * 初始化ViewModel
     */
    private fun initViewModel() {
        lorvenorSplashViewModel = ViewModelProviders.of(this).get(LorvenorSplashViewModel::class.java)
    }

    /**
     * 初始化数据绑定
     */
    private fun initBinding() {
        activityLorvenorSplashBinding = DataBindingUtil.setContentView(this, R.layout.activity_lorvenor_splash)
        // With a lifecycle owner set, the layout follows splashTime, which setSplashTime updates
        // through postValue.
        activityLorvenorSplashBinding.lifecycleOwner = this
        activityLorvenorSplashBinding.setViewModel(lorvenorSplashViewModel)
    }

    /**
     * 销毁
     */
    override fun onDestroy() {
        EventBus.unregister(this)
        super.onDestroy()
    }

    /**
     * 登录成功的回调
     */
    @RuntimeMethodAnnotation
    fun onLoginSuccess(event: LoginEvent) {
        navigateToHome()
    }

    /**
     * 登录页面的跳过按钮点击回调
     */
    @RuntimeMethodAnnotation
    fun onSkipClick(event: LoginServiceImpl) {
        navigateToHome()
    }

    /**
     * 跳转到主页面
     */
    fun navigateToHome() {
        // If no home service is registered, nothing is started, but the activity still finishes.
        ServiceLocator.getService(ILorvenorHomService::class.java)?.startSingleHomeActivity(this)
        finish()
    }

    /**
     * 显示登录页面
     */
    fun showLoginFragment() {
        // Returns null when no login service is registered, and then no fragment is added.
        val loginFragment = ServiceLocator.getService(ILoginService::class.java)?.getLoginFragment("", true, "7")

        loginFragment?.run fragment@{
            // Shared-element transitions exist only from API 21, so older devices add the fragment
            // without them.
            if (Build.VERSION.SDK_INT >= 21) {
                sharedElementEnterTransition = Explode()
                sharedElementReturnTransition = Fade()
            }
            supportFragmentManager.beginTransaction().run {
                add(R.id.loginFragment, this@fragment, "ThirdPartyFragment")
                // Unlike commit, this does not throw if the activity state is already saved, but
                // the added fragment may be lost on restore.
                commitAllowingStateLoss()
            }
        }
    }

    /**
     * 按键监听
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val phoneLoginFragment = supportFragmentManager.findFragmentByTag("PhoneLoginFragment")
        // Back only dismisses the login tip while the phone login fragment is visible; super is
        // skipped, so the default back handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK && phoneLoginFragment is PhoneLoginFragment && phoneLoginFragment.isVisible) {
            phoneLoginFragment.dismissLoginTipIfNeeded()
            return false
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * 点击跳过按钮
     */
    class SkipClickListener(private val activity: LorvenorSplashActivity) : View.OnClickListener {
        override fun onClick(v: View?) {
            // Stopping the timer and clearing the field keeps a pending tick from starting home a
            // second time.
            activity.splashCallback?.stop()
            activity.splashCallback = null
            ServiceLocator.getService(ILorvenorHomService::class.java)?.startSingleHomeActivity(activity)
            activity.finish()
        }
    }

    /**
     * 图片观察者
     */
    class SplashImageListener(private val delay: Long, private val activity: LorvenorSplashActivity) : RequestListener<Drawable> {
        override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, isFirstResource: Boolean): Boolean {
            ServiceLocator.getService(ILorvenorHomService::class.java)?.startSingleHomeActivity(activity)
            activity.finish()
            // Returning false lets Glide go on with its normal failure handling for the target.
            return false
        }

        override fun onResourceReady(resource: Drawable?, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, isFirstResource: Boolean): Boolean {
            // The full delay is shown before the countdown starts; if splashCallback is null, only
            // the time is shown.
            activity.lorvenorSplashViewModel.setSplashTime(delay)
            activity.splashCallback?.start()
            return false
        }
    }

    /**
     * 倒计时的回调
     */
    class SplashCountdownListener(private val activity: LorvenorSplashActivity) : RepeatingTimer() {
        override fun scheduleNext(period: Long) {
            // Each scheduled period goes to the view model, which posts it so the UI can update
            // from the timer's thread.
            activity.lorvenorSplashViewModel.setSplashTime(period)
        }

        override fun onTick() {
            activity.splashCallback?.stop()
            activity.splashCallback = null
            ServiceLocator.getService(ILorvenorHomService::class.java)?.startSingleHomeActivity(activity)
            activity.finish()
        }
    }

}
