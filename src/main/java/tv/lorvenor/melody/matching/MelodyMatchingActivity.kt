/*
 * Runs the melody-room matchmaking screen. It reads a mode and a type from the launching intent
 * and asks MatchingViewModel to start matching. While it waits, it animates a wave view and shows
 * a new random tip every five seconds. A found room, whether from the view model's success
 * callback or from a MatchResultEvent delivered to onMatchResult, opens MelodyRoomActivity and
 * finishes this screen. The failure callback stops the animation and shows a panel whose buttons
 * restart matching or close. matchingMode and matchingType feed every analytics report, so they
 * are read from the intent before any report or matching call.
 */
package tv.lorvenor.melody.matching

import android.app.Activity
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.databinding.DataBindingUtil
import android.graphics.Color
import android.graphics.Paint
import android.os.Bundle
import android.support.v4.view.animation.LinearOutSlowInInterpolator
import android.view.View
import android.view.ViewStub

import com.alibaba.android.arouter.facade.annotation.Route
import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property

import java.util.Random

import kotlinx.android.synthetic.main.activity_melody_matching.*
import kotlinx.android.synthetic.main.activity_melody_matching.view.*
import kotlinx.coroutines.experimental.Job
import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.delay
import kotlinx.coroutines.experimental.launch

import kotlin.collections.mapOf

import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.api.HiidoReporter
import tv.lorvenor.homeui.api.IMusicPlayerService
import tv.lorvenor.main.R
import tv.lorvenor.main.databinding.MatchingBindingImpl
import tv.lorvenor.melody.MelodyRoomActivity
import tv.lorvenor.melody.protocol.EventRegistry
import tv.lorvenor.melody.protocol.MatchResultEvent
import tv.lorvenor.melody.protocol.MrMatchResult
import tv.lorvenor.view.WaveView

@Route(path = "/MelodyRoom/Match")
class MelodyMatchingActivity : LorvenorBaseActivity() {

    /**
     * Both are assigned in setupBinding, which onCreate calls before anything that reads them.
     */
    lateinit var binding: MatchingBindingImpl
    lateinit var viewModel: MatchingViewModel

    /**
     * Public and mutable; the quick-match retry button switches it to MODE_QUICK.
     */
    var matchingMode: Int = MODE_QUICK
    private var matchingType: Int = TYPE_ALL

    private var tipIndex = 0
    private var failedView: View? = null
    /**
     * Holds only the most recently scheduled tip coroutine, which is the one still pending when
     * stopMatchingAnimation cancels it.
     */
    private var matchingJob: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        EventRegistry.registerEvents()
        ServiceLocator.getService(IMusicPlayerService::class.java)?.stop()
        setupBinding()
        // Extras must be read before startMatching and the first reportEvent, because both read
        // matchingMode and matchingType.
        readIntentExtras()
        // The wave view is configured here so it is ready before startMatching starts it.
        setupWaveView()
        startMatching()
        reportEvent("7021", "1036")
    }

    private fun setupBinding() {
        binding = DataBindingUtil.setContentView(this, R.layout.activity_melody_matching)
        binding.setLifecycleOwner(this)
        viewModel = ViewModelProviders.of(this).get(MatchingViewModel::class.java)
        binding.setViewModel(viewModel)
    }

    private fun setupWaveView() {
        melody_matching_bg.setInitialRadius(80f)
        melody_matching_bg.setDuration(5000)
        melody_matching_bg.setStyle(Paint.Style.STROKE)
        melody_matching_bg.setColor(Color.WHITE)
        melody_matching_bg.setSpeed(1300)
        melody_matching_bg.setInterpolator(LinearOutSlowInInterpolator())
    }

    private fun readIntentExtras() {
        matchingMode = intent.getIntExtra(EXTRA_MATCHING_MODE, MelodyMatchingActivity.MODE_QUICK)
        matchingType = intent.getIntExtra(EXTRA_MATCHING_TYPE, MelodyMatchingActivity.TYPE_ALL)
    }

    private fun startMatching() {
        reportEvent("7021", "0136")
        startMatchingAnimation()
        // On success the callback gets the room id, reports it, opens the room in the current mode
        // and finishes; on failure matchingFailed shows the retry panel.
        viewModel.startMatching(matchingMode, matchingType, { roomId ->
            reportMatchFound(roomId)
            MelodyRoomActivity.start(this@MelodyMatchingActivity, roomId, matchingMode)
            finish()
        }, this::matchingFailed)
    }

    private fun showTips() {
        // Picks a tip different from the one showing; the first call passes 0, which can never be
        // drawn.
        tipIndex = randomTipIndex(tipIndex)
        val index = tipIndex
        // Tip strings are looked up by resource name, from matching_tips_1 to matching_tips_6.
        val tips = resources.getIdentifier("matching_tips_" + index, "string", packageName)
        melody_matching_tips.text = resources.getString(tips)
        // 每5秒切换下一条提示
        matchingJob = launch(UI) {
            delay(5000)
            showTips()
        }
    }

    // 随机取1-6，避免与上一条提示相同
    private fun randomTipIndex(prev: Int): Int {
        // nextInt(6) yields 0..5, so index is 1..6; drawing 3 when prev is 3 draws again until the
        // two differ.
        val index = Random().nextInt(6) + 1
        if (index == prev) {
            return randomTipIndex(prev)
        }
        return index
    }

    private fun matchingFailed() {
        stopMatchingAnimation()
        // The stub is inflated and the listeners attached only on the first failure; later
        // failures show the same panel again.
        if (failedView == null) {
            val viewStub = findViewById<ViewStub>(R.id.matching_failed)
            failedView = viewStub?.inflate()
            melody_matching_fast.setOnClickListener {
                failedView?.visibility = View.GONE
                //快速匹配点击
                reportEvent("7022", "0139")
                // Switches to quick mode before restarting, so the later reports and the room
                // launch use MODE_QUICK.
                matchingMode = MelodyMatchingActivity.MODE_QUICK
                startMatching()
            }
            melody_matching_wait.setOnClickListener {
                failedView?.visibility = View.GONE
                //继续等待点击
                reportEvent("7022", "0138")
                startMatching()
            }
            melody_matching_close.setOnClickListener {
                finish()
            }
        }
        reportEvent("7022", "0137")
        failedView?.visibility = View.VISIBLE
        // The message text and the quick button are recomputed on every failure, because the quick
        // button changes the mode and the wait button keeps it; in quick mode the quick button is
        // hidden.
        failedView?.melody_matching_failed_tips?.text = getString(if (matchingMode == MODE_QUICK)
            R.string.matching_fail_quick_content
        else
            R.string.matching_fail_normal_content)
        failedView?.melody_matching_fast?.visibility = if (matchingMode == MODE_QUICK) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    @RuntimeMethodAnnotation
    fun onMatchResult(event: MatchResultEvent) {
        KLog.i(TAG, "onMatchResult")
        if (event.data != null) {
            val matchResult = event.data as MrMatchResult
            KLog.i(TAG, "onMatchResult success = ${matchResult.succ} ; rid = ${matchResult.rid}")
            if (matchResult.succ) {
                // Marks matching as over in the view model, which onBackPressed checks, before
                // leaving the screen.
                viewModel.isMatching = false
                reportMatchFound(matchResult.rid)
                MelodyRoomActivity.start(this@MelodyMatchingActivity, matchResult.rid, matchingMode)
                finish()
            }
        }
    }

    private fun reportMatchFound(rid: Long) {
        val endTime = System.currentTimeMillis()
        // Whole seconds since the view model's start time, truncated: 12,900 ms gives 12.
        val duration = ((endTime - viewModel.matchStartTime) / 1000).toInt()
        // Quick mode reports key1 "1" with no type; normal mode reports key1 "2" plus the type in
        // key2.
        if (matchingMode == MODE_QUICK) {
            HiidoReporter.reportEvent("7023", "0141", mapOf(
                    "key1" to "1",
                    "key3" to rid.toString(),
                    "key4" to duration.toString()))
        } else {
            HiidoReporter.reportEvent("7023", "0141", mapOf(
                    "key1" to "2",
                    "key2" to matchingType.toString(),
                    "key3" to rid.toString(),
                    "key4" to duration.toString()))
        }
    }

    private fun startMatchingAnimation() {
        showTips()
        melody_matching_bg.start()
    }

    private fun stopMatchingAnimation() {
        matchingJob?.cancel()
        melody_matching_bg.stop()
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels the pending tip coroutine so it does not update the tip text after destruction.
        stopMatchingAnimation()
        // Leaving while the failure panel is showing gets its own report.
        if (failedView != null && failedView?.visibility == View.VISIBLE) {
            //失败页可见时退出上报
            reportEvent("7022", "0140")
        }
    }

    private fun reportEvent(entry: String, submit: String) {
        val property = Property()
        // Any mode other than MODE_NORMAL is reported as quick.
        if (matchingMode == MODE_NORMAL) {
            property.putString("key1", "2")
            property.putString("key2", matchingType.toString())
        } else {
            property.putString("key1", "1")
        }
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), entry, submit, property)
    }

    override fun onBackPressed() {
        // Back presses are ignored while the view model reports that matching is in progress.
        if (!viewModel.isMatching) {
            super.onBackPressed()
        }
    }

    companion object {

        private const val TAG = "MelodyMatchingActivity"

        const val MODE_NORMAL = 1
        const val MODE_QUICK = 2

        const val TYPE_ALL = 1

        private const val EXTRA_MATCHING_MODE = "matching_mode"
        private const val EXTRA_MATCHING_TYPE = "matching_type"

        /**
         * Puts mode and type in the intent as extras; if they are absent, readIntentExtras falls
         * back to MODE_QUICK and TYPE_ALL.
         */
        fun start(activity: Activity, mode: Int, type: Int) {
            val intent = Intent(activity, MelodyMatchingActivity::class.java)
            intent.putExtra(EXTRA_MATCHING_MODE, mode)
            intent.putExtra(EXTRA_MATCHING_TYPE, type)
            KLog.i(TAG, "startActivity mode:$mode,type:$type")
            activity.startActivity(intent)
        }
    }

}
