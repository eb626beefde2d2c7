/*
 * Hosts the editing screen for a recorded song. It reads a RecordInfo and an optional
 * RecordTuningInfo from the launch intent or from saved state, and checks the record in a
 * background task. Only after that check passes does it build the view models and the layout; if
 * the check fails, it finishes. A three-tab pager shows the beautify, effect and volume fragments,
 * which get their view models from this activity. Saving pushes a progress fragment onto the back
 * stack, and back presses read view-model state to choose between popping that fragment and asking
 * before quitting.
 */
package tv.lorvenor.tuning

import android.Manifest
import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentPagerAdapter
import android.support.v4.content.ContextCompat
import android.support.v7.app.AlertDialog
import android.util.Log
import android.view.WindowManager

import com.alibaba.android.arouter.launcher.ARouter

import java.io.File

import kotlinx.android.synthetic.main.activity_tuning.*

import tv.athena.klog.api.KLog
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.util.AppContext
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.ktv.NotchHelper
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.IAppflyerEventReporter
import tv.lorvenor.tuning.ui.BeautifyFragment
import tv.lorvenor.tuning.ui.EffectFragment
import tv.lorvenor.tuning.ui.MixedProgressFragment
import tv.lorvenor.tuning.ui.VolumeFragment
import tv.lorvenor.tuning.viewmodel.TuningMixViewModel
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory
import tv.lorvenor.utils.ReportHelper

class TuningActivity : LorvenorBaseActivity() {

    companion object {

        /**
         * 启动入口
         *
         * @param activity 启动者Activity
         * @param recordInfo 待编辑的录音作品信息, 必传
         * @param tuningInfo 编辑的默认参数, 可为空
         */
        fun launch(activity: Activity, recordInfo: RecordInfo, tuningInfo: RecordTuningInfo?) {
            // Both extras are written under the same keys that loadInitialData and
            // onSaveInstanceState use. A null tuningInfo is stored as a null extra and later read
            // back as null.
            Intent(activity, TuningActivity::class.java).let {
                it.putExtra("extra_record_info", recordInfo)
                it.putExtra("extra_tuning_info", tuningInfo)
                activity.startActivity(it)
            }
        }
    }


    /**
     * Stays null until the record passes validation, which is why every use outside initViewModels
     * goes through a safe call.
     */
    private var musicViewModel: TuningMusicViewModel? = null


    /**
     * Like musicViewModel, this is only assigned once validation succeeds, so onBackPressed must
     * tolerate null.
     */
    private var mixViewModel: TuningMixViewModel? = null

    /**
     * Set when the instance is constructed. Both reports subtract it and divide by 1000, so the
     * stay time is in whole seconds: 125400 ms gives "125".
     */
    private val startTime = System.currentTimeMillis()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Passing null instead of savedInstanceState means the base class receives no saved state,
        // so it has no fragment state to restore. The bundle is still handed to loadInitialData
        // for the record extras.
        super.onCreate(null)
        KLog.info("TuningActivity", "enter TuningActivity $this $savedInstanceState")
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS)
        }
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            // The permission request is asynchronous and its result is not awaited. Loading
            // continues on the next line whether or not the user has answered yet.
            ActivityCompat.requestPermissions(this, arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 1)
        }

        // No layout is set here. The content view appears only after the background check
        // succeeds, so until then the window has no layout.
        loadInitialData(savedInstanceState)

        ReportHelper.setReportEnabled(false)

        ServiceLocator.getService(IAppflyerEventReporter::class.java)?.reportEvent("edit_page")
    }

    private fun initViews() {
        setContentView(R.layout.activity_tuning)

        // rootView is a synthetic view reference, so this line is only valid after setContentView
        // on the line above.
        NotchHelper.applyNotchPadding(this, rootView)

        tabTuning.setupWithViewPager(viewpagerTuning)
        viewpagerTuning.adapter = viewPagerAdapter
        // With three pages, a limit of 2 keeps every tab's fragment alive. The pager opens on
        // index 1, the effect tab.
        viewpagerTuning.offscreenPageLimit = 2
        viewpagerTuning.currentItem = 1

        btnSaveDraft.setOnClickListener {
            // The progress fragment replaces whatever is in fragment_holder and is added to the
            // back stack. onBackPressed treats a non-empty back stack as this saving state.
            supportFragmentManager.beginTransaction()
                    .replace(R.id.fragment_holder, MixedProgressFragment(), "tag_mixed_progress")
                    .addToBackStack("mix_progress")
                    .commitAllowingStateLoss()
            // The view models already exist when this listener runs, because initViews is called
            // after initViewModels. Even so, acpId and score fall back to 0.
            ReportHelper.reportEffect(
                    activeUid = musicViewModel?.recordInfo?.acpId ?: 0L,
                    action = "",
                    stayTime = ((System.currentTimeMillis() - startTime) / 1000).toString(),
                    score = (musicViewModel?.recordInfo?.score ?: 0).toString()// 点击“保存”时，埋点该首歌的分数
            )
        }
    }

    private fun loadInitialData(savedInstanceState: Bundle?) {

        // With a saved bundle, both values come only from that bundle. If a key is absent there,
        // the value is null, isRecordValid returns false and the activity finishes.
        val recordInfo = if (savedInstanceState == null) {
            KLog.info("TuningActivity", "Get Record From Intent! ")
            intent.getParcelableExtra<RecordInfo>("extra_record_info")
        } else {
            KLog.info("TuningActivity", "Get Record From savedInstanceState! ")
            savedInstanceState.getParcelable<RecordInfo>("extra_record_info")
        }
        val tuningInfo: RecordTuningInfo? = if (savedInstanceState == null) {
            intent.getParcelableExtra("extra_tuning_info") as RecordTuningInfo?
        } else {
            savedInstanceState.getParcelable("extra_tuning_info")
        }

        // The validation runs as a task because it touches the file system and the database. Only
        // a result of exactly true proceeds; false, null or an error all finish the activity.
        TaskExecutor.newTask {
            // 如果查询到的结果没有此Record信息，就退出
            isRecordValid(recordInfo)
        }.onResult { valid ->
            if (valid == true) {
                KLog.info("TuningActivity", "RecordInfo ${recordInfo.recordId} Valid, allow init ViewModel")
                // A true result means recordInfo was non-null, its file exists and the database
                // has its id. The view models must be created before initViews, which reads them.
                initViewModels(recordInfo, tuningInfo)
                initViews()
            } else {
                KLog.error("TuningActivity", "RecordInfo  Invalid, Exit!!")
                this@TuningActivity.finish()
            }
        }.onError { error ->
            KLog.error("TuningActivity", "Query Record Error?: $error")
            this@TuningActivity.finish()
        }.start()

    }

    /**
     * The checks run cheapest first and stop at the first failure, so the database is only queried
     * for a non-null record whose file exists.
     */
    private fun isRecordValid(recordInfo: RecordInfo?): Boolean = when {
        recordInfo == null -> {
            KLog.error("TuningActivity", "Invalid Argument!")
            false
        }
        !File(recordInfo.recordFilePath).exists() -> {
            KLog.error("TuningActivity", "Record File ${recordInfo.recordFilePath} Not Exist! exit ")
            false
        }
        AppDatabaseBuilder.getInstance(AppContext.getContext()).localSongDao.queryById(recordInfo.recordId) == null -> {
            KLog.error("TuningActivity", "RecordInfo Not Exist! exit ")
            false
        }
        else -> true
    }

    private fun initViewModels(recordInfo: RecordInfo, tuningInfo: RecordTuningInfo?) {
        val beginTime = System.currentTimeMillis()
        // Both view models come from the same factory and are scoped to this activity, so the
        // pager fragments can obtain the same instances.
        musicViewModel = ViewModelProviders.of(this, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)
        KLog.info("SpendTime", "Tuning Init TuningMusicViewModel Spend: ${System.currentTimeMillis() - beginTime}")

        mixViewModel = ViewModelProviders.of(this, TuningViewModelFactory.getInstance()).get(TuningMixViewModel::class.java)

        ReportHelper.reportHeadsetState(recordInfo.acpId, recordInfo.score)

        KLog.info("TuningActivity", "Init Data: %s", recordInfo.musicName)
        // The initial data comes from recordInfo and the possibly null tuningInfo. The same values
        // are later read back from the view model in onSaveInstanceState.
        musicViewModel!!.initData(recordInfo, tuningInfo)

        // 该录音还未显示过评分时，显示评分
        if (SharedPrefsCache.getInstance()!!.getBoolean("had_shown_score_${recordInfo.recordId}", true)) {
            // The preference defaults to true, so a record with no stored flag gets the score
            // dialog. An early return here leaves the flag untouched, so the check repeats on the
            // next visit.
            if (!recordInfo.hasSingFile() ) {
                Log.i("TuningActivity", "has no sing file ${recordInfo.musicName}")
                return
            }

            val bundle = Bundle().apply {
                putParcelable("record", recordInfo)
            }
            // The router builds the dialog by its path and passes it the record in the bundle. The
            // cast fails with an exception if the route yields something other than a
            // BaseDialogFragment.
            val fragment = ARouter.getInstance().build("/Record/ScoreDialog").with(bundle).navigation()
                    as BaseDialogFragment
            fragment.show(supportFragmentManager!!, "RecordScoredFragment")
            // The flag is cleared only after show is called, so each record shows the dialog at
            // most once while the preference persists.
            SharedPrefsCache.getInstance()!!.put("had_shown_score_${recordInfo.recordId}", false)
        }
    }



    override fun onBackPressed() {
        val manager = supportFragmentManager
        // 如果底下还有一层，就弹回manager
        if (manager.backStackEntryCount > 0) {
            // The back stack is only popped when neither view model reports the states checked
            // here; either state brings up the quit dialog instead.
            if (musicViewModel?.beautifyState?.value == 3) {
                // 美化过程中不弹回，弹出退出提醒
                showQuitDialog()
            } else {
                if (mixViewModel?.resultLiveData?.value?.state == 2) {
                    // 保存过程中离开要有提醒
                    showQuitDialog()
                } else {
                    supportFragmentManager.popBackStack()
                }
            }
        } else {
            // With an empty back stack, the only way out through back is the quit dialog's confirm
            // button.
            showQuitDialog()
        }
        KLog.info("TuningActivity", "onBackPressed @this")
    }

    override fun onDestroy() {
        super.onDestroy()
        KLog.info("TuningActivity", "onDestroy  $this")
    }

    fun showQuitDialog() {
        // The cancel button uses a listener that does nothing, so choosing it just closes the
        // dialog and keeps editing.
        AlertDialog.Builder(this, R.style.DarkDialog)
                .setMessage(R.string.edit_save_quit_remind)
                .setNegativeButton(R.string.edit_save_quit_cancel, CancelClickListener)
                .setPositiveButton(R.string.edit_save_quit_confirm) { _, _ ->
                    KLog.info("TuningActivity", "Exit without mixed!")
                    musicViewModel?.pause()
                    // Playback is paused before tuning is cancelled, and the effect report is sent
                    // before finish.
                    musicViewModel?.cancelTuning()
                    ReportHelper.reportEffect(
                            activeUid = musicViewModel?.recordInfo?.acpId ?: 0L,
                            action = "",
                            stayTime = ((System.currentTimeMillis() - startTime) / 1000).toString(),
                            score = (musicViewModel?.recordInfo?.score ?: 0).toString()
                    )
                    this@TuningActivity.finish()
                }
                .show()

    }

    // 页签切换的Adapter
    private val viewPagerAdapter = object : FragmentPagerAdapter(supportFragmentManager) {
        override fun getItem(position: Int): Fragment {
            return createFragment(position)
        }

        override fun getPageTitle(position: Int): CharSequence? {
            return getTitle(position)
        }

        // Positions 0 and 1 map to beautify and effect; every other position, including 2, gets
        // the volume fragment. getTitle uses the same mapping.
        fun createFragment(position: Int): LorvenorBaseFragment {
            return when (position) {
                0 -> BeautifyFragment()
                1 -> EffectFragment()
                else -> VolumeFragment()
            }
        }

        fun getTitle(position: Int): String {
            return when (position) {
                0 -> getString(R.string.edit_tuning_title)
                1 -> getString(R.string.edit_effect_title)
                else -> getString(R.string.edit_volume_title)
            }
        }

        // Must agree with the positions handled in createFragment and getTitle.
        override fun getCount() = 3

    }

    override fun onSaveInstanceState(outState: Bundle?) {
        super.onSaveInstanceState(outState)
        // If the activity is saved before validation finishes, musicViewModel is still null and
        // nothing is saved. A recreated activity then finds no record in the bundle and finishes.
        musicViewModel?.let { viewModel ->
            outState?.putParcelable("extra_record_info", viewModel.recordInfo)
            outState?.putParcelable("extra_tuning_info", viewModel.tuningInfo)
            KLog.info("TuningActivity", "onSaveInstance $this")
        }
    }

    // 返回不处理的确认样式
    private object CancelClickListener : DialogInterface.OnClickListener {
        /**
         * An empty body is enough here, because the dialog's cancel button only needs to close the
         * dialog.
         */
        override fun onClick(dialog: DialogInterface?, which: Int) {
            // Do nothing
        }
    }

}
