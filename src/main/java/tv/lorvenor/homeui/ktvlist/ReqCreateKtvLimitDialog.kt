/*
 * Shows a centred, full-width dialog whose tip text includes a minute count, derived from a number
 * of seconds and coloured orange, plus a button that closes it. A companion flag allows only one
 * instance at a time: newInstance returns null while the flag is set and sets it otherwise, and
 * onDismiss clears it. The seconds travel through the arguments bundle and are read in
 * onCreateView. initViews, called from onViewCreated, then formats and highlights the text.
 */
package tv.lorvenor.homeui.ktvlist

import android.app.Dialog
import android.content.DialogInterface
import android.graphics.Color
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ForegroundColorSpan
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import kotlinx.android.synthetic.main.fragment_req_create.*
import tv.athena.util.AppContext
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.homeui.R
import kotlin.math.ceil

class ReqCreateKtvLimitDialog : BaseDialogFragment() {

    companion object {
        /**
         * Process-wide flag shared by all instances. It is set when an instance is created rather
         * than when it is shown, and only onDismiss clears it.
         */
        private var isShowing = false
        fun setShowing(value: Boolean) {
            isShowing = value
        }

        fun isShowing(): Boolean {
            return isShowing
        }

        // Returns null while another instance is already showing
        fun newInstance(seconds: Int): ReqCreateKtvLimitDialog? {
            if (isShowing()) return null
            setShowing(true)
            return ReqCreateKtvLimitDialog().apply {
                val bundle = Bundle()
                // Kept in the arguments so the value survives when the fragment is re-created, and
                // read back in onCreateView.
                bundle.putInt("SECONDS", seconds)
                arguments = bundle
            }
        }
    }

    /**
     * Fallback used when the arguments are missing.
     */
    private var seconds: Int = 60
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(true)
        // Full width and content height. The same layout is applied again in onStart, after the
        // dialog is shown.
        dialog.window.setLayout(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.WRAP_CONTENT
        )
        dialog.window.setGravity(Gravity.CENTER)
        return dialog
    }

    override fun onStart() {
        super.onStart()
        // The dialog or its window can be null, so the layout is applied only when both exist.
        if (dialog != null && dialog.window != null) {
            dialog.window.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Read before any view is built. The result is 60 both when the key is absent and when
        // there are no arguments.
        seconds = arguments?.getInt("SECONDS", 60) ?: 60
        return inflater.inflate(R.layout.fragment_req_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initViews()
    }

    override fun onDismiss(di: DialogInterface?) {
        super.onDismiss(di)
        // Clearing the flag lets the next newInstance call create a dialog.
        isShowing = false
    }

    private fun initViews() {
        reqBtn.setOnClickListener {
            // This form of dismissal does not throw if the click comes after the host's state has
            // been saved.
            this.dismissAllowingStateLoss()
        }
        // Rounds up to whole minutes: 61 seconds gives 61/60.0 ≈ 1.02, which becomes 2; 60 gives
        // 1; 0 gives 0.
        val timeStr = AppContext.getContext().getString(R.string.ktv_create_open_error_time, ceil(seconds / 60.0).toInt())
        val tips = AppContext.getContext().getString(R.string.ktv_create_dialog_text, timeStr)
        val ssTips = SpannableString(tips)
        // The span covers the first occurrence of the time text inside the full tip. For example,
        // a start of 10 and a time text of length 5 give an end of 15.
        val start = tips.indexOf(timeStr)
        val end = start + timeStr.length
        ssTips.setSpan(ForegroundColorSpan(Color.parseColor("#ff4a00")), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        reqTipTV.text = ssTips
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
