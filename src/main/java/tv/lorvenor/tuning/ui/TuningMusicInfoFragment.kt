/*
 * Shows playback of a recorded tuning track and drives it through a TuningMusicViewModel shared
 * with the host activity. initData, run from onViewCreated, subscribes to the view model's playing
 * flag, progress and waveform data, and pushes each new value into the cover, lyric view, play
 * button and wave seek bar. User input (seek-bar release, cover tap, close, score) is sent back to
 * the view model or the activity. A lyric file is parsed on a background task, after which the
 * lyric view reads its clock from the view model. onPause and onResume pause and restore playback
 * through a flag held in the fragment.
 */
package tv.lorvenor.tuning.ui

import tv.athena.util.view.requireView
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.Keep
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextUtils
import android.text.style.ForegroundColorSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.SeekBar
import android.widget.TextView

import com.alibaba.android.arouter.launcher.ARouter

import kotlin.Pair

import tv.athena.core.service.locator.ServiceLocator
import tv.athena.klog.api.KLog
import tv.athena.util.taskexecutor.TaskExecutor
import tv.lorvenor.basesdk.kpi.IImageService
import tv.lorvenor.basesdk.kpi.basecomponent.BaseDialogFragment
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseFragment
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.lyric.LyricParser
import tv.lorvenor.main.R
import tv.lorvenor.tuning.TuningActivity
import tv.lorvenor.tuning.viewmodel.TuningMusicViewModel
import tv.lorvenor.tuning.viewmodel.TuningViewModelFactory
import tv.lorvenor.utils.ReportHelper
import tv.lorvenor.view.FloatTextView
import tv.lorvenor.view.LyricView
import tv.lorvenor.view.MusicWaveSeekBar
import tv.lorvenor.view.MusicWaveView
import tv.lorvenor.view.RoatedCircleImageView

@Keep
class TuningMusicInfoFragment : LorvenorBaseFragment() {

    /**
     * Set only when onPause actually paused a playing track, so onResume resumes only what this
     * fragment paused, not a track the user had stopped.
     */
    private var mNeedResumePlay = false

    /**
     * Assigned in initData; onPause, onResume and every listener assume the view was already
     * created, otherwise the lateinit access throws.
     */
    private lateinit var mTuningMusicViewModel: TuningMusicViewModel

    override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?
    ): View? {

        return inflater.inflate(R.layout.fragment_tuning_music_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initData()
    }

    override fun onPause() {
        super.onPause()
        KLog.info("TuningActivity", "onPause ${mTuningMusicViewModel.mIsPlaying}")
        // The !! throws if the playing flag has never been set; when it is false nothing is paused
        // and the flag stays false.
        if (mTuningMusicViewModel.mIsPlaying.value!!) {
            mNeedResumePlay = true
            mTuningMusicViewModel.pause()
        }
    }

    override fun onResume() {
        super.onResume()
        KLog.info("TuningActivity", "onPause $mNeedResumePlay")
        if (mNeedResumePlay) {
            mNeedResumePlay = false
            mTuningMusicViewModel.resume()
        }
    }

    private fun initData() {
        // Scoped to the host activity, so every request for this class from the same activity gets
        // one shared instance; activity!! throws if the fragment is detached.
        mTuningMusicViewModel = ViewModelProviders.of(activity!!, TuningViewModelFactory.getInstance()).get(TuningMusicViewModel::class.java)

        val recordInfo = mTuningMusicViewModel.recordInfo

        // LiveData delivers the current value once the fragment is started, so this branch also
        // sets the first visible state, overriding the unconditional rotation started at the end
        // of initData.
        mTuningMusicViewModel.mIsPlaying.observe(this, Observer { isPlaying ->
            if (isPlaying == null) return@Observer
            if (isPlaying) {
                requireView().findViewById<RoatedCircleImageView>(R.id.imageMusicCover).startRotation()
                requireView().findViewById<LyricView>(R.id.lryicView)?.startUpdate()
                requireView().findViewById<View>(R.id.btnMusicPlayState).setBackgroundResource(R.drawable.tuning_icon_btn_pause)
                requireView().findViewById<View>(R.id.btnMusicPlayState).alpha = 1f
                // After 4000 ms of playback the button is dimmed to 0.5 alpha by
                // mDelayTranslucentTask; each new start posts a fresh delay.
                requireView().findViewById<View>(R.id.btnMusicPlayState).postDelayed(mDelayTranslucentTask, 4000);
            } else {
                requireView().findViewById<RoatedCircleImageView>(R.id.imageMusicCover).pauseRotation()
                requireView().findViewById<LyricView>(R.id.lryicView)?.stopUpdate()
                // Cancels a pending dim so a paused button stays fully opaque.
                requireView().findViewById<View>(R.id.btnMusicPlayState).removeCallbacks(mDelayTranslucentTask)
                requireView().findViewById<View>(R.id.btnMusicPlayState).setBackgroundResource(R.drawable.tuning_icon_btn_play)
                requireView().findViewById<View>(R.id.btnMusicPlayState).alpha = 1f
            }
        })
        mTuningMusicViewModel.playbackProgress.observe(this, Observer { playbackProgress ->
            if (playbackProgress == null) return@Observer

            // The bar's max is refreshed from playbackPosition on every progress update before the
            // progress is set, so progress is measured against the current max.
            requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic).max = mTuningMusicViewModel.playbackPosition
            requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic).setProgressSilently(playbackProgress)
        })
        mTuningMusicViewModel.wavShowInfo.observe(this, Observer<List<Pair<Short, Short>>> { info ->
            if (info != null) {
                requireView().findViewById<MusicWaveView>(R.id.musicWaveView).setSoundMusicData(info)
            }
        })
        // Waveform width is the screen width minus 8 dp, e.g. 1080 px minus 24 px at density 3
        // gives 1056 px; the result arrives asynchronously through the wavShowInfo observer above.
        val width = DimenUtils.getScreenWidth() - DimenUtils.dpToPx(8f)
        mTuningMusicViewModel.loadWavShowInfo(width, requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic).getBarHeight())

        requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic).max = mTuningMusicViewModel.playbackPosition
        requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic).mSeekBarListener = (object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {
            }

            // Keeps the floating time label in step with the bar, passing progress together with
            // the bar's current max.
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                requireView().findViewById<FloatTextView>(R.id.tvMusicProgress).setProgress(progress, requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic).max)
            }

            // Seeking happens only when the touch is released, so dragging moves the bar without
            // repeatedly seeking the player.
            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                if (mTuningMusicViewModel != null && requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic) != null) {
                    mTuningMusicViewModel.seekTo(requireView().findViewById<MusicWaveSeekBar>(R.id.seekbarMusic).progress)
                }
            }

        })
        //有演唱文件的时候显示查看评分按钮
        requireView().findViewById<TextView>(R.id.tvViewScore).visibility = if (recordInfo.hasSingFile()) View.VISIBLE else View.INVISIBLE

        requireView().findViewById<TextView>(R.id.tvViewScore).setOnClickListener {
            if (fragmentManager != null) {
                val bundle = Bundle()
                bundle.putParcelable("record", recordInfo)
                // The route result is cast directly, so anything other than a BaseDialogFragment
                // at this path throws ClassCastException.
                val activity = ARouter.getInstance().build("/Record/ScoreDialog").with(bundle).navigation() as BaseDialogFragment
                activity.show(fragmentManager!!, "RecordScoredFragment")
                //上报评分弹窗点击事件
                ReportHelper.reportEffect(recordInfo.acpId, "")
            } else {
                KLog.warn("score", "fragmentManager null")
            }

        }

        //设置音乐封面
        if (!TextUtils.isEmpty(recordInfo.musicCover)) {
            // The !! throws if no IImageService is registered; with an empty cover URL the default
            // image from the layout stays.
            ServiceLocator.getService(IImageService::class.java)!!.loadUrl(recordInfo.musicCover, requireView().findViewById<RoatedCircleImageView>(R.id.imageMusicCover) as ImageView)
        }

        // Assumes the host is a TuningActivity; any other host throws on the cast.
        requireView().findViewById<ImageButton>(R.id.btnClose).setOnClickListener {
            (activity as TuningActivity).showQuitDialog()
        }
        requireView().findViewById<RoatedCircleImageView>(R.id.imageMusicCover).setOnClickListener {
            // Cover tap toggles playback; like onPause, it throws if the playing flag is still
            // null.
            if (mTuningMusicViewModel.mIsPlaying.value!!) {
                mTuningMusicViewModel.pause()
            } else {
                mTuningMusicViewModel.resume()
            }
        }

        // Parse the lyric file in the background, then bind the lyric view to the playback clock
        TaskExecutor.task {
            KLog.info("TuningMusicInfoFragment", "initData recordInfo ${recordInfo}")
            // The lyric view is looked up inside the task body, so a missing view skips parsing
            // entirely through the safe call.
            requireView().findViewById<LyricView>(R.id.lryicView)?.setLyricSource(LyricParser.parseLyric(recordInfo.lyricFilePath))
        }.success {
            requireView().findViewById<LyricView>(R.id.lryicView)?.run {
                // Touch is disabled and only getCurrentTime is wired; seek, play and pause are
                // no-ops, so the lyrics follow the view model's position and never control
                // playback.
                setRespondTouch(false)
                setSycAudioPlayer(object : LyricView.SyncAudioPlayer {
                    override fun seekTo(time: Long) {
                    }

                    override fun getCurrentTime(): Long {
                        return mTuningMusicViewModel.getCurrentPosition()
                    }

                    override fun play() {
                    }

                    override fun pause() {
                    }
                })
            }
            // Comparing with false means a null flag is treated as playing and starts updates.
            if (mTuningMusicViewModel.mIsPlaying.value != false) {
                requireView().findViewById<LyricView>(R.id.lryicView)?.startUpdate()
            } else {
                requireView().findViewById<LyricView>(R.id.lryicView)?.stopUpdate()
            }
        }.fail {
            KLog.error("TuningMusicInfoFragment", "initData recordInfo ${recordInfo}", it)
        }.execute()

        // Rotation starts immediately; the playing-state observer pauses it if playback is not
        // running.
        requireView().findViewById<RoatedCircleImageView>(R.id.imageMusicCover).startRotation()
    }

    private fun buildProgressTimeText(progress: Int, duration: Int): SpannableStringBuilder {
        val progressText = SpannableStringBuilder()
        progressText.append(parseTimeDuring(progress))
        progressText.setSpan(ForegroundColorSpan(Color.parseColor("")), 0, progressText.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        progressText.append("/")
        progressText.append(parseTimeDuring(duration))

        return progressText
    }

    /**
     * Minutes and seconds are zero-padded to two digits, e.g. 125000 ms gives 125 s, 2 min 5 s,
     * "02:05"; minutes are not capped, so 6000000 ms gives "100:00".
     */
    private fun parseTimeDuring(timeMs: Int): String {
        val duringTimeInSeconds = timeMs / 1000
        val min = duringTimeInSeconds / 60
        val sec = duringTimeInSeconds % 60
        return "${if (min < 10) "0" else ""}$min:${if (sec < 10) "0" else ""}$sec"
    }

    companion object {
        const val TAG = "TuningMusicInfoFragment"
    }

    // Dims the play-state button once it has been shown for a while during playback
    private var mDelayTranslucentTask: Runnable = Runnable { requireView().findViewById<View?>(R.id.btnMusicPlayState)?.alpha = .5f }
    /**
     * Uses view? because the view may already be destroyed here; removing the callback stops a
     * pending dim from running after teardown.
     */
    override fun onDestroy() {
        super.onDestroy()
        view?.findViewById<View>(R.id.btnMusicPlayState)?.removeCallbacks(mDelayTranslucentTask)
    }
}
