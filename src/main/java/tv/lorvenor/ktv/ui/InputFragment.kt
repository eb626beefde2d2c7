/*
 * Shows a bottom-anchored chat input dialog over the activity, prefilled with "@nickname " when
 * opened for a user id or with a saved draft otherwise, and sends the text through
 * IChannelChatApi. Drafts and the mention target are kept in an activity-scoped
 * BottomAreaViewModel, so a later instance can restore what the previous one left. A global layout
 * listener on the activity content view works out from the visible frame whether the soft keyboard
 * is up; it stores the measured keyboard height in SharedPrefsCache and dismisses the dialog once
 * the keyboard goes away. The stored height sizes the bottom area on the next open, and
 * onDestroyView removes the listener and saves the draft again.
 */
package tv.lorvenor.ktv.ui

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.content.Context
import android.graphics.Rect
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.util.Log
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.view.Window
import kotlinx.android.synthetic.main.fragment_ktvroom_input.*
import tv.athena.core.event.bus.EventBus
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.ActivityHelper
import tv.athena.util.DimensUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.viewmodel.BottomAreaViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.roomchat.api.roomchatevent.MessageSentEvent

class InputFragment : BaseDialogFragment() {
    /**
     * Mention target read from arguments; -1 means the dialog was opened without one (show stores
     * -1 for a null id).
     */
    private var atUid: Long? = null
    private var viewModel: BottomAreaViewModel? = null
    /**
     * Set when the keyboard is first seen open, so a hidden keyboard only dismisses the dialog
     * after it has been shown; during the first layouts the keyboard is still closed and this flag
     * keeps the dialog open.
     */
    private var softInputShown = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener? = null
    private var lastMessage: String = ""

    /**
     * Builds a title-less dialog in the transparent fullscreen style, pinned to the bottom at full
     * width, that closes when touched outside.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.FullscreenThemeTranspaint)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_ktvroom_input)
        dialog.setCanceledOnTouchOutside(true)
        val dialogWindow = dialog.window!!
        val layoutParams = dialogWindow.attributes
        layoutParams.gravity = Gravity.BOTTOM
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT
        dialogWindow.attributes = layoutParams
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ktvroom_input, container, false)
    }

    /**
     * Focuses the field, opens the keyboard, sizes the bottom area from the last stored keyboard
     * height, then wires the view model, views and layout listener in that order, because
     * setupViews reads the view model.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        bottom_input_et.requestFocus()
        bottom_input_et.setCursorVisible(true)
        // The keyboard request runs 20 ms later; if the fragment has lost its activity by then it
        // is only logged and nothing is shown.
        bottom_input_et.postDelayed({
            KLog.info("InputFragment", "activity is null ? ${activity == null}")
            activity?.let {
                ActivityHelper.showSoftInput(it, bottom_input_et)
            }
        }, 20L)

        val sp = SharedPrefsCache.getInstance()
        val height = sp?.let { it.getInt(EXTRA_SOFT_INPUT_HEIGHT, -1) }
        // -1 means no height has been stored yet, so the layout's own height for bottom_bg is
        // kept.
        if (height != -1) {
            bottom_bg?.let {
                val layoutParams = it.layoutParams
                layoutParams.height = height!!
                it.layoutParams = layoutParams
            }
        }

        initViewModel()
        setupViews()
        registerLayoutListener()
    }

    private fun initViewModel() {
        // Scoped to the activity rather than the fragment, so sourceTag and pendingSingerId
        // outlive this dialog and reach the next one.
        viewModel = activity!!.run {
            ViewModelProviders.of(this).get(BottomAreaViewModel::class.java)
        }
    }


    private fun setupViews() {
        atUid = arguments?.getLong(EXTRA_AT_UID)
        // Local value shadowing the field of the same name: it holds the draft saved in the view
        // model, not the mention prefix.
        val lastMessage = viewModel?.sourceTag
        var nickName: String? = null
        if (atUid == null || atUid != -1L) {
            // Looks the nickname up among the room's audience first and falls back to the room's
            // user info; if both miss, the field stays empty and no report is sent.
            nickName = KtvRoomHolder.getRoom()?.getAudience(atUid!!)?.userInfo?.nickName
                    ?: KtvRoomHolder.getRoom()?.getUserInfo(atUid!!)?.nickName
            if (nickName != null) {
                this.lastMessage = "@$nickName "
                bottom_input_et.setText(this.lastMessage)
                bottom_input_et.setSelection(this.lastMessage.length)
                // key3 is "1" for a prefilled mention here and "2" in both other branches.
                HiidoReporter.reportEvent("7016", "0095", mapOf(
                        "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                        "key2" to (if (KtvRoomHolder.getRoom()?.roomType?.toInt() == 1) "1" else "2"),
                        "key3" to "1",
                        "key4" to atUid.toString()
                ))

            }
        } else {
            // Only reached when atUid is -1, so this effectively tests whether there is a saved
            // draft to restore.
            if (atUid == null || atUid != -1L || lastMessage == null || lastMessage == "") {
                HiidoReporter.reportEvent("7016", "0095", mapOf(
                        "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                        "key2" to (if (KtvRoomHolder.getRoom()?.roomType?.toInt() == 1) "1" else "2"),
                        "key3" to "2"
                ))
            } else {
                // Recovers the nickname of the saved mention target so a restored "@name ..."
                // draft can still be sent as a mention; with -1 stored the nickname stays null.
                if (viewModel?.pendingSingerId != -1L) {
                    nickName = KtvRoomHolder.getRoom()?.getAudience(viewModel?.pendingSingerId!!)?.userInfo?.nickName
                            ?: KtvRoomHolder.getRoom()?.getUserInfo(viewModel?.pendingSingerId!!)?.nickName
                }
                // Puts the cursor after the restored draft so typing continues at its end.
                bottom_input_et.setText(lastMessage)
                bottom_input_et.setSelection(lastMessage.length)
                HiidoReporter.reportEvent("7016", "0095", mapOf(
                        "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                        "key2" to (if (KtvRoomHolder.getRoom()?.roomType?.toInt() == 1) "1" else "2"),
                        "key3" to "2"
                ))
            }
        }

        bottom_send.setOnClickListener {

            // An empty field sends nothing and leaves the dialog open.
            if (!TextUtils.isEmpty(bottom_input_et.text)) {
                ///首字符为@时，判断消息是否@某人
                if (TextUtils.substring(bottom_input_et.text, 0, 1) == "@") {
                    ///@某人 : 去掉@nickName
                    val content = bottom_input_et.text.toString().replace("@$nickName", "").trim()
                    // Unchanged text means "@nickName" was not in the message (for example the
                    // user typed another name), so it goes out as plain text. With nickName "Ann",
                    // "@Ann hi" becomes "hi" and is sent with "Ann" as the mention.
                    if (content == bottom_input_et.text.toString().trim()){
                        ////不含@nickName，按普通消息发送
                        ServiceLocator.get(IChannelChatApi::class.java)!!.sendMessage("${bottom_input_et.text}")
                    }else {
                        ////发送@某人的消息
                        ServiceLocator.get(IChannelChatApi::class.java)!!.sendMessage(content, nickName
                                ?: "")
                    }
                }else{
                    ServiceLocator.get(IChannelChatApi::class.java)!!.sendMessage("${bottom_input_et.text}")
                }

                // After sending, other listeners are told, the field is cleared and the button
                // disabled before the keyboard closes and the dialog dismisses.
                EventBus.post(MessageSentEvent())
                bottom_input_et.setText("")
                bottom_send.setImageResource(R.drawable.send_unenable)
                bottom_send.isEnabled = false
                ActivityHelper.hideSoftInput(activity as Activity, bottom_input_et)
                dismiss()
            }

        }

        // Tapping the area above the input closes the keyboard and dismisses after 200 ms; closing
        // the keyboard can also trigger the layout listener's own dismissal.
        top_bg.setOnClickListener {
            ActivityHelper.hideSoftInput(activity as Activity, bottom_input_et)
            top_bg.postDelayed({ dismiss() }, 200L)
        }


        // Initial button state: enabled when a mention target was given or a non-empty draft was
        // restored.
        if (atUid == null || atUid != -1L || (lastMessage != null && lastMessage != "")) {
            bottom_send.isEnabled = true
            bottom_send.setImageResource(R.drawable.send_enable)
        } else {
            bottom_send.isEnabled = false
            bottom_send.setImageResource(R.drawable.send_unenable)
        }

        // Text before the latest edit, captured in beforeTextChanged and read in afterTextChanged.
        var previousText = ""

        bottom_input_et.addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(textString: Editable?) {

                KLog.debug("InputFragment", "afterTextChanged")

                // In mention mode, deleting from a field that held only the prefix clears it
                // entirely: "@Ann " with one backspace becomes "@Ann", previousText trims to
                // "@Ann", which equals the trimmed prefix, so the field is set to "".
                if (atUid == null || atUid != -1L) {
                    if (textString!!.length < previousText.length) {
                        if (previousText.trim() == this@InputFragment.lastMessage.trim()) {
                            bottom_input_et.setText("")
                        }
                    }
                }
            }

            override fun beforeTextChanged(charSequence: CharSequence?, position: Int, count: Int, after: Int) {

                KLog.debug("InputFragment", "beforeTextChanged")
                previousText = charSequence.toString()
            }

            override fun onTextChanged(charSequence: CharSequence?, position: Int, count: Int, after: Int) {

                KLog.debug("InputFragment", "onTextChanged")

                // Keeps the send button enabled only while the field has text, after every change
                // including the clear done on send.
                if (!TextUtils.isEmpty(bottom_input_et.text)) {
                    bottom_send.setImageResource(R.drawable.send_enable)
                    bottom_send.isEnabled = true
                } else {
                    bottom_send.setImageResource(R.drawable.send_unenable)
                    bottom_send.isEnabled = false
                }
            }
        })

    }

    /**
     * The listener runs on every layout pass of the activity content; it records the keyboard
     * height once per opening and, once the keyboard closes after having been open, saves the
     * draft and mention target to the view model and dismisses.
     */
    private fun registerLayoutListener() {
        activity!!.window.decorView.findViewById<View>(android.R.id.content).apply {
            layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    if (activity != null) {
                        if (checkKeyboardShown(activity!!) && !softInputShown) {
                            KLog.debug("InputFragment", "softinput show")
                            softInputShown = true
                            val height = computeKeyboardHeight()
                            // A zero height is never stored, so a failed measurement does not
                            // overwrite an earlier value.
                            if (0 != height) {
                                SharedPrefsCache.getInstance()?.put(EXTRA_SOFT_INPUT_HEIGHT, height)
                            }
                        } else if (checkKeyboardHidden(activity!!) && softInputShown) {
                            KLog.debug("InputFragment", "softinput hide")
                            softInputShown = false
                            viewModel?.sourceTag = if (bottom_input_et.text.toString() != "") bottom_input_et.text.toString() else ""
                            // Keeps the previous pending id when this dialog had no mention
                            // target; the same two assignments repeat in onDestroyView.
                            viewModel?.pendingSingerId = if (atUid == null || atUid != -1L) atUid!! else viewModel?.pendingSingerId!!
                            // Allowing state loss lets this run from a layout callback even after
                            // the activity has saved its state.
                            dismissAllowingStateLoss()
                        }
                    }

                }
            }
            viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
        }
    }

    private fun computeKeyboardHeight(): Int {
        val windowFrame = Rect()
        val layoutBound = activity!!.window.decorView.height
        activity!!.window.decorView.getWindowVisibleDisplayFrame(windowFrame)
        // Example: decor height 1920 and a visible frame from 72 to 1100 give 1920 - 1100 = 820,
        // or 694 after removing a 126 px navigation bar.
        val windowHeight = windowFrame.bottom
        // The navigation bar also sits below the visible frame, so its height is subtracted when
        // one is present.
        val kbHeight = if (hasNavigationBar(context!!))
            layoutBound - windowHeight - getNavigationBarHeight()
        else
            layoutBound - windowHeight
        KLog.debug("InputFragment", "keyboardHeight: $kbHeight")
        return kbHeight
    }

    private fun getNavigationBarHeight(): Int {
        // Reads the platform dimen by name from the system package.
        val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
        val height = resources.getDimensionPixelSize(resourceId)
        Log.d("InputFragment", "navigationbar height: $height")
        return height
    }

    private fun hasNavigationBar(context: Context): Boolean {
        var hasNavigationBar = false
        val rs = resources
        // Starts from the platform config flag, then lets the qemu.hw.mainkeys system property,
        // read by reflection, override it: "1" means no bar, "0" forces one. If the lookup fails,
        // the config value stands.
        val id = rs.getIdentifier("config_showNavigationBar", "bool", "android")
        if (id > 0) {
            hasNavigationBar = rs.getBoolean(id)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys")
            if ("1" == navBarOverride) {
                hasNavigationBar = false
            } else if ("0" == navBarOverride) {
                hasNavigationBar = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return hasNavigationBar
    }

    /**
     * Treats the keyboard as open when the gap between the decor view's height and the visible
     * frame's bottom, after removing any navigation bar, is at least 100 px; with decor 1920,
     * visible bottom 1100 and a 126 px bar the gap is 694, so it counts as open.
     */
    private fun checkKeyboardShown(activity: Activity): Boolean {
        // DecorView 是 window中的最顶层view，可以从window中通过getDecorView获取到DecorView。
        // 通过 DecorView 获取到程序显示的区域。
        val visibleBottom = activity.window.run {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            rect.bottom
        }

        // 获取屏幕的高度
        val screenHeight = activity.window.decorView.height
        // 获取 View 可见区域的 bottom,如果 bottom 小于 screenHeight, 说明键盘顶了上来
        val heightDiff = screenHeight - visibleBottom
        if (hasNavigationBar(context!!)) {
            return screenHeight - visibleBottom - getNavigationBarHeight() >= 100
        }

        // 高度差不小于 100 时，判定键盘显示
        return heightDiff >= 100
    }

    /**
     * Mirror of checkKeyboardShown with the opposite test, so a gap under 100 px counts as closed;
     * it also seeds the stored keyboard height.
     */
    private fun checkKeyboardHidden(activity: Activity): Boolean {
        val visibleBottom = activity.window.run {
            val rect = Rect()
            decorView.getWindowVisibleDisplayFrame(rect)
            rect.bottom
        }
        val screenHeight = activity.window.decorView.height

        // 获取 View 可见区域的 bottom,如果 bottom 小于 screenHeight, 说明键盘顶了上来
        val heightDiff = screenHeight - visibleBottom
        // When no height is stored yet, it is set to 100 dp in pixels; the show branch above
        // replaces it with the measured height once the keyboard opens.
        if (SharedPrefsCache.getInstance()!!.getInt(EXTRA_SOFT_INPUT_HEIGHT, -1) == -1) {
            SharedPrefsCache.getInstance()!!.putInt(EXTRA_SOFT_INPUT_HEIGHT, DimensUtils.dpToPx(100f))
        }
        if (hasNavigationBar(context!!)) {
            // 扣除导航栏后高度差小于 100 时，判定键盘隐藏
            return screenHeight - visibleBottom - getNavigationBarHeight() < 100
        } else {
            // 高度差小于 100 时，判定键盘隐藏
            return heightDiff < 100
        }
    }

    /**
     * Detaches the layout listener so it stops firing for a destroyed view, closes the keyboard
     * and saves the current text and mention target into the view model for the next instance.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        KLog.info("InputFragment", "onDestroyView，lastMessage : ${viewModel?.sourceTag}, lastAtUid : ${viewModel?.pendingSingerId}")
        activity!!.window.decorView.findViewById<View>(android.R.id.content).apply {
            viewTreeObserver.removeOnGlobalLayoutListener(layoutListener)
        }
        ActivityHelper.hideSoftInput(activity as Activity, bottom_input_et)

        viewModel?.sourceTag = if (bottom_input_et.text.toString() != "") bottom_input_et.text.toString() else ""
        viewModel?.pendingSingerId = if (atUid == null || atUid != -1L) atUid!! else viewModel?.pendingSingerId!!
    }

    companion object {
        const val EXTRA_AT_UID = "extra_at_uid"
        /**
         * SharedPrefsCache key for the last measured keyboard height in pixels.
         */
        const val EXTRA_SOFT_INPUT_HEIGHT = "extra_soft_input_height"

        /**
         * Opens a new dialog under the tag "InputFragment"; a null atUid is stored as -1, which
         * the fragment reads as "no mention".
         */
        fun show(fragmentManager: FragmentManager, atUid: Long?) {
            InputFragment().apply {
                arguments = Bundle().apply {
                    val id = atUid ?: -1L
                    putLong(EXTRA_AT_UID, id)
                }
                show(fragmentManager, "InputFragment")
            }
        }
    }
}
