/*
 * Shows a report dialog where the user picks one of four reasons and sends a report for a user id
 * and report type. showReportDialog passes both values as arguments. initViews reads them, wires
 * single-choice behaviour onto the reason radio buttons and enables the OK button only after a
 * pick. OK sends the report on an IO thread, handles the reply on the main thread and dismisses
 * the dialog straight away.
 */
package tv.lorvenor.melody.ui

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
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.auth.api.AuthManager
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.main.R
import tv.lorvenor.melody.race.MelodyRaceRepository

/**
 *
 * description :举报弹窗
 */
class ReportDialog : BaseDialogFragment() {
    /**
     * Filled from arguments in initViews; a missing value makes it 0.
     */
    private var reportType = 0

    override fun onCreateView(inflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        KLog.info("ReportDialog", "onCreateView")
        return inflater.inflate(R.layout.melody_fragment_dialog_report, group)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        KLog.info("ReportDialog", "onViewCreated")
        super.onViewCreated(view, savedInstanceState)
        dialog.window.requestFeature(Window.FEATURE_NO_TITLE)
        initViews()
        // Saved so the success toast can still load its string, since the report reply arrives
        // asynchronously after dismiss() has already been called.
        mContext = view.context
    }

    private var mContext: Context? = null

    fun getReportContext(): Context? {
        return mContext
    }

    fun getReportType(): Int {
        return reportType
    }

    private var checkedDrawable: Drawable? = null
    private var uncheckedDrawable: Drawable? = null

    private fun initViews() {
        // Null when the dialog has no arguments; the OK handler then sends -1.
        val uid = arguments?.getLong(EXTRA_UID)
        reportType = arguments?.getInt(REPORT_TYPE) ?: 0
        // OK starts disabled and unselected; bindReasonSelection enables it once any reason is
        // chosen.
        requireView().findViewById<TextView>(R.id.report_ok).apply {
            isEnabled = false
            isClickable = false
            isSelected = false
        }

        // Below Lollipop the one-argument getDrawable is used on the application resources; from
        // Lollipop on, the theme-aware overload is called with no theme.
        checkedDrawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppContext.getContext().resources.getDrawable(R.drawable.radiobutton_checked_bg)
        } else resources.getDrawable(R.drawable.radiobutton_checked_bg, null)

        uncheckedDrawable = if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            AppContext.getContext().resources.getDrawable(R.drawable.radiobutton_unchecked_bg)
        } else resources.getDrawable(R.drawable.radiobutton_unchecked_bg, null)

        // Exactly four reason buttons; bindReasonSelection works over this array, so it must be
        // filled before any click.
        reasonButtons = arrayOf(
            requireView().findViewById(R.id.reason_one),
            requireView().findViewById(R.id.reason_two),
            requireView().findViewById(R.id.reason_three),
            requireView().findViewById(R.id.reason_four)
        )

        reasonButtons!!.forEach {
            bindReasonSelection(it)
        }

        requireView().findViewById<ImageView>(R.id.report_close).setOnClickListener {
            dismiss()
        }

        requireView().findViewById<TextView>(R.id.report_ok).setOnClickListener {
            // The chosen reason's label is sent as the reason text.
            MelodyRaceRepository.reportUser(uid ?: -1, selectReason?.text.toString(), getReportType(), AuthManager.getAppToken(""))
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe({
                    if (it.code == 0) {
                        // A code of 0 counts as success; any other code is only logged.
                        ToastUtils.showToast(getReportContext()!!.getString(R.string.profile_report_success_tosat), 0)
                        KLog.info("ReportDialog", "report success, message is ${it.message}")
                    } else {
                        KLog.info("ReportDialog", "report failed, message is ${it.message}")
                    }
                }, {
                    KLog.info("ReportDialog", "network error, message is ${it.cause}")
                })
            // Runs right after subscribing, so the dialog closes without waiting for the reply.
            dismiss()
        }
    }

    /**
     * Acts as a manual radio group: the clicked button gets the checked drawable on its right side
     * and the other three get the unchecked one. Example: tapping reason_two marks it and clears
     * reason_one, reason_three and reason_four.
     */
    private fun bindReasonSelection(button: RadioButton) = button.setOnClickListener {
        reasonButtons!!.filter {
            it != button
        }.forEach {
            it.setCompoundDrawablesWithIntrinsicBounds(null, null, uncheckedDrawable, null)
        }
        button.setCompoundDrawablesWithIntrinsicBounds(null, null, checkedDrawable, null)
        selectReason = button
        requireView().findViewById<TextView>(R.id.report_ok).apply {
            isEnabled = true
            isSelected = true
            isClickable = true
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    private var selectReason: RadioButton? = null
    private var reasonButtons: Array<RadioButton>? = null

    companion object {
        private const val EXTRA_UID = "extra_uid"
        private const val REPORT_TYPE = "report_type"

        /**
         * Packs uid and type into the arguments that initViews reads, then shows a new dialog
         * under the tag "ReportDialog".
         */
        fun showReportDialog(mFragmentManager: FragmentManager, uid: Long, type: Int) {
            val bundle = Bundle().apply {
                putLong(EXTRA_UID, uid)
                putInt(REPORT_TYPE, type)
            }
            ReportDialog().apply {
                arguments = bundle
                show(mFragmentManager, "ReportDialog")
            }
        }
    }
}
