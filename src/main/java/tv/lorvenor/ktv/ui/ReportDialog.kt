/*
 * Lets the user report another user by choosing one of four reasons in a dialog. showReportDialog
 * puts the target uid into the arguments, and initViews reads it back. initViews keeps the confirm
 * button disabled, and each reason button's click handler, set by bindReasonButton, marks its own
 * choice and enables confirm. On confirm, GiftRepository.reportUser runs on the io scheduler with
 * results on the main thread. The dialog dismisses right away and sends an analytics event, so the
 * result callback relies on the cached context.
 */
package tv.lorvenor.ktv.ui

import tv.athena.util.view.requireView
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.Build
import android.os.Bundle
import android.support.v4.app.FragmentManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.TextView
import android.widget.Toast
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import tv.athena.auth.api.AuthManager
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.data.ReportScore
import tv.lorvenor.ktv.api.GiftRepository
import tv.lorvenor.main.R

class ReportDialog : BaseDialogFragment() {

    /**
     * Filled once in initViews; the reason click handlers read it to clear the other buttons, so
     * they depend on initViews having run.
     */
    private var reasonButtons: Array<RadioButton>? = null
    /**
     * Loaded once and shown as the right-hand compound drawable to mark a checked or unchecked
     * reason.
     */
    private var checkedDrawable: Drawable? = null
    private var uncheckedDrawable: Drawable? = null
    /** 选择的举报原因 */
    private var selectedButton: RadioButton? = null
    /** 缓存的 context */
    private var context: Context? = null
    /** 可以用在异步回调中的 Context */
    val hostContext: Context?
        get() = context

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        KLog.info(TAG, "onCreateView")
        return inflater.inflate(R.layout.fragment_dialog_report, container)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        KLog.info(TAG, "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        // Drops the dialog's title bar before the views are set up.
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        initViews()
        // 缓存 context
        context = view.context
    }

    private fun initViews() {
        /** 当前被举报人 Uid*/
        val reportReasonName = arguments?.getLong(EXTRA_UID)
        // Confirm stays disabled until a reason is picked, so selectedButton is set whenever its
        // click handler runs.
        requireView().findViewById<TextView>(R.id.report_ok).isEnabled = false
        requireView().findViewById<TextView>(R.id.report_ok).isClickable = false
        requireView().findViewById<TextView>(R.id.report_ok).isSelected = false


        // Below Lollipop the one-argument getDrawable is used via the app context; from Lollipop
        // on, the overload taking a theme is called with no theme.
        checkedDrawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppContext.getContext().resources.getDrawable(R.drawable.radiobutton_checked_bg)
        } else {
            resources.getDrawable(R.drawable.radiobutton_checked_bg, null)
        }
        uncheckedDrawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppContext.getContext().resources.getDrawable(R.drawable.radiobutton_unchecked_bg)
        } else {
            resources.getDrawable(R.drawable.radiobutton_unchecked_bg, null)
        }
        arrayOf(
            requireView().findViewById<RadioButton>(R.id.reason_one),
            requireView().findViewById<RadioButton>(R.id.reason_two),
            requireView().findViewById<RadioButton>(R.id.reason_three),
            requireView().findViewById<RadioButton>(R.id.reason_four)
        ).let {
            it.forEach { b -> bindReasonButton(b) }
            reasonButtons = it
        }
        requireView().findViewById<ImageView>(R.id.report_close).setOnClickListener { dismiss() }
        requireView().findViewById<TextView>(R.id.report_ok).setOnClickListener {
            // Sends the uid (or -1L when the argument is missing), the chosen button's text as the
            // reason and the app token.
            GiftRepository
                .reportUser(reportReasonName ?: -1L, selectedButton?.text.toString(), AuthManager.getAppToken(""))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                    Consumer { reportScore: ReportScore ->
                        if (reportScore.code == 0) {
                            ToastUtils.showFor(
                                hostContext!!.getString(R.string.profile_report_success_tosat),
                                Toast.LENGTH_SHORT
                            )
                            KLog.info(TAG, "report success, message is ${reportScore.message}")
                        } else {
                            KLog.info(TAG, "report failed, message is ${reportScore.message}")
                        }

                    }, Consumer<Throwable> { KLog.info(TAG, "network error, message is ${it.cause}") })

            // Dismisses without waiting for the response, which is why the callback uses
            // hostContext rather than the fragment's own context.
            dismiss()
            // key2 is "1" for room type 1 and "2" otherwise; key3 becomes "null" if there is no
            // uid; key4 is "1" only when that uid is on a seat; key5 is the reason number from
            // getReasonCode.
            HiidoReporter.reportEvent(eid = "7015", label = "0075",
                map = mapOf(
                    "key1" to KtvRoomHolder.getRoom()?.roomUid.toString(),
                    "key2" to if (KtvRoomHolder.getRoom()?.roomType == 1) "1" else "2",
                    "key3" to reportReasonName.toString(),
                    "key4" to if (KtvRoomHolder.getRoom()?.isOnSeat(reportReasonName ?: 0L) == true) "1" else "0",
                    "key5" to getReasonCode(selectedButton?.id ?: 0).toString()
                )
            )
        }
    }

    /**
     * Maps a reason button id to its report number, for example reason_three to 3; any other id,
     * including the 0 used when nothing is selected, gives 0.
     */
    fun getReasonCode(reasonId: Int): Int {
        return when (reasonId) {
            R.id.reason_one -> 1
            R.id.reason_two -> 2
            R.id.reason_three -> 3
            R.id.reason_four -> 4
            else -> 0
        }
    }

    /**
     * Acts as a single-choice group by hand: a click unchecks every other button, checks this one,
     * stores it as the selection and enables confirm.
     */
    private fun bindReasonButton(b: RadioButton) {
        b.setOnClickListener {
            reasonButtons!!.filterNot { t -> t == b }.forEach { t ->
                t.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckedDrawable, null)
            }
            b.setCompoundDrawablesWithIntrinsicBounds(null, null, checkedDrawable, null)
            // 选择的举报原因
            selectedButton = b
            requireView().findViewById<TextView>(R.id.report_ok).isEnabled = true
            requireView().findViewById<TextView>(R.id.report_ok).isSelected = true
            requireView().findViewById<TextView>(R.id.report_ok).isClickable = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        private const val TAG = "ReportDialog"
        private const val EXTRA_UID = "extra_uid"

        /**
         * The uid travels in the arguments bundle under EXTRA_UID and is read back in initViews.
         */
        fun showReportDialog(manager: FragmentManager, uid: Long) {
            val bd = Bundle().apply {
                putLong(EXTRA_UID, uid)
            }
            val dialog = ReportDialog().apply {
                arguments = bd
            }
            dialog.show(manager, TAG)
        }
    }
}
