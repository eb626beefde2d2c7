/*
 * onViewCreated wires the view model's LiveData to the pitch, lyric and score views, reports user
 * actions to RecordHiidoUtil, and starts the session last. Play-end and the finish button both
 * reach finishSinging. The finished flag lets finishSinging run only once before it hands the song
 * and tuning info to TuningActivity.
 */
package tv.lorvenor.record.ui

import android.arch.lifecycle.Observer
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import io.reactivex.schedulers.Schedulers
import tv.lorvenor.main.R
import tv.lorvenor.record.api.StatisticRepository
import tv.lorvenor.record.viewmodel.RecordHiidoUtil
import tv.lorvenor.tuning.TuningActivity
import tv.lorvenor.view.LyricView

/**
 * 录歌页：歌词、音高线、得分，暂停/继续、重唱、原唱/伴奏切换、音效面板，唱完进入调音
 */
class RecordFragment : BaseRecordFragment() {
    /**
     * Set on the first finishSinging call, so the observer and the finish button cannot both end
     * the session.
     */
    private var finished = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_record, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val vm = getViewModel()
        val record = getSongInfo()
        val pitchView: PitchView = view.findViewById(R.id.record_pitch)
        val lyricView: LyricView = view.findViewById(R.id.record_lyric)
        val scoreText: TextView = view.findViewById(R.id.record_score)
        val pauseButton: TextView = view.findViewById(R.id.record_pause)
        vm.prepareKaraoke()
        // Score ranges load only when the song has a pitch file, but pitchList is assigned either
        // way from whatever getScoreRanges returns.
        if (vm.hasMusicPitch()) {
            vm.loadScoreRanges(record.musicPitchFilePath)
        }
        pitchView.pitchList = vm.getScoreRanges()
        vm.getLyric()?.let { lyricView.setLyricSource(it) }
        // Observed with the fragment as lifecycle owner. Each tick advances the pitch line and
        // lyric triggers, then ends the session once playback has ended.
        vm.playerTime.observe(this, Observer { time ->
            if (time != null) {
                pitchView.onProgress(time, vm.getTotalTime())
                vm.checkLyricTriggers(time)
                if (vm.isPlayEnded()) {
                    finishSinging()
                }
            }
        })
        vm.scoreResult.observe(this, Observer { pitch -> if (pitch != null) pitchView.updatePitch(pitch.pitch, pitch.index) })
        // A null score shows as 0.
        vm.scoreLive.observe(this, Observer { score -> scoreText.text = (score ?: 0).toString() })
        pauseButton.setOnClickListener {
            // A pause is reported only when going from playing to paused, since the state is read
            // before the toggle. The label then shows the new state.
            if (vm.isPlaying()) RecordHiidoUtil.reportPauseRecord(record.acpId.toString())
            if (vm.isPlaying()) vm.pause() else vm.resume()
            pauseButton.setText(if (vm.isPlaying()) R.string.record_pause else R.string.record_resume)
        }
        view.findViewById<View>(R.id.record_restart).setOnClickListener {
            RecordHiidoUtil.reportRerecord(record.acpId.toString())
            vm.restart()
        }
        view.findViewById<View>(R.id.record_original).setOnClickListener { vm.toggleOriginalSong() }
        view.findViewById<View>(R.id.record_effect).setOnClickListener {
            RecordHiidoUtil.reportOpenTuningPanel(record.acpId.toString())
            showEffectFragment()
        }
        view.findViewById<View>(R.id.record_finish).setOnClickListener {
            finishSinging()
        }
        vm.checkWiredHeadset()
        RecordHiidoUtil.reportStartRecord(record.acpId.toString())
        // The statistic fetch runs on the io scheduler with empty handlers, so its result and any
        // error are dropped.
        StatisticRepository.fetchStatistic(record.acpId).subscribeOn(Schedulers.io()).subscribe({}, {})
        vm.start()
    }

    /**
     * 结束录歌：停止引擎写出录音，对齐人声后进入调音页
     */
    private fun finishSinging() {
        if (finished) return
        finished = true
        val vm = getViewModel()
        vm.stop()
        vm.alignAudio()
        vm.release()
        val record = getSongInfo()
        // The state is updated and persisted before the tuning screen launches.
        record.state = 20
        record.updateReord()
        // With no attached activity nothing launches, but finished stays true, so the session
        // cannot end twice.
        activity?.let {
            TuningActivity.launch(it, record, vm.tuningInfo)
            it.finish()
        }
    }

    /**
     * 录歌中按返回键先暂停，再按一次才离开
     */
    fun onBackPressed(): Boolean {
        // Returns true when the key press was consumed by pausing; false lets the caller leave.
        if (getViewModel().isPlaying()) {
            getViewModel().pause()
            return true
        }
        return false
    }
}
