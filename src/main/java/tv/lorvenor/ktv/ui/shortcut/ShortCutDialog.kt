/*
 * Full-width dialog anchored at the bottom that lists quick replies. newInstance puts the list in
 * the arguments bundle and stores the callback. initView then reads the list back, fills a
 * ShortCutAdapter and, when a row is tapped, runs the callback and dismisses. The companion flag
 * isShowing blocks any new instance until onDismiss clears it, so callers must handle a null
 * return.
 */
package tv.lorvenor.ktv.ui.shortcut

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import kotlinx.android.synthetic.main.fragment_shotcut.*
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.main.R

/**
* 快捷回复弹窗
*
 */
class ShortCutDialog : BaseDialogFragment() {

    companion object {

        private const val SHORT_DATAS: String = "SHORTDATAS"
        /**
         * Shared by all instances; newInstance sets it and only onDismiss clears it.
         */
        var isShowing = false

        fun newInstance(list: ArrayList<ShortCutData>, callback: (ShortCutData) -> Unit): ShortCutDialog? {
            // A second request made while a dialog is open gets null and shows nothing.
            if (isShowing) return null
            isShowing = true
            val dialog = ShortCutDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList(SHORT_DATAS, list)
            dialog.arguments = bundle
            // The callback is held only in this field and is not stored in the arguments bundle.
            dialog.listener = callback
            return dialog
        }
    }

    var listener: ((ShortCutData) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NO_FRAME, R.style.BottomDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Full width, content height and bottom gravity together make the dialog a sheet along the
        // lower edge of the screen.
        dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window.setGravity(Gravity.BOTTOM)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        if (dialog != null) {
            if (dialog.window != null) {
                // The same layout is applied again here once the dialog has started.
                dialog.window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_shotcut, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Clears the guard so newInstance can create the next dialog.
        isShowing = false
    }

    fun initView() {

        // If there are no arguments, an empty list is used, giving an empty dialog instead of a
        // crash.
        val list = arguments?.getParcelableArrayList<ShortCutData>(SHORT_DATAS) ?: ArrayList<ShortCutData>()

        val adapter = ShortCutAdapter()
        shortcutRV.adapter = adapter
        shortcutRV.layoutManager = LinearLayoutManager(context, LinearLayout.VERTICAL, false)

        adapter.apply {
            setData(list)
            // Runs the caller's callback before closing; dismissAllowingStateLoss does not throw
            // if the state has already been saved.
            itemClickListener = {
                listener?.invoke(it)
                dismissAllowingStateLoss()
            }
        }

        downIcon.setOnClickListener { dismissAllowingStateLoss() }

        // Taps on the root view outside the list rows also close the dialog.
        shortcutRoot.setOnClickListener { dismissAllowingStateLoss() }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

}
