/*
 * Runs the phone-number login screen: the user picks an area code, requests an SMS code and signs
 * in with it, with Google and Facebook as other sign-in choices. The layout is a data-bound view,
 * and two activity-scoped view models carry the state. PhoneLoginWithViewModel supplies the area
 * code, and LoginViewModel handles the SMS, login and result LiveData. The lifecycle order
 * matters: onCreateView inflates the binding, onViewCreated starts area-code loading, and
 * onActivityCreated fetches LoginViewModel, wires listeners, resets it and then observes it.
 * Picking an area code hides this fragment behind AreaCodeSelectFragment on the back stack, so
 * Back brings the login form back.
 */
package tv.lorvenor.auth.view

import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.databinding.DataBindingUtil
import android.databinding.ViewDataBinding
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.text.Editable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.DecelerateInterpolator
import android.view.inputmethod.InputMethodManager
import kotlinx.android.synthetic.main.authui_phone_login.*
import kotlinx.coroutines.experimental.CoroutineScope
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.ui.loading.LoadingDialog
import tv.athena.util.taskexecutor.TaskHandle
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.auth.R
import tv.lorvenor.auth.databinding.AuthuiPhoneLoginBinding
import tv.lorvenor.auth.dialog.TryOtherWaysDialog
import tv.lorvenor.auth.dialog.countryselect.CountrySelectPopup
import tv.lorvenor.auth.image.ImageLoader
import tv.lorvenor.auth.util.CountryHelper
import tv.lorvenor.auth.util.SimpleTextWatcher
import tv.lorvenor.auth.util.SnackbarHelper
import tv.lorvenor.auth.util.TextLinkHelper
import tv.lorvenor.auth.viewmodels.LoginViewModel
import tv.lorvenor.auth.viewmodels.PhoneLoginWithViewModel
import tv.lorvenor.feedbackui.kpi.IFeedbackUI
import java.util.Locale

class PhoneLoginFragment : Fragment() {

    companion object

    /**
     * The lateinit fields are assigned in onCreateView, onActivityCreated and onViewCreated, so
     * reading them earlier throws.
     */
    private lateinit var viewDataBinding: AuthuiPhoneLoginBinding
    private lateinit var viewModel: LoginViewModel
    private lateinit var phoneLoginViewModel: PhoneLoginWithViewModel

    /**
     * One tag serves both for finding an existing selector fragment and as the back stack entry
     * name.
     */
    private val areaCodeTag = "select_area_fragment"
    private var areaCodeSelectFragment: AreaCodeSelectFragment? = null

    /**
     * The dialog is created on first use, which may be inside onDestroy if it was never shown.
     */
    private val loadDialog by lazy {
        LoadingDialog(context)
    }

    private var taskHandle: TaskHandle? = null

    private var animatorSet: AnimatorSet? = null

    private val snackbarHelper = SnackbarHelper()

    /**
     * The close action dismisses the dialog and removes the fragment tagged "PhoneLoginFragment".
     * It uses commitAllowingStateLoss so the removal still goes through if state has already been
     * saved. The social buttons pass aeActivity, which is null when the host is not an
     * AeFragmentActivity.
     */
    private val loginTipDialog by lazy {
        TryOtherWaysDialog(context!!).apply {
            setCloseListener {
                dismiss()

                fragmentManager?.findFragmentByTag("PhoneLoginFragment")?.let {
                    fragmentManager?.beginTransaction()?.remove(it)
                            ?.commitAllowingStateLoss()
                }
            }

            setGoogleListener {
                dismiss()
                viewModel.loginWithGoogle(aeActivity)
            }

            setFacebookListener {
                dismiss()
                viewModel.loginWithFacebook(aeActivity)
            }
        }
    }

    /**
     * The callback refers to countrySelectDialog itself, which works because it only runs after
     * the lazy value is built.
     */
    private val countrySelectDialog: CountrySelectPopup by lazy {
        CountrySelectPopup(context!!) {
            countrySelectDialog.dismiss()

            tv_regioncode.text = "+${it.numberCode}"
        }
    }

    /**
     * The runnable is posted with a delay, so by then the view may be gone, hence the null-safe
     * et_phone and context. onDestroy removes it if it is still pending.
     */
    private val showKeyboardRunnable = Runnable {
        et_phone?.let {
            it.requestFocus()
            context?.let {
                (it.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
                        .toggleSoftInput(0, InputMethodManager.SHOW_FORCED)
            }
        }
    }

    /**
     * Getting the view model from the activity means fragments of the same activity that ask for
     * this class share one instance. Observing after loadAreaCodes still delivers the current
     * value once this fragment is active.
     */
    private fun initPhoneLoginViewModel() {
        phoneLoginViewModel = ViewModelProviders.of(activity!!).get(PhoneLoginWithViewModel::class.java)

        phoneLoginViewModel.loadAreaCodes()

        phoneLoginViewModel.areaCode.observe(this, Observer {
            updateRegionCode()
        })
    }

    /**
     * A null area code clears both the text and the flag. Otherwise code 62 shows as "+62", which
     * regionCodeNumber later turns back into 62.
     */
    private fun updateRegionCode() {
        val areaCode = phoneLoginViewModel.areaCode.value
        if (areaCode == null) {
            tv_regioncode.text = ""
            im_countryimage.setImageBitmap(null)
        } else {
            val str = "+" + phoneLoginViewModel.areaCode.value?.code
            tv_regioncode.text = str
            ImageLoader.loadImage(this, areaCode.icon, im_countryimage)
        }
    }

    private fun bindViews() {
        // The selector is looked up by tag first so a fragment already in the activity is reused,
        // not duplicated.
        areaCodeSelectFragment =
                activity!!.supportFragmentManager.findFragmentByTag(areaCodeTag) as AreaCodeSelectFragment?
        if (areaCodeSelectFragment == null) {
            areaCodeSelectFragment = AreaCodeSelectFragment()
        }

        tv_regioncode.setOnClickListener {
            showAreaCodeSelector()
        }
        im_countryimage.setOnClickListener {
            showAreaCodeSelector()
        }
        arrow.setOnClickListener {
            showAreaCodeSelector()
        }

        btn_request_sms.setOnClickListener {
            // Numbers shorter than 6 characters are rejected with a toast, the same threshold
            // passed to resetCountdown below.
            if (phoneNumber.length < 6) {
                ToastUtils.showText("Phone Number error.")
                return@setOnClickListener
            }
            // An empty region code returns silently, because regionCodeNumber would throw on
            // substring(1) of an empty string.
            if (tv_regioncode.text.isEmpty()) return@setOnClickListener
            // The current loginLoading value is forwarded, with null treated as false.
            viewModel.sendSmsCode(regionCodeNumber, phoneNumber, viewModel.loginLoading.value ?: false)
        }

        // The snackbar has to exist before observeViewModel can route results to it.
        snackbarHelper.createSnackbar(auth_snack)

        btn_login.setOnClickListener {
            if (tv_regioncode.text.isEmpty()) return@setOnClickListener
            // The loading dialog shown here is dismissed when the next non-null authFailResult
            // arrives.
            loadDialog.show()
            viewModel.loginWithSms(regionCodeNumber, phoneNumber, smsCode)
        }

        back.setOnClickListener {
            viewModel.reportLoginEvent("5")
            // The tip dialog is hidden only while loading is not true.
            dismissLoginTipIfNeeded()
        }

        // The two listeners are the click actions of the linked text, and the four string
        // resources are the pieces of text it is built from.
        TextLinkHelper.setupLinkText(tv_tip, View.OnClickListener {
            viewModel.reportLoginEvent("4")
            loginTipDialog.showContent(true)
        }, View.OnClickListener {
            activity?.let {
                ServiceLocator.getService(IFeedbackUI::class.java)!!.run {
                    openFeedbackActivity(it, IFeedbackUI.getPhoneLoginFeedbackType())
                }
            }
        },
                R.string.login_phone_otherway_remind_1,
                R.string.login_phone_otherway_remind_2,
                R.string.login_phone_otherway_remind_3,
                R.string.login_phone_otherway_remind_4)

        et_phone.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // The countdown reset gets true once the phone text reaches 6 characters.
                viewModel.resetCountdown(et_phone.text.length >= 6)
            }
        })

        et_sms.addTextChangedListener(object : SimpleTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                // Only changes to the SMS field re-check the login button here.
                updateLoginButton()
            }
        })

        img_google.setOnClickListener {
            viewModel.loginWithGoogle(aeActivity)
        }

        img_facebook.setOnClickListener {
            viewModel.loginWithFacebook(aeActivity)
        }

        setupLoadingAnimator()

        // The keyboard is forced open 500 ms after binding, giving the view time to attach.
        et_phone.postDelayed(showKeyboardRunnable, 500)
    }

    private fun showAreaCodeSelector() {
        val imm = context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Both branches hide this fragment and push an areaCodeTag entry, so popping the back
        // stack shows it again. An already-added selector is only shown again, while a new one is
        // added into R.id.container under the tag. The soft keyboard is closed either way.
        areaCodeSelectFragment!!.let { fragmet ->
            if (fragmet.isAdded) {
                fragmentManager!!.beginTransaction()
                        .show(fragmet)
                        .hide(this@PhoneLoginFragment)
                        .addToBackStack(areaCodeTag)
                        .commit()

                imm.hideSoftInputFromWindow(tv_regioncode.windowToken, 0)
            } else {
                fragmentManager!!.beginTransaction()
                        .add(R.id.container, fragmet, areaCodeTag)
                        .addToBackStack(areaCodeTag)
                        .hide(this@PhoneLoginFragment)
                        .commit()

                imm.hideSoftInputFromWindow(tv_regioncode.windowToken, 0)
            }
        }
    }

    private fun setupLoadingAnimator() {
        context?.let { ctx ->
            val rotygb = ValueAnimator.ofFloat(1f, 1f, 1f, 1f).apply {
                repeatCount = ValueAnimator.INFINITE
                interpolator = DecelerateInterpolator()
                duration = 2000
            }
            val opacity = ValueAnimator.ofFloat(1f, 1f, 1f, 1f).apply {
                repeatCount = ValueAnimator.INFINITE
                interpolator = DecelerateInterpolator()
                duration = 1200
            }
            // The scale pulses the SMS button on both axes through 1 → 1.2 → 0.8 → 1 on each
            // cycle.
            val scale = ValueAnimator.ofFloat(1f, 1.2f, 0.8f, 1f).apply {
                interpolator = DecelerateInterpolator()
                addUpdateListener {
                    var scaleX = it.animatedValue as Float
                    var scaleY = it.animatedValue as Float
                    btn_request_sms.scaleX = scaleX
                    btn_request_sms.scaleY = scaleY
                }
                duration = 800
                repeatCount = ValueAnimator.INFINITE
            }

            animatorSet = AnimatorSet().apply {
                duration = 2000
                // animatorSet stays null if context was null, so the start and cancel calls in
                // observeViewModel do nothing.
                play(rotygb).with(opacity).after(scale)
            }
        }
    }

    private fun updateLoginButton() {
        // The login button's enabled state comes from the view model's check of both the phone and
        // SMS texts.
        btn_login.isEnabled = viewModel.isInputValid(et_phone.text.toString(), et_sms.text.toString())
    }

    /**
     * The tip is hidden only when loading is not true, so a null loading value also lets it hide.
     */
    fun dismissLoginTipIfNeeded() {
        if (viewModel.loading.value != true) {
            loginTipDialog.showContent(false)
        }
    }

    private fun observeViewModel() {
        viewModel.authFailResult.observe(this, Observer { result ->
            result?.let {
                KLog.i("PhoneLogin", "LoginResult: $result")
                // Every non-null result dismisses the loading dialog before the code is mapped to
                // feedback. Codes with empty branches show nothing here.
                loadDialog.dismiss()
                when (it.resultCode) {
                    0 -> ToastUtils.showText("Login Success")
                    400011 -> snackbarHelper.showErrorRes(R.string.login_phone_code_error)
                    400012 -> snackbarHelper.showErrorRes(R.string.login_phone_code_expired)
                    1000000 -> { }
                    900002, 900011 -> { }
                    1000010 -> { }
                    1200002 -> snackbarHelper.showErrorRes(R.string.login_third_party_low_version)

                    1000011 -> {
                        et_sms.requestFocus()
                        // The sent-code tip is followed by the region text and number, so "+62"
                        // and "81234567" end in "+6281234567".
                        snackbarHelper.showTipMessage("${getString(R.string.login_code_sent_remind)}${tv_regioncode.text}${phoneNumber}")
                    }
                    1000012 -> snackbarHelper.showTipMessage(getString(R.string.login_code_resent_remind))

                    1000003 -> snackbarHelper.showErrorMessage("Send SMS Error")
                    1000001 -> snackbarHelper.showErrorMessage("No Network ")
                    1000002 -> {
                        ToastUtils.showText("Phone Number invalid ")
                        snackbarHelper.showErrorMessage("Phone Number invalid ")
                    }
                    else -> snackbarHelper.showErrorRes(R.string.login_phone_unknown_remind, View.OnClickListener {
                        activity?.let {
                            ServiceLocator.getService(IFeedbackUI::class.java)!!.run {
                                openFeedbackActivity(it, IFeedbackUI.getPhoneLoginFeedbackType())
                            }
                        }
                    })
                }
            }
        })

        viewModel.loading.observe(this, Observer {
            it?.let {
                // False uses hide rather than dismiss, so the same dialog can be shown again.
                if (it) loadDialog.show() else loadDialog.hide()
            }
        })

        viewModel.loginEnabled.observe(this, Observer {
            it?.let {
                if (it) {
                    // The pulse animation runs only while loginEnabled is true.
                    animatorSet?.start()
                } else {
                    animatorSet?.cancel()
                }
            }
        })
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        KLog.i("PhoneLogin", "onCreateView")
        // The generic inflate result is cast to the generated binding for this layout.
        viewDataBinding = DataBindingUtil.inflate<ViewDataBinding>(inflater, R.layout.authui_phone_login, container, false) as AuthuiPhoneLoginBinding
        return viewDataBinding.root
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The view model must be set before bindViews, because its listeners and text watchers
        // call it.
        viewModel = ViewModelProviders.of(activity as FragmentActivity).get(LoginViewModel::class.java)

        viewDataBinding.apply {
            // The this@ qualifier is needed because inside apply, viewModel names the binding's
            // own property.
            viewModel = this@PhoneLoginFragment.viewModel
        }

        bindViews()
        viewModel.reset()
        observeViewModel()
    }

    override fun onResume() {
        super.onResume()
        KLog.i("PhoneLogin", "onResume")
    }

    override fun onStart() {
        super.onStart()
        KLog.i("PhoneLogin", "onStart")
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        KLog.i("PhoneLogin", "onAttach")
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // This runs before onActivityCreated, so area-code observation starts before the login
        // observers.
        initPhoneLoginViewModel()
        KLog.i("PhoneLogin", "onViewCreated")
    }

    /**
     * Teardown drops the pending keyboard runnable, stops the animator and clears its listeners,
     * then closes the dialog and cancels taskHandle.
     */
    override fun onDestroy() {
        et_phone?.removeCallbacks(showKeyboardRunnable)

        animatorSet?.run {
            if (isRunning) {
                cancel()
            }
            removeAllListeners()
        }
        loadDialog.dismiss()
        taskHandle?.cancel()
        super.onDestroy()
    }

    private val aeActivity: AeFragmentActivity?
        get() = activity as? AeFragmentActivity

    /**
     * When called with true, this fills the region code from the default locale's country. A null
     * argument throws on ok!!.
     */
    private val countryLoadCallback = { ok: Boolean? ->
        if (ok!!) { tv_regioncode.text = "+" + CountryHelper.getNumberCode(Locale.getDefault().country) }
    }

    private val checkCountryList = { _: CoroutineScope ->
        CountryHelper.loadCountries()
    }

    private val phoneNumber: String
        get() = et_phone.text.toString()

    /**
     * Drops the first character and parses the rest, so "+62" becomes 62. Anything non-numeric
     * after it throws NumberFormatException.
     */
    private val regionCodeNumber: Int
        get() = tv_regioncode.text.toString().substring(1).toInt()

    private val smsCode: String
        get() = et_sms.text.toString()
}
