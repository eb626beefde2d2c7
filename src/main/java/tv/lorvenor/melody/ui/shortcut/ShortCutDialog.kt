/*
 * Bottom dialog that lists quick replies and hands the chosen one back to the caller. Callers get
 * it from the companion show method, which stores the entries in the arguments Bundle and sets a
 * process-wide flag that a dialog is open; the caller then displays it. initView reads the entries
 * back and fills a ShortCutAdapter, and a pick, the close icon or the root area dismisses the
 * dialog. onDismiss clears the flag so the next show call can succeed.
 */
package tv.lorvenor.melody.ui.shortcut

import android.app.Dialog
import android.content.DialogInterface
import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.main.R

class ShortCutDialog : BaseDialogFragment() {
    var callback: ((ShortCutData) -> Unit)? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_FRAME drops the default dialog frame, so the layout and the given style decide
        // the look.
        setStyle(DialogFragment.STYLE_NO_FRAME, R.style.BottomDialog)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Full width with height from content; together with BOTTOM gravity the dialog sits along
        // the bottom edge.
        dialog.window.setLayout(FrameLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        dialog.window.setGravity(Gravity.BOTTOM)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        // Reapplied on every start, so the full width and content height are set again each time
        // the dialog becomes visible.
        dialog?.window?.setLayout(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.melody_fragment_shotcut, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
    }

    override fun onDismiss(dialog: DialogInterface?) {
        super.onDismiss(dialog)
        // Every dismissal path, including cancel and an outside touch, ends here; without this
        // reset show would keep returning null.
        showing = false
    }

    fun initView() {
        // The key matches the one show writes; missing arguments give an empty list.
        val shortcutDatas = arguments?.getParcelableArrayList<ShortCutData>("SHORTDATAS")
                ?: arrayListOf<ShortCutData>()
        val adapter = ShortCutAdapter()
        view!!.findViewById<RecyclerView>(R.id.shortcutRV).adapter = adapter
        view!!.findViewById<RecyclerView>(R.id.shortcutRV).layoutManager = LinearLayoutManager(this@ShortCutDialog.context,
                LinearLayoutManager.VERTICAL, false)
        adapter.replaceItems(shortcutDatas)
        // The caller's callback runs before the dismiss; dismissAllowingStateLoss closes the
        // dialog even if its state was already saved.
        adapter.callback = {
            callback?.invoke(it)
            dismissAllowingStateLoss()
        }
        view!!.findViewById<FrameLayout>(R.id.downIcon).setOnClickListener {
            dismissAllowingStateLoss()
        }
        view!!.findViewById<FrameLayout>(R.id.shortcutRoot).setOnClickListener {
            dismissAllowingStateLoss()
        }

    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        // Keeps a second dialog from being created while one is still open
        private var showing = false
        fun setShowing(showing: Boolean) {
            this.showing = showing
        }

        fun isShowing(): Boolean {
            return showing
        }

        /**
         * Returns null while another dialog is open. Otherwise it sets the flag and returns a
         * dialog that is not yet shown. The list is kept in arguments, and the callback is held
         * only in a field.
         */
        fun show(list: ArrayList<ShortCutData>, callback: (ShortCutData) -> Unit): ShortCutDialog? {
            if (isShowing()) {
                return null
            }
            setShowing(true)
            val dialog = ShortCutDialog()
            val bundle = Bundle()
            bundle.putParcelableArrayList("SHORTDATAS", list)
            dialog.setArguments(bundle)
            dialog.callback = callback
            return dialog
        }
    }
}
