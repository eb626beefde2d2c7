/*
 * Shows a bottom-anchored chat input dialog. It opens the soft keyboard, fills in an "@nickname "
 * mention or the draft kept in the activity's BottomAreaViewModel, and sends the text through
 * IChannelChatApi. The companion keeps one shared fragment: showInputFragment stores the mention
 * uid (-1 for none) as an argument and shows it, and onDestroyView clears it. A global layout
 * listener watches the visible display frame. When the keyboard appears it caches the keyboard's
 * height; when the keyboard hides it saves the draft and uid to the view model and dismisses the
 * dialog.
 */
package tv.lorvenor.melody.ui

import tv.athena.util.view.requireView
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
import android.widget.EditText
import android.widget.ImageView
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.athena.util.ActivityHelper
import tv.athena.util.DimensUtils
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.prefs.get
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.R
import tv.lorvenor.main.kpi.IChannelChatApi
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.viewmodel.BottomAreaViewModel
import tv.lorvenor.roomchat.api.roomchatevent.MessageSentEvent

/**
 * Dialog fragment for typing and sending a room chat message, with optional mention of one user.
 */
class InputFragment : BaseDialogFragment() {
    /**
     * Set by the layout listener once the keyboard is seen open. This makes the show branch run
     * once, and the hide branch run only after a show.
     */
    private var softInputVisible                                             = false
    private var layoutListener: ViewTreeObserver.OnGlobalLayoutListener?     = null
    private var lastMessage                                                  = ""
    /**
     * Set from the "extra_at_uid" argument, where -1 means no mention target. It is null only when
     * the fragment has no arguments.
     */
    private var atUid: Long?                                                 = null
    /**
     * Scoped to the hosting activity, so the draft saved on hide or destroy is read back the next
     * time setupInputView runs.
     */
    private var viewModel: BottomAreaViewModel?                              = null

    /**
     * Builds a dialog with a transparent full-screen theme and no title, placed at the bottom at
     * full width. Touching outside the dialog cancels it.
     */
    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = Dialog(activity, R.style.FullscreenThemeTranspaint)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setContentView(R.layout.fragment_ktvroom_input)
        dialog.setCanceledOnTouchOutside(true)

        dialog.window!!.let{
            with(it.attributes) {
                gravity = Gravity.BOTTOM
                width = ViewGroup.LayoutParams.MATCH_PARENT
                width = ViewGroup.LayoutParams.MATCH_PARENT
                // Assigning the attributes back to the window makes it apply the changed gravity
                // and width.
                it.attributes = this
            }
        }

        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_ktvroom_input, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // Focus and the cursor are set first so the delayed openSoftInput targets a focused field.
        // The open runs 20 ms later and is skipped if the activity is gone by then.
        requireView().findViewById<EditText>(R.id.bottom_input_et).requestFocus()
        requireView().findViewById<EditText>(R.id.bottom_input_et).isCursorVisible = true
        requireView().findViewById<EditText>(R.id.bottom_input_et).postDelayed({
            KLog.info("InputFragment","activity is null ? ${(activity == null)}")
            if(activity != null) ActivityHelper.openSoftInput(activity!!, requireView().findViewById(R.id.bottom_input_et))
        }, 20)

        val sp = SharedPrefsCache.getInstance()

        // Reads the keyboard height cached by the layout listener on an earlier show. This lets
        // bottom_bg take that height before the keyboard opens.
        val bgHeight= sp?.let{
            it.get("extra_soft_input_height")
        }
        // If the value is missing or -1, the background keeps its layout height.
        if (bgHeight != null && bgHeight != -1) {
            requireView().findViewById<View>(R.id.bottom_bg)?.let{
                val lp = it.layoutParams
                lp.height = bgHeight!!
                it.layoutParams = lp
            }
        }

        // The view model must be set before setupInputView reads its draft. The listener is
        // registered last, after the views are wired.
        initViewModel()
        setupInputView()
        registerLayoutListener()
    }

    private fun initViewModel() {
        // Uses activity!!, so this must run while the fragment is attached.
        viewModel = ViewModelProviders.of(activity!!).get(BottomAreaViewModel::class.java)
    }

    private fun setupInputView() {
        atUid       = arguments?.getLong("extra_at_uid")
        var nickName: String? = null
        val atMessage= viewModel?.currentText
        // With a mention target, the field is prefilled with "@nick " and the cursor goes to the
        // end. If the room has no user info for that uid, the field stays empty and lastMessage
        // stays "".
        if (atUid != null && atUid != -1L) {//@聊天
            nickName= RoomHolder.getRoom()?.getUserInfo(atUid!!)?.nickName
            if (nickName != null) {
                lastMessage ="@$nickName "
                requireView().findViewById<EditText>(R.id.bottom_input_et).setText(lastMessage)
                requireView().findViewById<EditText>(R.id.bottom_input_et).setSelection(lastMessage.length)
            }
        } else if(atUid != null && atUid == -1L && atMessage != null && atMessage != "") {
            if (viewModel==null || viewModel?.lastUpdateTime!=-1L) {
                nickName= RoomHolder.getRoom()?.getUserInfo(viewModel?.lastUpdateTime ?: -1L)?.nickName
            }
            requireView().findViewById<EditText>(R.id.bottom_input_et).setText(atMessage)
            requireView().findViewById<EditText>(R.id.bottom_input_et).setSelection(atMessage.length)
        }

        // 输入框发送监听
        requireView().findViewById<ImageView>(R.id.bottom_send).setOnClickListener{
            // Tapping send with an empty field does nothing.
            if(!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.bottom_input_et).text)) {
                // For text starting with "@", every "@nickName" is removed. Example: nickName
                // "Ann" and text "@Ann hi" give content "hi", sent as sendMessage("hi", "Ann"). If
                // the removal changes nothing, the whole text is sent unchanged.
                if (TextUtils.substring(requireView().findViewById<EditText>(R.id.bottom_input_et).text, 0, 1) == "@"){
                    val content = requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString().replace("@$nickName", "").trim()
                    if (content == requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString().trim()) {
                        ServiceLocator.getService(IChannelChatApi::class.java)!!.sendMessage(requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString())
                    } else {
                        ServiceLocator.getService(IChannelChatApi::class.java)!!.sendMessage(content, nickName?: "")
                    }
                } else {
                    ServiceLocator.getService(IChannelChatApi::class.java)!!.sendMessage(requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString())
                }

                // After any send, posts MessageSentEvent, clears the field, disables the button,
                // closes the keyboard and dismisses the dialog.
                EventBus.post(MessageSentEvent())
                requireView().findViewById<EditText>(R.id.bottom_input_et).setText("")
                requireView().findViewById<ImageView>(R.id.bottom_send).setImageResource(R.drawable.send_unenable)
                requireView().findViewById<ImageView>(R.id.bottom_send).isEnabled = false
                ActivityHelper.closeSoftInput(activity as Activity, requireView().findViewById(R.id.bottom_input_et))
                dismiss()
            }
        }

        // A tap on top_bg asks the keyboard to close, then dismisses 200 ms later. The layout
        // listener may already dismiss the dialog when it sees the keyboard hide.
        requireView().findViewById<View>(R.id.top_bg).setOnClickListener{
            ActivityHelper.closeSoftInput(activity as Activity, requireView().findViewById(R.id.bottom_input_et))
            requireView().findViewById<View>(R.id.top_bg).postDelayed({dismiss()}, 200)
        }

        // Because && binds tighter than ||, the button starts enabled for a mention target or a
        // null uid. With -1, it is enabled only when a non-empty draft was restored.
        if(atUid == null || atUid != -1L || atMessage != null && atMessage != "") {
            requireView().findViewById<ImageView>(R.id.bottom_send)?.isEnabled = true
            requireView().findViewById<ImageView>(R.id.bottom_send).setImageResource(R.drawable.send_enable)
        } else {
            requireView().findViewById<ImageView>(R.id.bottom_send)?.isEnabled = false
            requireView().findViewById<ImageView>(R.id.bottom_send).setImageResource(R.drawable.send_unenable)
        }

        // Holds the full text as it was before the latest edit, for afterTextChanged to compare
        // against.
        var previousLen = ""
        //监听输入框的改变，来改变发送按钮图片
        requireView().findViewById<EditText>(R.id.bottom_input_et).addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
                KLog.debug("InputFragment","beforeTextChanged")
                previousLen = s.toString()
            }

            // Keeps the send button's image and enabled state in step with whether the field is
            // empty.
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                KLog.debug("InputFragment","onTextChanged")
                if (!TextUtils.isEmpty(requireView().findViewById<EditText>(R.id.bottom_input_et).text)) {
                    requireView().findViewById<ImageView>(R.id.bottom_send).setImageResource(R.drawable.send_enable)
                    requireView().findViewById<ImageView>(R.id.bottom_send)?.isEnabled = true
                } else {
                    requireView().findViewById<ImageView>(R.id.bottom_send)?.setImageResource(R.drawable.send_unenable)
                    requireView().findViewById<ImageView>(R.id.bottom_send)?.isEnabled = false
                }
            }

            override fun afterTextChanged(s: Editable?) {
                KLog.debug("InputFragment","afterTextChanged")
                // Only when a mention target exists: if the text got shorter and the old text was
                // just the mention, the field is cleared. Example: lastMessage "@Ann " and
                // deleting the trailing space leaves "@Ann", which is shorter and matches when
                // trimmed, so the field becomes "".
                if ((atUid == null || atUid != -1L) && s!!.length < previousLen.length && previousLen.trim() == lastMessage.trim()) //删除数据
                {
                    requireView().findViewById<EditText>(R.id.bottom_input_et).setText("")
                }
            }
        })
        reportInputShown()
    }

    private fun reportInputShown() {
        // Type "1" with a positive uid, which also adds "key5" with that uid. Otherwise type "2"
        // without "key5". Room fields are formatted as strings and become "null" when there is no
        // room.
        val type    = if((atUid ?: 0L) > 0 ) "1" else "2"
        val target  = atUid ?: 0L
        if(target > 0)
            HiidoReporter.reportEvent("7023"
                , "0150", mapOf(
                                                                                "key1" to "${RoomHolder.getRoom()?.status}",
                                                                                "key2" to "${RoomHolder.getRoom()?.roomType}",
                                                                                "key3" to "${RoomHolder.getRoom()?.roomId}",
                                                                                "key4" to type,
                                                                                "key5" to "$atUid"
                                                                                ))
        else
            HiidoReporter.reportEvent("7023"
                , "0150", mapOf(
                                                                                "key1" to "${RoomHolder.getRoom()?.status}",
                                                                                "key2" to "${RoomHolder.getRoom()?.roomType}",
                                                                                "key3" to "${RoomHolder.getRoom()?.roomId}",
                                                                                "key4" to type
                                                                                ))
    }

    private fun registerLayoutListener() {
        // The listener is attached to the activity's content view, not the dialog. onDestroyView
        // removes it from the same view.
        val contentView = activity!!.window.decorView.findViewById<View>(android.R.id.content)
        layoutListener  = object : ViewTreeObserver.OnGlobalLayoutListener {
            override fun onGlobalLayout() {
                if (activity != null && isKeyboardShown(activity!!)&&!softInputVisible) {
                    KLog.debug("InputFragment", "softinput show")
                    softInputVisible = true
                    val softinputHeight = getKeyboardHeight()
                    // A measured height of 0 is not cached, so the last good value is kept.
                    if(softinputHeight!=0) SharedPrefsCache.getInstance()?.put("extra_soft_input_height", softinputHeight)
                } else if(activity != null && isKeyboardHidden(activity!!)&&softInputVisible) {
                    KLog.debug("InputFragment", "softinput hide")
                    softInputVisible = false
                    // Saves the field text as the draft and the mention uid as lastUpdateTime,
                    // using the same values onDestroyView writes.
                    viewModel?.currentText= if(requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString()!="") requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString() else ""
                    viewModel?.lastUpdateTime = if(atUid==null || atUid !=-1L) atUid!! else -1L
                    dismiss()
                }
            }
        }
        contentView.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
    }

    /**
     * 获取键盘高度
     */
    private fun getKeyboardHeight(): Int {
        // screenHeight is the decor view's full height. visibleBottom is where the area left
        // uncovered by the keyboard ends.
        val screenHeight = activity!!.window.decorView.height
        val rect = Rect()
        activity!!.window.decorView.getWindowVisibleDisplayFrame(rect)
        val visibleBottom = rect.bottom
        // The keyboard height is the decor height minus the visible frame bottom, less the
        // navigation bar if there is one. For example, with decor 2000, a visible frame of 0..1100
        // and a bar of 100, the result is 2000 - 1100 - 100 = 800.
        val keyboardHeight = if (hasNavigationBar(context!!)) screenHeight - visibleBottom - navigationBarHeight
        else screenHeight - visibleBottom
        KLog.debug("InputFragment", "keyboardHeight: $keyboardHeight")
        return keyboardHeight
    }

    private val navigationBarHeight: Int
        get() {
            // Looks up the platform dimen by name each time the property is read, and returns its
            // pixel size.
            val resourceId = resources.getIdentifier("navigation_bar_height", "dimen", "android")
            val navigationBarHeightPux = resources.getDimensionPixelSize(resourceId)
            Log.d("InputFragment", "navigationbar height: $navigationBarHeightPux")
            return navigationBarHeightPux
        }

    private fun hasNavigationBar(context: Context): Boolean {
        var hasNavBar = false
        // Starts from the platform's config_showNavigationBar flag. The qemu.hw.mainkeys system
        // property, read by reflection, overrides it: "1" means no bar and "0" means a bar. Any
        // other value, or a reflection failure, keeps the config value.
        val resId = resources.getIdentifier("config_showNavigationBar", "bool", "android")
        if (resId > 0) {
            hasNavBar = resources.getBoolean(resId)
        }
        try {
            val systemPropertiesClass = Class.forName("android.os.SystemProperties")
            val m = systemPropertiesClass.getMethod("get", String::class.java)
            val navBarOverride = m.invoke(systemPropertiesClass, "qemu.hw.mainkeys")
            if ("1" == navBarOverride) {
                hasNavBar = false
            } else if ("0" == navBarOverride) {
                hasNavBar = true
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return hasNavBar
    }

    private fun isKeyboardShown(activity: Activity): Boolean {
        val rootView = activity.window.decorView
        val screenHeight = rootView.height
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        // The keyboard counts as shown when it covers at least 100 px beyond the navigation bar.
        // Example: decor 2000, visible bottom 1500 and bar 100 give 400, so it is shown.
        return if(hasNavigationBar(context!!))
            (screenHeight - rect.bottom - navigationBarHeight)>=100
        else
            (screenHeight - rect.bottom)>=100
    }

    private fun isKeyboardHidden(activity: Activity): Boolean {
        val rootView = activity.window.decorView
        val screenHeight = rootView.height
        val rect = Rect()
        activity.window.decorView.getWindowVisibleDisplayFrame(rect)
        SharedPrefsCache.getInstance()!!.getInt("extra_soft_input_height", DimensUtils.dpToPx(100f))
        // This is the exact complement of isKeyboardShown's test, so the listener changes state at
        // the same 100 px line.
        return if(hasNavigationBar(context!!))
            (screenHeight - rect.bottom - navigationBarHeight) < 100
        else
            (screenHeight - rect.bottom) < 100
    }


    override fun onDestroyView() {
        super.onDestroyView()
        KLog.info("InputFragment","onDestroyView，lastMessage : ${viewModel?.currentText}, lastAtUid : ${viewModel?.lastUpdateTime}")

        // The listener is removed first so it cannot fire again during teardown.
        activity!!.window.decorView.findViewById<View>(android.R.id.content).viewTreeObserver.apply {
            this.removeOnGlobalLayoutListener(layoutListener)
        }
        ActivityHelper.closeSoftInput(activity as Activity, requireView().findViewById<EditText>(R.id.bottom_input_et))

        // Saves the draft and mention uid the same way the hide branch does, so a dismissal by any
        // path keeps the text.
        viewModel?.currentText  = if(requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString()!="") requireView().findViewById<EditText>(R.id.bottom_input_et).text.toString() else ""
        viewModel?.lastUpdateTime= if(atUid==null || atUid != -1L) atUid!! else -1L

        // Clears the shared reference, so the next showInputFragment creates a new fragment.
        setInstance(null)
    }

    companion object {
        /**
         * The one fragment the companion shows and hides, set on show and cleared in
         * onDestroyView.
         */
        private var instance:InputFragment?        = null
        fun getInstance() = instance
        fun setInstance(inputFragment: InputFragment?) {
            instance                                = inputFragment
        }

        /**
         * Reuses the existing fragment if there is one and replaces its arguments. A null uid is
         * stored as -1, which setupInputView treats as no mention target.
         */
        fun showInputFragment(fragmentManager: FragmentManager, _atUid: Long?) {
            KLog.info("InputFragment", "showInputFragment")
            if(getInstance() == null) {
                setInstance(InputFragment())
            }
            val args                                = Bundle()
            args.putLong("extra_at_uid", _atUid ?: -1)
            getInstance()?.arguments                = args
            getInstance()?.show(fragmentManager, "InputFragment")
        }

        /**
         * Does nothing when no fragment is held.
         */
        fun hideInputFragment() {
            KLog.info("InputFragment", "hideInputFragment")
            getInstance()?.dismiss()
        }
    }
}
