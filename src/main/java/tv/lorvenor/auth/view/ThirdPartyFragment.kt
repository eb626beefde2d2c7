/*
 * Shows a login screen that offers phone, Google and Facebook sign-in, plus an optional skip
 * button, and reports each choice through HiidoReporter. onCreateView inflates the data-binding
 * layout first, because onActivityCreated then reaches its views through both the binding and the
 * synthetic view properties. onActivityCreated reads the "source", "fromTitle" and "showSkip"
 * arguments and gets a LoginViewModel scoped to the host activity. The Google and Facebook logins
 * run through that view model. The fragment then observes the view model's failure and loading
 * LiveData, which drive the snackbar and the loading dialog.
 */
package tv.lorvenor.auth.view

import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.graphics.Typeface
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import kotlinx.android.synthetic.main.authui_thirdparty_frag.*

import tv.athena.platform.components.AeFragmentActivity
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.ui.loading.LoadingDialog
import tv.athena.util.CollectionUtils
import tv.athena.util.LocaleUtils
import tv.athena.util.DimensUtils
import tv.lorvenor.auth.R
import tv.lorvenor.auth.api.impl.LoginServiceImpl
import tv.lorvenor.auth.databinding.AuthuiThirdpartyFragBinding
import tv.lorvenor.auth.util.SnackbarHelper
import tv.lorvenor.auth.util.TextLinkHelper
import tv.lorvenor.auth.viewmodels.LoginViewModel
import tv.lorvenor.feedbackui.kpi.IFeedbackUI
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.webview.api.IWebView

class ThirdPartyFragment : Fragment() {

    /**
     * Assigned in onCreateView, so any use before that throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewDataBinding: AuthuiThirdpartyFragBinding
    private lateinit var viewModel: LoginViewModel

    /**
     * 短弹窗
     */
    private val snackHelper = SnackbarHelper()

    //login loading
    private val loadDialog: LoadingDialog by lazy {
        // Built on first access from the current context, so it is first created when a loading or
        // failure event arrives, or in onDestroy.
        LoadingDialog(context)
    }

    companion object {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // attachToRoot is false, so the fragment manager attaches the returned root view itself.
        viewDataBinding = DataBindingUtil.inflate(inflater, R.layout.authui_thirdparty_frag, container,
                false)
        return viewDataBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        //初始化ViewModel
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(LoginViewModel::class.java)

        // With no arguments or no "source" key, the source falls back to "1". Every event reported
        // below sends it as key1.
        val loginSource = arguments?.getString("source") ?: "1"
        viewModel.setLoginSource(loginSource)

        img_phone.setOnClickListener {
            try {
                // Reuses a PhoneLoginFragment already registered under the tag, or creates a new
                // one. If it is already added, it is removed in its own transaction before being
                // added again into R.id.container.
                val fragment: Fragment = activity?.supportFragmentManager?.findFragmentByTag("PhoneLoginFragment")
                        ?: PhoneLoginFragment()
                if (fragment.isAdded) {
                    activity?.supportFragmentManager?.beginTransaction()?.remove(fragment)?.commit()
                }
                activity?.supportFragmentManager?.beginTransaction()?.add(R.id.container, fragment, "PhoneLoginFragment")?.commit()
            } catch (e: Exception) {
                // A failing transaction is only logged, so the tap still reports its event below.
                KLog.d("ThirdPartyFragment", "PhoneLoginFragment Fragment already added")
            }

            // key2 tells the three login buttons apart: "3" for phone, "2" for Google and "1" for
            // Facebook.
            HiidoReporter.reportEvent("7010", "0050", mapOf(
                    "key1" to viewModel.getLoginSource(),
                    "key2" to "3"
            ))

        }

        back.setOnClickListener {
            viewModel.reportLoginEvent("5")
            activity?.finish()
        }

        img_google.setOnClickListener {
            // findAeActivity may pass null when the host is not an AeFragmentActivity. The second
            // argument is false for both Google and Facebook.
            viewModel.loginWithGoogle(findAeActivity(), false)
            HiidoReporter.reportEvent("7010", "0050", mapOf(
                    "key1" to viewModel.getLoginSource(),
                    "key2" to "2"
            ))
        }

        tv_facebook.setOnClickListener {
            viewModel.loginWithFacebook(findAeActivity(), false)
            HiidoReporter.reportEvent("7010", "0050", mapOf(
                    "key1" to viewModel.getLoginSource(),
                    "key2" to "1"
            ))
        }

        // The two listeners open the user agreement page and the privacy policy page in the
        // IWebView service. Each URL carries the current language as lang. Nothing opens when the
        // fragment has no context or the service is not found.
        TextLinkHelper.setupLinkText(tv_privacy_policy, View.OnClickListener {
            //跳转服务相关协议
            context?.run {
                ServiceLocator.getService(IWebView::class.java)
                        ?.loadUrl(this, "http://m.app.example/article/agreememt?lang=${LocaleUtils.getCurrentLanguage()}")
            }
        }, View.OnClickListener {
            //跳转PP编码 隐私策略
            context?.run {
                ServiceLocator.getService(IWebView::class.java)
                        ?.loadUrl(this, "http://m.app.example/article/policy?lang=${LocaleUtils.getCurrentLanguage()}")
            }
        }, R.string.login_user_agreement_1, R.string.login_user_agreement_2,
                R.string.login_user_agreement_3, R.string.login_user_agreement_4)

        val fromSource = arguments?.getString("fromTitle")

        // A missing or empty "fromTitle" shows the default slogan. Otherwise the caller's title
        // replaces it.
        if (CollectionUtils.isEmpty(fromSource)) {
            viewDataBinding.logoText.text = resources.getString(R.string.login_slogan)
        } else {
            viewDataBinding.logoText.text = fromSource
        }

        /**
         * 游客登录
         */
        if (arguments?.getBoolean("showSkip", false) == true) {
            // In skip mode the top bar and back button are hidden but keep their space, since
            // INVISIBLE does not remove them from layout.
            loginSkip.visibility = View.VISIBLE

            topBar.visibility = View.INVISIBLE

            back.visibility = View.INVISIBLE

            loginSkip.setOnClickListener {
                // The button is disabled before posting, so a second tap cannot post another
                // LoginServiceImpl event.
                loginSkip.isEnabled = false

                loginSkip.isClickable = false

                HiidoReporter.reportEvent("", "")

                EventBus.post(LoginServiceImpl())
            }
        }


        snackHelper.createSnackbar(auth_snack)
        // Observers are registered only after the snackbar is bound to auth_snack, so failure
        // messages have a target.
        observeViewModel()
        HiidoReporter.reportEvent("7010", "0049", mapOf(
                "key1" to viewModel.getLoginSource()
        ))

        val fontRes = Typeface.createFromAsset(resources.assets, "futura_bold.ttf")
        auth_logo_text.typeface = fontRes
        // The logo width is 86% of the screen width and its height is 0.887 of that width. For
        // example, a 1080 px screen gives w = 928 and h = 823.
        val w: Int = (DimensUtils.getScreenWidth() * 0.86f).toInt()
        val h: Int = (w * 0.887f).toInt()
        val params = auth_logo.layoutParams
        params.width = w
        params.height = h
        // The modified params are assigned back so the view picks up the new size.
        auth_logo.layoutParams = params


    }

    private fun observeViewModel() {
        viewModel.authFailResult.observe(this@ThirdPartyFragment, Observer { authFailResult ->
            authFailResult?.run {
                KLog.i("ThirdPartyFragment", "LoginResult: $this")
                // Any failure result closes the loading dialog before the code decides whether to
                // show a message.
                loadDialog.dismiss()
                when (this.resultCode) {
                    //不提示
                    0,
                    900002,
                    900011 -> {
                    }
                    //第三方版本号太低
                    1200002 -> {
                        snackHelper.showErrorRes(R.string.login_third_party_low_version)
                    }
                    1000001 -> {
                        //网络
                        snackHelper.showErrorMessage("No Network ")
                    }
                    //不提示
                    400011,
                    400012,
                    1000000,
                    1000002,
                    1000003,
                    1000010,
                    1000011,
                    1000012 -> {
                    }
                    else -> {
                        // Codes not listed above show a generic error whose action opens the
                        // feedback screen with the login feedback type.
                        snackHelper.showErrorRes(R.string.login_phone_unknown_remind,
                                View.OnClickListener {
                                    activity?.let {
                                        val feedbackUI = ServiceLocator.getService(IFeedbackUI::class.java)!!
                                        feedbackUI.openFeedbackActivity(it, IFeedbackUI.loginFeedbackType)
                                    }

                                }
                        )

                    }
                }
            }
        })

        viewModel.loading.observe(this@ThirdPartyFragment, Observer { isShow ->
            isShow?.run {

                if (isShow) {
                    loadDialog.show()
                } else {
                    loadDialog.hide()
                }

            }

        })
    }

    override fun onDestroy() {
        // Dismissed here so the dialog does not outlive the fragment's window.
        loadDialog.dismiss()
        super.onDestroy()
    }

    private fun findAeActivity(): AeFragmentActivity? {
        // The safe cast returns null instead of throwing when the host activity is of another
        // type.
        return activity as? AeFragmentActivity
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }


}
