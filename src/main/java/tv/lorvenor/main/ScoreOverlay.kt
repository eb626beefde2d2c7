/*
 * Holds process-wide debug and karaoke-scoring settings, plus a floating debug window that prints
 * pitch and score values as they arrive. Most settings are read and written straight through
 * SharedPrefsCache with per-key defaults, while the render mode, the filter value and the
 * show-score flag live in memory. The overlay flow is loadShowScore, then showOverlay with an
 * activity and its views, then showPitchText and showScoreText from any thread, then release to
 * remove the window and drop every reference. analyzeSong reads a wave file to find its peak
 * levels and the first sample reaching a threshold.
 */
package tv.lorvenor.main

import android.app.Activity
import android.graphics.PixelFormat
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.view.WindowManager.LayoutParams
import android.widget.ScrollView
import android.widget.TextView
import tv.athena.config.manager.AppConfig
import tv.athena.klog.api.KLog
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.util.DimenUtils
import tv.lorvenor.main.audio.SampleRateRange
import tv.lorvenor.main.audio.WaveReader

object ScoreOverlay {

    /**
     * Stays 0 until setRenderMode runs, which is exactly what isRenderModeActive tests; release
     * never resets it.
     */
    private var renderMode: Int = 0        //是开播友还是参与的人 渲染方式不一样 1是开播友 2是参与用户
    /**
     * In-memory copy of the saved flag; it changes only in loadShowScore, never in saveShowScore.
     */
    private var showScore: Boolean = false

    private var windowManager: WindowManager? = null
    /**
     * Built once on the first showOverlay call and kept, together with the window token read at
     * that moment, until release clears it.
     */
    private var overlayParams: WindowManager.LayoutParams? = null

    //显示音调以及分数的相关的变量
    var overlayView: View? = null
        private set
    var scoreView: TextView? = null
        private set
    var pitchView: TextView? = null
        private set


    /**
     * Kept only in memory, so it returns to 0 in a new process; analyzeSong takes its threshold as
     * a parameter rather than reading this.
     */
    private var filterValue: Int = 0
    fun setFilterValue(newFilterValue: Int) {
        filterValue = newFilterValue
    }
    fun getFilterValue(): Int = filterValue


    // Last value passed to setAudioProfile; reads go to the stored preference
    private var audioProfile: Int = 0

    /**
     * Falls back to 2 both when the key is missing and when the cache instance is null.
     */
    fun getAudioProfile(): Int = SharedPrefsCache.getInstance()?.getInt("yr_audio_profile", 2) ?: 2
    fun setAudioProfile(profile: Int) {
        audioProfile = profile
        SharedPrefsCache.getInstance()?.putInt("yr_audio_profile", profile)
    }


    private var commutMode: Int = 0

    fun getCommutMode(): Int = SharedPrefsCache.getInstance()?.getInt("yr_commut_mode", 2) ?: 2
    fun setCommutMode(value: Int) {
        commutMode = value
        SharedPrefsCache.getInstance()?.putInt("yr_commut_mode", value)
    }


    private var scenarioMode: Int = 0

    /**
     * Defaults to 0, unlike the audio profile and commut mode keys, which default to 2.
     */
    fun getScenarioMode(): Int = SharedPrefsCache.getInstance()?.getInt("yr_scenario_mode", 0) ?: 0
    fun setScenarioMode(value: Int) {
        scenarioMode = value
        SharedPrefsCache.getInstance()?.putInt("yr_scenario_mode", value)
    }


    fun isOwnerRenderMode(): Boolean = (renderMode == 1)

    fun isRenderModeActive(): Boolean = (renderMode in 1..2)

    fun setRenderMode(isOwner: Boolean) {
        renderMode = if (isOwner) 1 else 2
    }

    /**
     * Only persists the flag; loadShowScore must run afterwards before isShowScore and showOverlay
     * see the new value.
     */
    fun saveShowScore(showScore: Boolean) {
        SharedPrefsCache.getInstance()?.putBoolean("show_score", showScore)
    }

    fun isShowScore(): Boolean = showScore

    fun loadShowScore() {
        showScore = SharedPrefsCache.getInstance()?.getBoolean("show_score", false) ?: false
    }


    fun setEnableEffectEdit(enableEffectEdit: Boolean) {
        SharedPrefsCache.getInstance()?.putBoolean("enable_effect_edit", enableEffectEdit)
    }

    fun setEnableLeakCanary(enableLeakCanary: Boolean) {
        SharedPrefsCache.getInstance()?.putBoolean("enable_leakcanary", enableLeakCanary)
    }

    fun isEnableEffectEdit(): Boolean = SharedPrefsCache.getInstance()?.getBoolean("enable_effect_edit", false) ?: false

    /**
     * Defaults to true when unset, while the other flags in this object default to false.
     */
    fun isEnablePlayBack(): Boolean = SharedPrefsCache.getInstance()?.getBoolean("enable_playback", true) ?: true

    fun isEnableLeakCanary(): Boolean = SharedPrefsCache.getInstance()?.getBoolean("enable_leakcanary", false) ?: false


    /**
     * Does nothing unless the build is debuggable and the loaded show-score flag is on. The first
     * non-null views and window manager passed in are kept, and later calls reuse them until
     * release.
     */
    fun showOverlay(activity: Activity, rootView: View, scoreTextView: TextView, pitchTextView: TextView) {
        if (BasicConfig.getInstance().isDebuggable && isShowScore()) {
            if (overlayParams == null) {
                overlayParams = LayoutParams().apply {
                    format = PixelFormat.RGBA_8888
                    // Touches outside the window pass to the activity behind it and the window
                    // never takes key focus, so the activity keeps its input.
                    flags = (LayoutParams.FLAG_NOT_TOUCH_MODAL
                            or LayoutParams.FLAG_NOT_FOCUSABLE)
                    gravity = Gravity.RIGHT or Gravity.TOP
                    width = DimenUtils.dpToPx(250f)
                    height = DimenUtils.dpToPx(100f)
                    y = DimenUtils.dpToPx(85f)
                    // An attached dialog needs the activity's window token, so this must be called
                    // after the decor view is attached to its window.
                    type = LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG
                    token = activity.window.decorView.windowToken
                }
            }

            if (windowManager == null) {
                windowManager = activity.windowManager
            }

            if (ScoreOverlay.overlayView == null) {
                ScoreOverlay.overlayView = rootView
            }

            if (ScoreOverlay.scoreView == null) {
                ScoreOverlay.scoreView = scoreTextView
            }

            if (ScoreOverlay.pitchView == null) {
                ScoreOverlay.pitchView = pitchTextView
            }

            // The view is added only when it is not already in a window.
            if (ScoreOverlay.overlayView?.parent == null) {
                windowManager?.addView(ScoreOverlay.overlayView, overlayParams)
            }
        }
    }

    fun showPitchText(pitch: Int, recordPitch: Int) {
        // Posting to the view's handler lets callers run on any thread; the update is dropped when
        // the view is unset or not attached, since the handler is then null.
        ScoreOverlay.pitchView?.handler?.post(object : Runnable {
            override fun run() {
                // Appends a line instead of replacing the text, so every value since setup stays
                // visible; the scroll then brings the newest line into view.
                ScoreOverlay.pitchView?.text = "${ScoreOverlay.pitchView?.text} \n pitch = $pitch, recordPitch = $recordPitch"
                (ScoreOverlay.overlayView as? ScrollView)?.fullScroll(View.FOCUS_DOWN)
            }
        })
    }

    fun showScoreText(score: Int) {
        ScoreOverlay.scoreView?.handler?.post(object : Runnable {
            override fun run() {
                ScoreOverlay.scoreView?.text = "${ScoreOverlay.scoreView?.text} \n score = $score"
            }
        })
    }

    /**
     * Removes the window first, then clears every reference so the next showOverlay builds fresh
     * params with the new activity's token.
     */
    fun release() {
        ScoreOverlay.overlayView?.apply { ScoreOverlay.windowManager?.removeView(this) }
        ScoreOverlay.overlayParams = null
        ScoreOverlay.overlayView = null
        ScoreOverlay.scoreView = null
        ScoreOverlay.pitchView = null
        ScoreOverlay.windowManager = null
    }

    fun setShowWave(showWave: Boolean) {
        SharedPrefsCache.getInstance()?.putBoolean("show_wave", showWave)
    }

    fun isShowWave(): Boolean = SharedPrefsCache.getInstance()?.getBoolean("show_wave", false) ?: false


    /**
     * Scans the first channel of up to showCount frames for the highest and lowest levels and the
     * index of the first sample at or above filterVal. For samples -3, 2, 7, 5 and filterVal 5 it
     * returns max 7, min -3 and start 2. Any failure is logged and yields all zeros.
     */
    fun analyzeSong(path: String, filterVal: Int, showCount: Int): SampleRateRange {
        KLog.info(TAG, "getSongValue path = $path, filterValue = $filterVal, showCount = $showCount")
        try {
            val waveReader = WaveReader()
            with(waveReader) {
                setMaxFrames(showCount)
                loadFile(path)
                val samples = getSamples()
                val dataList = mutableListOf<Int>()
                var count = 0
                var startCount = 0
                var startFound = false
                // Starting both at 0 means max never drops below 0 and min never rises above 0,
                // even for an all-negative or all-positive channel.
                var maxVolume = 0
                var minVolume = 0

                for (value in samples[0]) {
                    count++
                    if (value > maxVolume) {
                        maxVolume = value
                    }

                    if (value < minVolume) {
                        minVolume = value
                    }

                    // Index of the sample that reaches the filter value
                    if (!startFound) {
                        if (value >= filterVal) {
                            startFound = true
                            // count has already been incremented, so subtracting 1 gives a
                            // zero-based index; if no sample qualifies, startCount stays 0, the
                            // same as a match at the first sample.
                            startCount = count - 1
                        }
                    }
                    dataList.add(value)
                }
                val sampleRate = waveReader.sampleRate
                return SampleRateRange(maxVolume, minVolume, startCount, sampleRate)
            }
        } catch (e: Throwable) {
            KLog.error(TAG, "getSongValue ", e)
        }

        return SampleRateRange(0, 0, 0, 0)
    }


    private const val TAG = "DeveloperUtils"

    fun isPitchToleranceChanged(): Boolean {
        if (BasicConfig.getInstance().isDebuggable) {
            // Values are stored as Float strings, so the default 5f is compared in its text form
            // 5.0; release builds always report false.
            if (SharedPrefsCache.getInstance()?.getString("pitch_low_tolerate", 5.toFloat().toString()) != 5.toFloat().toString()) {
                return true
            }

            if (SharedPrefsCache.getInstance()?.getString("pitch_high_tolerate", 5.toFloat().toString()) != 5.toFloat().toString()) {
                return true
            }
        }
        return false
    }

    fun setPitchLowTolerance(pitchLowTolerance: Float) {
        SharedPrefsCache.getInstance()?.putString("pitch_low_tolerate", pitchLowTolerance.toString())
    }

    fun setPitchHighTolerance(pitchHighTolerance: Float) {
        SharedPrefsCache.getInstance()?.putString("pitch_high_tolerate", pitchHighTolerance.toString())
    }

    fun getPitchLowTolerance(): Float {
        val pitchLowTolerance = SharedPrefsCache.getInstance()?.getString("pitch_low_tolerate", 5.toFloat().toString()) ?: 5.toFloat().toString()
        // A stored string that is not a valid number makes toFloat throw.
        return pitchLowTolerance.toFloat()
    }

    fun getPitchHighTolerance(): Float {
        val pitchHighTolerance = SharedPrefsCache.getInstance()?.getString("pitch_high_tolerate", 5.toFloat().toString()) ?: 5.toFloat().toString()
        return pitchHighTolerance.toFloat()
    }

    fun setCompensateValue(compensateValue: Int) {
        if (BasicConfig.getInstance().isDebuggable) {
            // Release builds never write here, so getCompensateValue there uses the remote config
            // value unless the key already exists.
            SharedPrefsCache.getInstance()?.putInt("compensate_value", compensateValue)
        }
    }

    fun getCompensateValue(): Int {
        // The remote config value is only the fallback; a locally saved value takes precedence.
        val compensateValue = AppConfig.getInt("ktv_karaoke_compensate_value", 0)
        return SharedPrefsCache.getInstance()?.getInt("compensate_value", compensateValue) ?: compensateValue
    }
}
