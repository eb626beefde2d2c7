/*
 * Hosts the recording screen and swaps fragments as the flow moves from loading to recording, with
 * effect and headset-tip panels on top. onCreate reads the FROM extra, keeps the screen on and
 * sets the layout. initData then takes the RecordInfo from the intent or from saved state and
 * starts RecordViewModel, and initFragments reuses or creates the fragments and adds only the load
 * fragment. After that, the public show and remove methods switch panels. onBackPressed sends the
 * back press to whichever panel is active and then cancels accompaniment caching. Launcher.launch
 * writes the same extra keys that onCreate, initData and initFragments read.
 */
package tv.lorvenor.record

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.support.constraint.ConstraintLayout
import android.view.WindowManager
import com.alibaba.android.arouter.facade.annotation.Route
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.ISongDownloadService
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.ktv.NotchHelper
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.record.ui.RecordEffectFragment
import tv.lorvenor.record.ui.RecordFragment
import tv.lorvenor.record.ui.RecordHeadsetTipsFragment
import tv.lorvenor.record.ui.RecordLoadFragment
import tv.lorvenor.record.viewmodel.RecordViewModel
import tv.lorvenor.utils.safeAddFragment

@Route(path = "/Record/RecordActivity")
class RecordActivity : LorvenorBaseActivity() {

    /**
     * Set to null by removeLoadFragment, after which onBackPressed skips the load branch.
     */
    private var loadFragment: RecordLoadFragment? = null

    private var recordFragment: RecordFragment? = null

    /**
     * Set to null by removeHeadsetTips, after which showHeadsetTips does nothing.
     */
    private var headsetTipsFragment: RecordHeadsetTipsFragment? = null

    private var effectFragment: RecordEffectFragment? = null

    /**
     * Stays null when initData finishes early for lack of a RecordInfo.
     */
    private var viewModel: RecordViewModel? = null

    /**
     * Set through setHeadsetFragmentBackListener, and consulted by onBackPressed only when neither
     * the record nor the load fragment takes the back press.
     */
    private var headsetBackListener: OnHeadsetFragmentBackListener? = null


    /**
     * 启动时传入的FROM值，没有时为-1
     */
    var launchFrom: Int = -1
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        KLog.info("RecordActivity", "$this onCreate, savedInstanceState = $savedInstanceState")
        // getIntExtra returns -1 when the intent has no FROM extra.
        launchFrom = intent?.getIntExtra("FROM", -1) as Int
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        setContentView(R.layout.activity_record)
        // Must come after setContentView, because rootView is looked up in the layout that call
        // inflates.
        NotchHelper.applyNotchPadding(this, findViewById<ConstraintLayout>(R.id.rootView))
        initData(savedInstanceState)
        initFragments()

    }

    private fun initData(savedInstanceState: Bundle?) {
        // The intent extra wins. Saved state is only consulted when the intent has no RecordInfo.
        var recordInfo: RecordInfo? = intent.getParcelableExtra("extra_record_info")
        KLog.info("RecordActivity", "initData intent $recordInfo")
        if (recordInfo == null && savedInstanceState != null) {
            recordInfo =
                savedInstanceState.getParcelable("extra_record_info")
            KLog.info("RecordActivity", "initData savedInstanceState$recordInfo")
        }
        // With no RecordInfo from either source the activity finishes and viewModel is never
        // created.
        if (recordInfo == null) {
            finish()
            return
        }

        // start() is called on every onCreate, including after recreation, with the RecordInfo
        // found above.
        viewModel = ViewModelProviders.of(this).get(RecordViewModel::class.java)
        viewModel!!.start(recordInfo)
    }

    private fun initFragments() {
        val fragmentManager = supportFragmentManager
        // Fragments restored by the FragmentManager are found by tag and reused; otherwise new,
        // not-yet-added instances are made. The tags "dialog", "load", "record" and "effect" must
        // match the ones used in the add calls below.
        headsetTipsFragment =
            fragmentManager.findFragmentByTag("dialog") as? RecordHeadsetTipsFragment
                ?: RecordHeadsetTipsFragment()

        loadFragment =
            fragmentManager.findFragmentByTag("load") as? RecordLoadFragment
                ?: RecordLoadFragment()

        recordFragment =
            fragmentManager.findFragmentByTag("record") as? RecordFragment
                ?: RecordFragment()

        effectFragment =
            fragmentManager.findFragmentByTag("effect") as? RecordEffectFragment
                ?: RecordEffectFragment()

        // Only present when launch() received a non-null accompaniment; it then reaches the load
        // fragment as its arguments.
        val accompanimentInfo =
            intent.getParcelableExtra<HomeAccompanimentInfo>("accompaniment_info")
        if (accompanimentInfo != null && loadFragment != null) {
            val bundle = Bundle()
            bundle.putParcelable("accompaniment_info", accompanimentInfo)
            loadFragment?.arguments = bundle
        }

        // Adding only when neither the load nor the record fragment is added stops a recreated
        // activity that already shows one of them from getting a second load screen.
        if (!loadFragment!!.isAdded && !recordFragment!!.isAdded) {
            KLog.info("BaseRecordFragment", "add recordLoadFragment")
            // commitAllowingStateLoss does not throw after state is saved, but then the change is
            // not kept in the saved state.
            fragmentManager.beginTransaction().add(
                R.id.load,
                loadFragment!!,
                "load"
            ).commitAllowingStateLoss()
        }
    }

    /**
     * If the record fragment is not added, the field is replaced with a fresh RecordFragment and
     * that one is added to R.id.record. The following show() unhides it in either case.
     */
    fun showRecordFragment() {
        KLog.info("RecordActivity", "showRecordFragment")
        if (!recordFragment!!.isAdded) {
            recordFragment = RecordFragment()
            supportFragmentManager.beginTransaction()
                .add(R.id.record, recordFragment!!, "record")
                .commitAllowingStateLoss()
        }
        supportFragmentManager.beginTransaction().show(recordFragment!!).commitAllowingStateLoss()
    }


    fun startRecording() {
        showRecordFragment()
    }

    /**
     * The field keeps the removed instance, so a later showRecordFragment sees isAdded false and
     * adds a new one.
     */
    fun removeRecordFragment() {
        supportFragmentManager.beginTransaction().remove(recordFragment!!).commitAllowingStateLoss()
    }


    fun removeLoadFragment() {
        if (loadFragment != null) {
            supportFragmentManager.beginTransaction().remove(loadFragment!!)
                .commitAllowingStateLoss()
            loadFragment = null
        }
    }


    /**
     * Puts the effect fragment into R.id.effect with the "effect" tag and bottom slide animations
     * through safeAddFragment.
     */
    fun showEffectFragment() {
        if (effectFragment != null) {
            safeAddFragment(
                effectFragment!!,
                R.id.effect,
                "effect",
                R.anim.fragment_bottom_in,
                R.anim.fragment_bottom_out
            )
        }
    }

    /**
     * Hiding keeps the fragment added, so the next showEffectFragment reuses the same instance.
     */
    fun hideEffectFragment() {
        supportFragmentManager.beginTransaction().setCustomAnimations(
            R.anim.fragment_bottom_in,
            R.anim.fragment_bottom_out
        ).hide(effectFragment!!).commitAllowingStateLoss()
    }


    /**
     * Replaces the headset fragment's listener on every call. When the listener fires, the tip
     * text depends on the view model: recording_tips_headset when hasAiAlignFiles() is true,
     * recording_headset_remind when it is false. The tips use the same R.id.effect container as
     * the effect panel.
     */
    fun showHeadsetTips() {
        if (headsetTipsFragment != null) {
            headsetTipsFragment!!.setOnReviseVoiceStateListener(object :
                RecordHeadsetTipsFragment.OnReviseVoiceStateListener {

                override fun onReviseVoiceState() {
                    if (viewModel?.hasAiAlignFiles() as Boolean) {
                        if (headsetTipsFragment != null) {
                            val view = headsetTipsFragment!!.tipText
                            view?.setText(R.string.recording_tips_headset)
                        }

                    } else {
                        if (headsetTipsFragment != null) {
                            val view = headsetTipsFragment!!.tipText
                            view?.setText(R.string.recording_headset_remind)
                        }
                    }
                }
            })
            safeAddFragment(headsetTipsFragment!!, R.id.effect, "dialog")
        }
    }



    fun removeHeadsetTips() {
        if (headsetTipsFragment != null) {
            supportFragmentManager.beginTransaction().remove(headsetTipsFragment!!)
                .commitAllowingStateLoss()
            headsetTipsFragment = null
        }
    }


    fun exit() {
        finish()
    }

    override fun onBackPressed() {
        // Branch order decides which screen gets the back press. A visible record fragment can
        // consume it. A visible load fragment gets cancelLoading() and then the activity goes
        // back. Otherwise the headset listener allows back only when shouldInterceptBack returns
        // true.
        if (recordFragment == null) {
            super.onBackPressed()
        } else if (recordFragment?.isVisible == true && recordFragment!!.onBackPressed()) {
            // 录制界面已处理返回
        } else if (loadFragment != null && loadFragment!!.isVisible) {
            loadFragment?.cancelLoading()
            super.onBackPressed()
        } else if (headsetBackListener != null) {
            // Returning false swallows the back press and the activity stays.
            if (headsetBackListener!!.shouldInterceptBack()) {
                super.onBackPressed()
            }
        } else {
            super.onBackPressed()
        }

        // Runs after every branch above, including when the record fragment or the headset
        // listener kept the activity open.
        if (viewModel?.getAccompanimentInfo() != null) {
            val service = ServiceLocator.getService<ISongDownloadService>(ISongDownloadService::class.java)
            service?.cancelCurrentCaching(viewModel?.getAccompanimentInfo()!!)
        }

    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
    }

    /**
     * Lets the headset tips screen decide whether a back press may go through to the activity:
     * true lets it through.
     */
    interface OnHeadsetFragmentBackListener {
        fun shouldInterceptBack(): Boolean
    }

    fun setHeadsetFragmentBackListener(onHeadsetFragmentBackListener: OnHeadsetFragmentBackListener) {
        headsetBackListener = onHeadsetFragmentBackListener
    }

    /**
     * Builds the intent under the keys this activity reads. The accompaniment is left out when
     * null, so initFragments then gives the load fragment no arguments.
     */
    companion object Launcher {
        fun launch(
            activity: Activity,
            recordInfo: RecordInfo,
            accompanimentInfo: HomeAccompanimentInfo?,
            from: Int
        ) {
            val intent = Intent(activity, RecordActivity::class.java)
            intent.putExtra("extra_record_info", recordInfo)
            intent.putExtra("FROM", from)
            if (accompanimentInfo != null) {
                intent.putExtra("accompaniment_info", accompanimentInfo.copyObject() as Parcelable)
            }

            activity.startActivity(intent)
        }

    }

    override fun onDestroy() {
        super.onDestroy()

    }

}
