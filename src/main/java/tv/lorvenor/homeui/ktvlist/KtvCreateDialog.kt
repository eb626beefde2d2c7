/*
 * A full-screen dialog collects a room name and a public or private choice, then asks
 * KtvCreateViewModel to create the room. createDialog packs the limit flags and seconds into the
 * arguments, onCreateView reads them back, and setupViews uses them to lock the public option and
 * show a wait message. The create button goes through confirmRoomClose, which may first leave a
 * background room and asks for confirmation when the user owns it, then calls submitRoom. The view
 * model's LiveData then drives the rest: it dismisses the dialog, re-enables the button, enters
 * the new room, or fills in a remembered name. The static showing flag blocks a second instance
 * until onDismiss clears it.
 */
package tv.lorvenor.homeui.ktvlist

import tv.athena.util.view.requireView
import android.app.Dialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.v4.app.DialogFragment
import android.support.v7.app.AlertDialog
import android.text.Editable
import android.text.Spannable
import android.text.SpannableString
import android.text.TextWatcher
import android.text.style.ForegroundColorSpan
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.ActivityHelper
import tv.athena.util.AppContext
import tv.athena.util.DimensUtils
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.bean.RoomInfo
import tv.lorvenor.main.kpi.IKtvBackgroundService

class KtvCreateDialog : BaseDialogFragment() {
    private var limitsPrivate: Boolean = false
    /**
     * When true, a public room may be created; when false, setupViews disables the public option
     * and shows how long to wait.
     */
    private var limitsPublic: Boolean = false
    /**
     * Seconds until public creation is allowed; the message rounds them up to whole minutes, so 61
     * seconds shows as 2.
     */
    private var publicSeconds: Int = 0
    private var limitSeconds: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The custom style is applied with no frame, so the layout's own backdrop and content area
        // are what the user sees.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.CreateKtvDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // 设置可取消
        dialog.setCancelable(true)
        // 设置点击外面可取消
        dialog.setCanceledOnTouchOutside(true)
        // A full-screen window lets the createRoot backdrop cover the screen, so taps outside the
        // content reach its close listener.
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        // Both the dialog and the host activity are set to adjust nothing, so the keyboard opened
        // in setupViews does not resize or pan either layout.
        dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        activity?.window?.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING)
        // Back goes through requestClose, so the keyboard is hidden and the close event is
        // reported; the key is consumed, and all other keys fall through.
        dialog.setOnKeyListener(object : DialogInterface.OnKeyListener {
            override fun onKey(dialog: DialogInterface?, keyCode: Int, event: KeyEvent?): Boolean {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    requestClose()
                    return true
                }
                return false
            }
        })
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The MATCH_PARENT size is applied again once the fragment starts; the null checks skip
        // this when there is no dialog or window.
        if (dialog != null && dialog!!.window != null) {
            dialog!!.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // These are the keys that createDialog writes; missing arguments default to false and 0,
        // which locks public creation with a wait of 0 minutes.
        arguments?.apply {
            limitsPrivate = getBoolean("LIMITS_PRIVATE", false)
            limitSeconds = getInt("LIMITS_PRIVATE_SECONDS", 0)
            limitsPublic = getBoolean("LIMITS_PUBLIC", false)
            publicSeconds = getInt("LIMITS_PUBLIC_SECONDS", 0)
        }
        return inflater.inflate(R.layout.fragment_create_ktv, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // bindViewModel runs first, so the lastKtvNameLiveData observer exists before
        // restoreLastKtvName can deliver the saved name to the input.
        bindViewModel()
        setupViews()
        activity?.let { mViewModel.restoreLastKtvName(it) }
        // An open event is reported with key1 "1"; submitRoom sends "2" and requestClose sends
        // "3".
        HiidoReporter.reportEvent("7014", "0067", mapOf("key1" to "1"))
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // The callback runs before showing is cleared, and clearing it lets createDialog build the
        // next instance.
        dismissCallback?.invoke()
        showing = false
    }

    private fun bindViewModel() {
        // The view model is scoped to this fragment, so its LiveData observers follow the
        // fragment's lifecycle.
        mViewModel = ViewModelProviders.of(this).get(KtvCreateViewModel::class.java)
        mViewModel.stateLiveData.observe(this, Observer {
            if (it == null) return@Observer
            // State 5 closes the dialog; state 6 re-enables the create button that submitRoom
            // disabled. Any other state is ignored.
            when (it.state) {
                5 -> dismissAllowingStateLoss()
                6 -> {
                    requireView().findViewById<TextView>(R.id.createBtn).isEnabled = true
                    requireView().findViewById<TextView>(R.id.createBtn).isClickable = true
                }
            }
        })
        // Once a room is returned and the fragment still has an activity, the typed name is saved
        // for next time before the room is entered.
        mViewModel.roomInfoLiveData.observe(this, Observer { roomInfo ->
            activity?.let {
                if (roomInfo == null) return@Observer
                mViewModel.saveLastKtvName(activity!!, requireView().findViewById<EditText>(R.id.nameInput).text.toString())
                mViewModel.enterRoom(roomInfo, activity!!)
            }
        })
        mViewModel.lastKtvNameLiveData.observe(this, Observer {
            if (it == null) return@Observer
            requireView().findViewById<EditText>(R.id.nameInput).setText(it)
            // The cursor goes after the restored name, so typing continues at its end.
            requireView().findViewById<EditText>(R.id.nameInput).setSelection(it.length)
        })
    }

    private fun setupViews() {
        // Public is locked: both the radio button and its row are disabled, the warning text and
        // icon appear, and the button's top margin becomes 7dp.
        if (!limitsPublic) {
            requireView().findViewById<RadioButton>(R.id.publicRb).isEnabled = false
            requireView().findViewById<RadioButton>(R.id.publicRb).isClickable = false
            requireView().findViewById<View>(R.id.publicRbView).isClickable = false
            requireView().findViewById<View>(R.id.publicRbView).isEnabled = false
            requireView().findViewById<TextView>(R.id.unableCreateTV).visibility = View.VISIBLE
            requireView().findViewById<ImageView>(R.id.unableCreateIcon).visibility = View.VISIBLE
            (requireView().findViewById<TextView>(R.id.createBtn).layoutParams as ConstraintLayout.LayoutParams).topMargin = DimensUtils.dp2px(7F, context).toInt()
            requireView().findViewById<TextView>(R.id.createBtn).requestLayout()

            // The minutes are rounded up: 90 seconds gives 90 / 60.0 = 1.5, which ceil turns into
            // 2; 0 seconds gives 0.
            val timeStr = AppContext.context.getString(R.string.ktv_create_open_error_time, Math.ceil(publicSeconds / 60.0).toInt())
            val openErrorStr = AppContext.context.getString(R.string.ktv_create_open_error, timeStr)
            val spannableString = SpannableString(openErrorStr)
            // The time text is found inside the full message so that only that substring is
            // coloured.
            val start = openErrorStr.indexOf(timeStr)
            val end = start + timeStr.length
            val span = ForegroundColorSpan(Color.parseColor("#00ffde"))
            spannableString.setSpan(span, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.unableCreateTV).text = spannableString
        } else {
            // When public creation is allowed, public is preselected.
            requireView().findViewById<RadioButton>(R.id.publicRb).isChecked = true
        }
        // A tap on the backdrop closes the dialog. The empty listener on the content consumes
        // taps, so taps inside the form never reach the backdrop.
        requireView().findViewById<FrameLayout>(R.id.createRoot).setOnClickListener {
            requestClose()
        }
        requireView().findViewById<ConstraintLayout>(R.id.createContent).setOnClickListener {
        }
        requireView().findViewById<TextView>(R.id.createBtn).setOnClickListener {
            confirmRoomClose()
        }
        requireView().findViewById<EditText>(R.id.nameInput).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            // Length is measured after trimming. Over 50 characters switches the input background
            // and shows nameLimit, and the button is enabled only for 1 to 50 characters, so "   "
            // disables it without a warning.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                val str = s.toString().trim()
                //输入框创建语音房名字最多50个字，且不少于1个字
                val len = str.length
                if (len > 50) {
                    requireView().findViewById<EditText>(R.id.nameInput).setBackgroundResource(R.drawable.ktv_create_input_bg)
                    requireView().findViewById<TextView>(R.id.nameLimit).visibility = View.VISIBLE
                } else {
                    requireView().findViewById<EditText>(R.id.nameInput).setBackgroundResource(R.drawable.ktv_create_input_bg_normal)
                    requireView().findViewById<TextView>(R.id.nameLimit).visibility = View.INVISIBLE
                }
                requireView().findViewById<TextView>(R.id.createBtn).isEnabled = 1 <= len && 50 >= len
            }
        })

        // A focus change on the input is passed on to it as a window focus change.
        requireView().findViewById<EditText>(R.id.nameInput).onFocusChangeListener =
                View.OnFocusChangeListener { v, hasFocus -> v.dispatchWindowFocusChanged(hasFocus) }

        requireView().findViewById<EditText>(R.id.nameInput).apply {
            isFocusable = true
            isFocusableInTouchMode = true
            requestFocus()
        }

        activity?.let {
            ActivityHelper.showKeyboard(activity, requireView().findViewById(R.id.nameInput), 200)
        }
        // The larger row views check their radio buttons. The public row was disabled above when
        // public is locked.
        requireView().findViewById<View>(R.id.publicRbView).setOnClickListener {
            requireView().findViewById<RadioButton>(R.id.publicRb).isChecked = true
        }
        requireView().findViewById<View>(R.id.privateRbView).setOnClickListener {
            requireView().findViewById<RadioButton>(R.id.privateRb).isChecked = true
        }
    }

    /**
     * The keyboard is hidden before dismissing. The close event carries key2 "1" or "0" depending
     * on limitsPublic.
     */
    private fun requestClose() {
        activity?.let {
            ActivityHelper.hideKeyboard(activity, requireView().findViewById<EditText>(R.id.nameInput))
        }
        dismissAllowingStateLoss()
        HiidoReporter.reportEvent("7014", "0067", mapOf("key1" to "3", "key2" to if (limitsPublic) "1" else "0"))
    }

    private fun confirmRoomClose() {
        // A null service counts as no background room because of != true, so the room is submitted
        // at once.
        if (ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)?.isKtvBackground() != true) {
            // 后台没有KTV房间时直接创建
            submitRoom()
            return
        }

        // A user who is not the owner leaves silently. The owner must confirm, and without an
        // activity the room is left and submitted without asking.
        if (ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)?.isRoomOwner(AccountManager.getUserId()) != true) {
            // 非房主直接退出房间后创建
            ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)?.leaveKtvRoom()
            submitRoom()
        } else {
            val activityT = activity
            if (activityT != null)
                AlertDialog.Builder(activityT, R.style.CommonConfirmDialog)
                        .setMessage(R.string.room_close_dialog)
                        .setPositiveButton(R.string.room_close_dialog_confirm) { dialog, which ->
                            ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                            submitRoom()
                        }
                        .setNegativeButton(R.string.room_close_dialog_cancel, CancelClickListener())
                        .show()
            else {
                ServiceLocator.getService<IKtvBackgroundService>(IKtvBackgroundService::class.java)?.leaveKtvRoom()
                submitRoom()
            }
        }
    }

    /**
     * Cancel does nothing beyond the AlertDialog's own dismissal, so the current room is kept and
     * nothing is submitted.
     */
    private class CancelClickListener : DialogInterface.OnClickListener {
        override fun onClick(dialog: DialogInterface?, which: Int) {

        }
    }

    private fun submitRoom() {
        // The button stays disabled against repeat submits until state 6 re-enables it.
        requireView().findViewById<TextView>(R.id.createBtn).isEnabled = false
        requireView().findViewById<TextView>(R.id.createBtn).isClickable = false
        // Type is 1 when public is checked, and 0 for private or when no button is checked.
        val type = if (requireView().findViewById<RadioGroup>(R.id.typeRadGroup).checkedRadioButtonId == requireView().findViewById<RadioButton>(R.id.publicRb).id) {
            1
        } else {
            0
        }
        activity?.let { ActivityHelper.hideKeyboard(activity, requireView().findViewById<EditText>(R.id.nameInput)) }
        // An empty input falls back to the hint; otherwise the trimmed text is used.
        val name = if (requireView().findViewById<EditText>(R.id.nameInput).text.isEmpty()) {
            requireView().findViewById<EditText>(R.id.nameInput).hint
        } else {
            requireView().findViewById<EditText>(R.id.nameInput).text.trim()
        }.toString()
        // The final name is written back so that the roomInfo observer saves exactly the name that
        // was sent.
        requireView().findViewById<EditText>(R.id.nameInput).setText(name)
        mViewModel.createRoom(name, type)
        HiidoReporter.reportEvent("7014", "0067", mapOf("key1" to "2"))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private lateinit var mViewModel: KtvCreateViewModel

    /**
     * Set by createDialog and invoked from onDismiss.
     */
    private var dismissCallback: (() -> Unit)? = null
    fun setDismissCallback(callback: (() -> Unit)?) {
        dismissCallback = callback
    }

    companion object {
        // 弹窗显示中时不再重复创建
        var showing: Boolean = false

        /**
         * Returns null while showing is true. The flag is set here, before the dialog is
         * displayed, and cleared only in onDismiss.
         */
        fun createDialog(limitsPrivate: Boolean, privateSeconds: Int, limitsPublic: Boolean, publicSeconds: Int, dismissCallback: () -> Unit): KtvCreateDialog? {
            if (showing) return null
            showing = true

            return KtvCreateDialog().apply {
                arguments = Bundle().apply {
                    putBoolean("LIMITS_PRIVATE", limitsPrivate)
                    putInt("LIMITS_PUBLIC_SECONDS", publicSeconds)
                    putBoolean("LIMITS_PUBLIC", limitsPublic)
                    putInt("LIMITS_PRIVATE_SECONDS", privateSeconds)
                }
                setDismissCallback(dismissCallback)
            }
        }
    }
}
