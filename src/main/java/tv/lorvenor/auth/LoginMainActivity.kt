/*
 * Hosts the login screen. onCreate registers with EventBus, stores the launch "source" in a
 * LoginViewModel and adds a ThirdPartyFragment that receives the title and source as arguments. A
 * delivered LoginEvent reaches onLoginSuccess, which opens any saved room, sets RESULT_OK, routes
 * to home when the launching intent has a link, then finishes. The EventBus registration made in
 * onCreate is undone in onDestroy. Back presses are intercepted while the phone login fragment is
 * visible.
 */
package tv.lorvenor.auth

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.KeyEvent
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.auth.api.event.LoginEvent
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.util.CollectionUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.auth.view.PhoneLoginFragment
import tv.lorvenor.auth.view.ThirdPartyFragment
import tv.lorvenor.auth.viewmodels.LoginViewModel
import tv.lorvenor.main.kpi.INavigator

/**
 * @Description Login Activity Page
 *
 */
@Route(path = "/Login/LoginActivity")
class LoginMainActivity : AeFragmentActivity() {

    companion object {
        private const val TAG = "LoginMainActivity"
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.authui_home_activity)

        EventBus.register(this)
        // ViewModelProviders.of(this) scopes the model to this activity, so it outlives
        // configuration changes.
        val viewModel = ViewModelProviders.of(this).get(LoginViewModel::class.java)
        // A launch without a "source" extra falls back to "1".
        val loginSource = intent.getStringExtra("source") ?: "1"
        viewModel.setLoginSource(loginSource)

        KLog.debug(TAG, "onCreate link=${intent.getStringExtra("link")}, source=${viewModel.getLoginSource()}")

        val fragment = ThirdPartyFragment()
        val fromTitle = intent.getStringExtra("fromTitle")
        val bundle = Bundle()
        bundle.putString("fromTitle", fromTitle)
        bundle.putString("source", viewModel.getLoginSource())
        fragment.arguments = bundle
        //添加到目标容器里面
        supportFragmentManager.beginTransaction().add(R.id.container, fragment, "ThirdPartyFragment").commitAllowingStateLoss()
    }

    @RuntimeMethodAnnotation
    fun onLoginSuccess(event: LoginEvent) {
        // The room navigation starts while this activity is still alive, before the result is set
        // and finish() runs.
        enterKtvRoom()
        setResult(Activity.RESULT_OK)
        //跳转Home页面
        routeToHome(intent)
        finish()
    }

    private fun enterKtvRoom() {
        // A missing prefs instance and a missing key both become "", which the check below treats
        // as nothing to open.
        val roomNo: String = SharedPrefsCache.getInstance()?.getString("roomNo") ?: ""
        if (TextUtils.isEmpty(roomNo)) {
            KLog.debug(TAG, "enterKtvRoom roomNo isEmpty")
            return
        }
        // The key is removed before the login check, so a saved room is used at most once, even
        // when navigation is skipped.
        SharedPrefsCache.getInstance()?.remove("roomNo")

        if (AccountManager.isLoggedIn()) {
            val iNavigator: INavigator? = ServiceLocator.getService(INavigator::class.java)
            iNavigator?.navigateKtvRoomActivityByRoomNo(this@LoginMainActivity, roomNo, 2)
        }
    }

    private fun routeToHome(intent: Intent?) {
        if (intent == null) {
            KLog.debug(TAG, "null intent ignore..")
            return
        }
        val link = intent.getStringExtra("link")
        // Home is opened only when CollectionUtils reports the link as non-empty, and all original
        // extras are passed along with it.
        if (!CollectionUtils.isEmpty(link)) {

            ARouter.getInstance()
                    .build("/home/HomeActivity")
                    .with(intent.extras)
                    .withString("link", link)
                    .navigation()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unregister(this)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        val fragment = supportFragmentManager.findFragmentByTag("PhoneLoginFragment")
        // For a back press while PhoneLoginFragment is shown, super.onKeyDown is skipped, so the
        // default back handling does not run and only the login tip is dismissed.
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment is PhoneLoginFragment && fragment.isVisible) {
            (fragment as PhoneLoginFragment).dismissLoginTipIfNeeded()
            return false
        }

        return super.onKeyDown(keyCode, event)
    }

    override fun finish() {
        super.finish()
        // Called after super.finish() so this slide pair replaces the default exit transition.
        overridePendingTransition(R.anim.activity_slide_left_in, R.anim.activity_slide_right_out)
    }
}
