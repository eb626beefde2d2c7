/*
 * Shows a recording's score in a full-screen dialog that cannot be cancelled, and lets the user
 * save or share an image of the score card. onCreate injects the record argument, binds it into
 * the activity-scoped ShareScoreViewModel and reports an event. onViewCreated fills the data
 * binding with the record and its music level, and wires the close, save and share buttons. Save
 * and each share action go through requestStoragePermission. Once permission is granted,
 * captureShareImage turns the shareImg layout into a bitmap that the view model saves or shares.
 * Each button also reports its own event carrying the record's acpId and score.
 */
package tv.lorvenor.tuning.ui

import tv.athena.util.view.requireView
import android.Manifest
import android.app.Dialog
import android.arch.lifecycle.ViewModelProviders
import android.databinding.DataBindingUtil
import android.graphics.Bitmap
import android.os.Bundle
import android.support.constraint.ConstraintLayout
import android.support.constraint.Guideline
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.platform.components.AeFragmentActivity
import tv.athena.share.api.ShareProduct
import tv.athena.util.DimensUtils
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.databinding.KpiMusicLevelBinding
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.tuning.viewmodel.ShareScoreViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory

@Route(path = "/Record/ScoreDialog")
class RecordScoredFragment : BaseDialogFragment() {
    companion object

    /**
     * Set by ARouter.inject in onCreate from the "record" argument, so any code that reads it must
     * run after that call.
     */
    @Autowired(name = "record")
    lateinit var mRecord: RecordInfo

    private lateinit var binding: KpiMusicLevelBinding
    private lateinit var mViewModel: ShareScoreViewModel

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Injection must come first, because bindRecord and the report below both read mRecord.
        ARouter.getInstance().inject(this)
        // Scoped to the host activity, so this instance is shared with that activity and its other
        // fragments.
        mViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(ShareScoreViewModel::class.java)
        mViewModel.bindRecord(mRecord)
        // The style has to be set in onCreate, before onCreateDialog builds the dialog, or the
        // theme is not applied.
        setStyle(STYLE_NORMAL, R.style.FullscreenTheme_Dialog)

        // Reports the dialog being shown, keyed by the record's acpId and score as strings.
        HiidoReporter
                .reportEvent("7008", "0031", mapOf(
                        "key1" to mRecord.acpId.toString(),
                        "key2" to mRecord.score.toString()
                ))
    }

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val dialog = super.onCreateDialog(savedInstanceState)
        // Neither the back key nor an outside touch dismisses the dialog, which leaves the close
        // button as this class's way out.
        dialog.setCancelable(false)
        dialog.setCanceledOnTouchOutside(false)
        val window = dialog.window
        // Applies the enter and exit animation style to the dialog window.
        window.attributes.windowAnimations = R.style.dialogAnim
        return dialog
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_record_score, container, false)
        return binding.playerLayout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding.song = mRecord
        // The level comes from the view model, using the record bound in onCreate.
        binding.musicLevel = mViewModel.getMusicLevel()

        requireView().findViewById<View>(R.id.closeBtn).setOnClickListener {
            // Allowing state loss lets the dismiss proceed even if the host has already saved its
            // instance state.
            dismissAllowingStateLoss()
        }
        requireView().findViewById<ImageButton>(R.id.shareDownload).setOnClickListener {
            saveWithPermission()

            // This report is sent right after the permission request is issued, whatever the
            // permission outcome or save result.
            HiidoReporter
                    .reportEvent("7008", "0027", mapOf(
                            "key1" to mRecord.acpId.toString(),
                            "key2" to mRecord.score.toString()
                    ))
        }
        // The share buttons differ only in the ShareProduct they pass and the key3 value they
        // report. The more button uses its own event code and has no key3.
        requireView().findViewById<ImageButton>(R.id.shareIns).setOnClickListener {
            shareWithPermission(ShareProduct.INSTAGRAM)

            HiidoReporter
                    .reportEvent("7008", "0034", mapOf(
                            "key1" to mRecord.acpId.toString(),
                            "key2" to mRecord.score.toString(),
                            "key3" to "1"
                    ))
        }
        requireView().findViewById<ImageButton>(R.id.shareFb).setOnClickListener {
            shareWithPermission(ShareProduct.FACEBOOK)

            HiidoReporter
                    .reportEvent("7008", "0034", mapOf(
                            "key1" to mRecord.acpId.toString(),
                            "key2" to mRecord.score.toString(),
                            "key3" to "2"
                    ))
        }
        requireView().findViewById<ImageButton>(R.id.shareWhats).setOnClickListener {
            shareWithPermission(ShareProduct.WHATSAPP)

            HiidoReporter
                    .reportEvent("7008", "0034", mapOf(
                            "key1" to mRecord.acpId.toString(),
                            "key2" to mRecord.score.toString(),
                            "key3" to "4"
                    ))
        }
        requireView().findViewById<ImageButton>(R.id.shareLine).setOnClickListener {
            shareWithPermission(ShareProduct.LINE)

            HiidoReporter
                    .reportEvent("7008", "0034", mapOf(
                            "key1" to mRecord.acpId.toString(),
                            "key2" to mRecord.score.toString(),
                            "key3" to "3"
                    ))
        }
        requireView().findViewById<ImageButton>(R.id.shareMore).setOnClickListener {
            shareWithPermission(ShareProduct.SYSTEM)

            HiidoReporter
                    .reportEvent("7008", "0033", mapOf(
                            "key1" to mRecord.acpId.toString(),
                            "key2" to mRecord.score.toString()
                    ))
        }

        // Place the guideline so that a 575dp wide area is centered horizontally
        val screenWidth = DimensUtils.getScreenWidth(requireContext()).toFloat()
        // With a 1080px screen and 575dp = 862.5px, the result is (1080 - 862.5) / 1080 / 2 ≈
        // 0.10. On a screen narrower than 575dp the percent becomes negative.
        val guidePercent = ((screenWidth - DimensUtils.dipToPx(575f)) / screenWidth) / 2
        requireView().findViewById<Guideline>(R.id.guideline).setGuidelinePercent(guidePercent)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Asks for write and read external storage in one call. Each caller puts its real work in the
     * callback's hasPermission and its refusal toast in noPermission.
     */
    private fun requestStoragePermission(callback: LorvenorBaseActivity.PermissionCallback) {
        val activity = activity
        // If the host is not a LorvenorBaseActivity, no request is made and neither callback runs.
        // The click then only reports its event.
        if (activity is LorvenorBaseActivity) {
            activity.requestPermissionsWithCallback(callback,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE)
        }
    }

    private fun saveWithPermission() {
        requestStoragePermission(object : LorvenorBaseActivity.PermissionCallback {
            override fun hasPermission() {
                // The shareImg layout is captured first. saveScreenshot then returns a boolean
                // that picks the success or failure toast.
                val success = mViewModel.saveScreenshot(captureShareImage())
                if (success) {
                    ToastUtils.showToast(R.string.edit_grade_save_sucess)
                } else {
                    ToastUtils.showToast("save failed")
                }
            }

            override fun noPermission() {
                ToastUtils.showToast("storage permission needed")
            }
        })
    }

    private fun shareWithPermission(product: ShareProduct) {
        // The share event goes out before permission is asked, so it is sent even if permission is
        // refused. A missing reporter is skipped through ?..
        val eventReporter = ServiceLocator.get(IAppflyerEventReporter::class.java)
        eventReporter?.reportEvent("grade_share")

        requestStoragePermission(object : LorvenorBaseActivity.PermissionCallback {
            override fun hasPermission() {
                val bitmap = captureShareImage()
                // Requires the host to be an AeFragmentActivity, since shareBitmap takes one.
                val activity = activity as AeFragmentActivity
                mViewModel.shareBitmap(product, bitmap, activity)
            }

            override fun noPermission() {
                ToastUtils.showToast("storage permission needed")
            }
        })

    }

    private fun captureShareImage(): Bitmap {
        // Enables and builds shareImg's drawing cache so its current rendering can be read as a
        // bitmap.
        requireView().findViewById<ConstraintLayout>(R.id.shareImg).isDrawingCacheEnabled = true
        requireView().findViewById<ConstraintLayout>(R.id.shareImg).buildDrawingCache(true)
        // createBitmap copies the cache into a separate bitmap before the cache is turned off
        // again below.
        val bitmap = Bitmap.createBitmap(requireView().findViewById<ConstraintLayout>(R.id.shareImg).drawingCache)
        requireView().findViewById<ConstraintLayout>(R.id.shareImg).isDrawingCacheEnabled = false
        return bitmap
    }
}
