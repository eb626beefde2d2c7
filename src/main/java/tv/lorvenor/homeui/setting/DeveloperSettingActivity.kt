/*
 * Shows a developer settings screen that loads current values from EnvSetting, AudioConfig,
 * ScoreOverlay, SharedPrefsCache and account services into its widgets, and writes each change
 * straight back. initViews runs once from onCreate. For each widget it sets the initial state
 * first and attaches the listener afterwards, so filling in the screen does not fire a write. Most
 * listeners are stateless private objects or small TextWatcher classes that pass one value on to
 * ScoreOverlay or to a preference key. Two actions do more: switching environment saves it and
 * ends the process, and the tuning button stores a test RecordInfo built from fixed sdcard files
 * before opening the tuning screen.
 */
package tv.lorvenor.homeui.setting

import android.annotation.SuppressLint
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.view.View
import android.widget.Button
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.Switch
import android.widget.TextView
import android.widget.Toast
import com.yy.audioengine.AudioConfig
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import java.io.File
import tv.athena.auth.api.AccountManager
import tv.athena.core.service.locator.ServiceLocator
import tv.athena.hiido.api.IHiidoService
import tv.athena.klog.api.KLog
import tv.athena.util.AppContext
import tv.athena.util.prefs.SharedPrefsCache
import tv.athena.util.taskexecutor.TaskExecutor
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.ktvlist.data.KtvRoomRepository
import tv.lorvenor.main.ScoreOverlay
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.db.AppDatabaseBuilder
import tv.lorvenor.main.kpi.INavigator
import tv.lorvenor.webview.api.IWebView

class DeveloperSettingActivity:LorvenorBaseActivity() {
    /**
     * Holds the environment selected on screen. It is read from EnvSetting at startup and replaced
     * by the radio listener before saveEnvSetting persists it.
     */
    lateinit var envSetting : EnvSetting

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_developer_setting)
        initViews()
    }
    @SuppressLint("SetTextI18n")
    private fun initViews() {
        envSetting = EnvSetting.getEnvSetting()
        //环境配置请求选择得默认值与退出时一致
        when(envSetting) {
            // Any environment other than Developer checks the Product button.
            EnvSetting.Product ->
                findViewById<RadioButton>(R.id.rbUriSettingProduct).isChecked = true
            EnvSetting.Developer ->
                findViewById<RadioButton>(R.id.rbUriSettingDev).isChecked = true
            else ->
                findViewById<RadioButton>(R.id.rbUriSettingProduct).isChecked = true
        }
        // Attached after the initial check above, so restoring the saved selection does not
        // trigger a save or restart. Any unknown id is stored as Product. After saving, the empty
        // task is run with a 1000 ms delay, and its result callback ends the process with
        // System.exit(0).
        findViewById<RadioGroup>(R.id.rgUriSetting).setOnCheckedChangeListener { _, checkedId ->
            envSetting = when(checkedId) {
                R.id.rbUriSettingProduct -> EnvSetting.Product
                R.id.rbUriSettingDev -> EnvSetting.Developer
                else -> EnvSetting.Product
            }
            saveEnvSetting()
            ToastUtils.showText("Restart after 0s，Booooooom！")
            TaskExecutor.task { }
                    .onResult { System.exit(0) }.runDelay(1000)
        }

        findViewById<Button>(R.id.btnTestCrash).setOnClickListener(CrashClickListener)

        val swDelay = findViewById<Switch>(R.id.sw_delay)
        swDelay.isChecked = AudioConfig.IsEnableLowLatencyPlayBack()
        // Turns low-latency playback in AudioConfig and ScoreOverlay's render mode on or off
        // together, although the switch's initial state comes from AudioConfig alone. Only
        // enabling shows a toast.
        findViewById<Switch>(R.id.sw_delay).setOnCheckedChangeListener { _, isChecked ->
            if (isChecked){
                Toast.makeText(this, "checked", Toast.LENGTH_LONG).show()
                AudioConfig.EnableLowLatencyPlayBack(true)
                ScoreOverlay.setRenderMode(true)
            } else {
                AudioConfig.EnableLowLatencyPlayBack(false)
                ScoreOverlay.setRenderMode(false)
            }
        }

        findViewById<Button>(R.id.url_bt).setOnClickListener {
            // Empty text shows a toast instead. Non-empty text is passed as is to the IWebView
            // service, and nothing happens if ServiceLocator returns no such service.
            if (!TextUtils.isEmpty(findViewById<EditText>(R.id.url_et).text)) {
                val webView = ServiceLocator.get(IWebView::class.java)
                webView?.loadUrl(this, findViewById<EditText>(R.id.url_et).text.toString())
            } else {
                ToastUtils.showText("Url can not be null")
            }
        }

        findViewById<Button>(R.id.btnGoTuning).setOnClickListener {
            goTuning()
        }

        // Both labels carry their prefix and trailing hint, and the click handlers copy the whole
        // label text, not just the id. The Hdid label reads "null" when the IHiidoService lookup
        // returns null, because the string template prints the null.
        findViewById<TextView>(R.id.tvUid).text = "uid:${AccountManager.getUserId()}(点击复制)"
        findViewById<TextView>(R.id.tvHdid).text = "海度id:${ServiceLocator.get(IHiidoService::class.java)?.getHdid()}(点击复制)"
        findViewById<TextView>(R.id.tvUid).setOnClickListener {
            copyToClipboard(findViewById<TextView>(R.id.tvUid).text.toString())
        }
        findViewById<TextView>(R.id.tvHdid).setOnClickListener {
            copyToClipboard(findViewById<TextView>(R.id.tvHdid).text.toString())
        }

        // The instance is asserted non-null, so a missing prefs cache throws here and the screen
        // fails to open.
        val sharedPrefsCache = SharedPrefsCache.getInstance()!!
        // When "record_delete_fail" has never been written, the switch defaults to off in
        // debuggable builds and on otherwise.
        findViewById<Switch>(R.id.sw_delete_record).isChecked = sharedPrefsCache.getBoolean("record_delete_fail",!BasicConfig.getInstance().isDebuggable)
        findViewById<Switch>(R.id.sw_delete_record).setOnCheckedChangeListener(
                RecordDeleteListener
        )

        findViewById<Switch>(R.id.show_score).isChecked = ScoreOverlay.isShowScore()
        findViewById<Switch>(R.id.show_score).setOnCheckedChangeListener(
                ShowScoreListener
        )

        findViewById<Switch>(R.id.show_wave).isChecked = ScoreOverlay.isShowWave()
        findViewById<Switch>(R.id.show_wave).setOnCheckedChangeListener(
                ShowWaveListener
        )

        // The tolerance fields are optional in the layout. An absent field gets neither initial
        // text nor a watcher.
        if (findViewById<EditText>(R.id.low_tolerate) != null) {
            findViewById<EditText>(R.id.low_tolerate).setText(ScoreOverlay.getPitchLowTolerance().toString())
            findViewById<EditText>(R.id.low_tolerate).addTextChangedListener(LowToleranceWatcher())
        }
        if (findViewById<EditText>(R.id.high_tolerate) != null) {
            findViewById<EditText>(R.id.high_tolerate).setText(ScoreOverlay.getPitchHighTolerance().toString())
            findViewById<EditText>(R.id.high_tolerate).addTextChangedListener(HighToleranceWatcher())
        }

        findViewById<Switch>(R.id.sw_effect_edit).isChecked = ScoreOverlay.isEnableEffectEdit()
        findViewById<Switch>(R.id.sw_effect_edit).setOnCheckedChangeListener(
                EffectEditListener
        )

        findViewById<Switch>(R.id.sw_leakcanary).isChecked = ScoreOverlay.isEnableLeakCanary()
        findViewById<Switch>(R.id.sw_leakcanary).setOnCheckedChangeListener(
                LeakCanaryListener
        )

        findViewById<Button>(R.id.setKtvTime).setOnClickListener(SetKtvTimeClickListener)

        findViewById<Button>(R.id.clear_new_user).setOnClickListener(ClearNewUserClickListener)

        // Stored profiles 0 to 4 each check one button, and AudioProfileListener writes the same
        // numbers back. Any other stored value leaves the group with nothing checked.
        when(ScoreOverlay.getAudioProfile()) {
            0 -> findViewById<RadioButton>(R.id.profile_default).isChecked = true
            1 -> findViewById<RadioButton>(R.id.speech_standard).isChecked = true
            2 -> findViewById<RadioButton>(R.id.music_standard_stereo).isChecked = true
            3 -> findViewById<RadioButton>(R.id.music_standard).isChecked = true
            4 -> findViewById<RadioButton>(R.id.music_high_quality_stereo).isChecked = true
        }
        findViewById<RadioGroup>(R.id.audio_profile).setOnCheckedChangeListener(
                AudioProfileListener
        )

        // Stored values 0 and 1 both show mode_high, but choosing mode_high stores 1. A stored 0
        // therefore becomes 1 once the user picks that button.
        when(ScoreOverlay.getCommutMode()) {
            0, 1 -> findViewById<RadioButton>(R.id.mode_high).isChecked = true
            2 -> findViewById<RadioButton>(R.id.mode_low).isChecked = true
        }
        findViewById<RadioGroup>(R.id.commut_mode).setOnCheckedChangeListener(
                CommutModeListener
        )

        // Works like the commut mode: 0 and 1 both show stable_first, and ScenarioModeListener
        // stores 1 for it and 2 for quality_first.
        when(ScoreOverlay.getScenarioMode()) {
            0, 1 -> findViewById<RadioButton>(R.id.stable_first).isChecked = true
            2 -> findViewById<RadioButton>(R.id.quality_first).isChecked = true
        }
        findViewById<RadioGroup>(R.id.scenario_mode).setOnCheckedChangeListener(
                ScenarioModeListener
        )

        findViewById<EditText>(R.id.compensateValue).setText(ScoreOverlay.getCompensateValue().toString())
        findViewById<EditText>(R.id.compensateValue).addTextChangedListener(CompensateWatcher())

        // Loaded with an empty default. The value is saved only when the OK button below is
        // tapped, not while typing.
        findViewById<EditText>(R.id.ossIp).setText(SharedPrefsCache.getInstance()!!.getString("oss_debug_ip", ""))


        findViewById<Button>(R.id.ossIPOK).setOnClickListener {
            SharedPrefsCache.getInstance()!!.putString("oss_debug_ip", findViewById<EditText>(R.id.ossIp).text.toString())
        }
    }

    /**
     * This and the other switch listeners are stateless singletons that forward the new checked
     * value directly to their store.
     */
    private object ShowScoreListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            ScoreOverlay.saveShowScore(isChecked)
        }
    }

    private object ShowWaveListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            ScoreOverlay.setShowWave(isChecked)
        }
    }

    private object RecordDeleteListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(buttonView: CompoundButton?, isChecked: Boolean) {

            SharedPrefsCache.getInstance()!!.putBoolean("record_delete_fail",isChecked)
        }
    }

    /**
     * afterTextChanged fires on every edit, so each keystroke either saves a whole integer or
     * shows a toast. Typing "-" and then "-5" toasts once and then saves -5. Clearing the field
     * toasts and keeps the last saved value.
     */
    private class CompensateWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            if (s?.toString()?.toIntOrNull() == null) {
                ToastUtils.showText("大锅，输入整数")
            } else {
                ScoreOverlay.setCompensateValue(s.toString().toInt())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private class LowToleranceWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // A null Editable becomes the text "null", which fails the parse and shows the toast.
            // "0.5" is saved as 0.5, and an empty field toasts and leaves the previous tolerance
            // in place.
            if (s.toString().toFloatOrNull() == null) {
                ToastUtils.showText("请输入浮点数")
            } else {
                ScoreOverlay.setPitchLowTolerance(s.toString().toFloat())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private class HighToleranceWatcher : TextWatcher {
        override fun afterTextChanged(s: Editable?) {
            // Same flow as the low-tolerance watcher but writes the high tolerance. The two values
            // are not compared with each other.
            if (s.toString().toFloatOrNull() == null) {
                ToastUtils.showText("请输入浮点数")
            } else {
                ScoreOverlay.setPitchHighTolerance(s.toString().toFloat())
            }
        }

        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        }

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        }
    }

    private fun copyToClipboard(text: String) {
        val clipboard: ClipboardManager = AppContext.getContext().getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        // The text is wrapped as a Uri clip labelled "dev", so the clipboard receives the full
        // label string, prefix included.
        val clip: ClipData = ClipData.newUri(contentResolver, "dev", Uri.parse(text))
        clipboard.primaryClip = clip
        ToastUtils.showText("已复制")
    }

    private object EffectEditListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            ScoreOverlay.setEnableEffectEdit(isChecked)
        }
    }

    private object LeakCanaryListener : CompoundButton.OnCheckedChangeListener {
        override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
            ScoreOverlay.setEnableLeakCanary(isChecked)
        }
    }

    /**
     * Only persists envSetting; the radio listener that calls it schedules the process exit.
     */
    private fun saveEnvSetting() {
        EnvSetting.setEnvSetting(envSetting)
    }

    private fun goTuning() {
        val RECORD = "/sdcard/Lorvenor/test/record.wav"
        val INSTRUMENTAL = "/sdcard/Lorvenor/test/instrumental.wav"
        // Requires record.wav plus at least one instrumental file. When both the wav and mp3
        // instrumentals exist, the wav one is used.
        if (File(RECORD).exists()
                        && (File(INSTRUMENTAL).exists()
                        || File("/sdcard/Lorvenor/test/instrumental.mp3").exists())) {
            // falls back to the mp3 accompaniment when the wav one is missing
            val instrumentalPath = if (!File(INSTRUMENTAL).exists()) "/sdcard/Lorvenor/test/instrumental.mp3" else INSTRUMENTAL
            // Inside the task the RecordInfo gets fixed test metadata and is inserted through
            // localSongDao. The returned row id, narrowed to Int, becomes recordId before
            // navigation, so the tuning screen receives a record that exists in the database.
            // navigator!! throws if no INavigator is registered.
            TaskExecutor.task {
            val recordInfo = RecordInfo(recordDir = "/sdcard/Lorvenor/test/test", recordDuring = 1024L, unzipDirPath = "/sdcard/Lorvenor/test", acpId = 0L)
            recordInfo.userId = AccountManager.getUserId()
            recordInfo.musicCover = ""
            recordInfo.musicName = "Test"
            recordInfo.musicSinger = "Test"
            recordInfo.recordFilePath = "/sdcard/Lorvenor/test"
            recordInfo.recordInstrumentalFilePath = instrumentalPath
            recordInfo.instrumentalFilePath = instrumentalPath

            recordInfo.genre = 0
            recordInfo.oriUserName = "Test"
            recordInfo.recordId = AppDatabaseBuilder.getInstance(AppContext.getContext()).localSongDao.insert(recordInfo).toInt()
            KLog.info("HomeRecentSongItemModel", recordInfo.toString())
            val navigator = ServiceLocator.get(INavigator::class.java)
            navigator!!.navigateTuningActivity(this@DeveloperSettingActivity,recordInfo, null)
        }.run()

        } else {
            // With either file set missing, only this toast is shown and nothing is stored or
            // opened.
            ToastUtils.showText("录制 or 伴奏文件不存在")
            return
        }
    }
    private object ScenarioModeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // stable_first stores 1 and quality_first stores 2. Any other id stores 0, a value the
            // restore code also displays as stable_first.
            ScoreOverlay.setScenarioMode(when(checkedId) {
                R.id.stable_first -> 1
                R.id.quality_first -> 2
                else -> 0
            })
        }
    }

    private object CommutModeListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // mode_high stores 1 and mode_low stores 2. Unknown ids store 0, which the restore
            // code shows as mode_high.
            ScoreOverlay.setCommutMode(when(checkedId) {
                R.id.mode_high -> 1
                R.id.mode_low -> 2
                else -> 0
            })
        }
    }

    private object AudioProfileListener : RadioGroup.OnCheckedChangeListener {
        override fun onCheckedChanged(group: RadioGroup?, checkedId: Int) {
            // Maps the buttons to 0 through 4, the same numbers used when restoring the selection.
            // Any unknown id falls back to 0, the default profile.
            ScoreOverlay.setAudioProfile(when(checkedId) {
                R.id.profile_default -> 0
                R.id.speech_standard -> 1
                R.id.music_standard_stereo -> 2
                R.id.music_standard -> 3
                R.id.music_high_quality_stereo -> 4
                else -> 0
            })
        }
    }

    private object ClearNewUserClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            // Writes true to "shared_new_user". If the prefs instance is null the safe call skips
            // the write without any message.
            SharedPrefsCache.getInstance()?.putBoolean("shared_new_user", true)
        }
    }

    private object SetKtvTimeClickListener : View.OnClickListener {
        override fun onClick(v: View?) {
            var disposable : Disposable? = null
            // The request subscribes on an io thread and delivers its result on the main thread. A
            // response code of 0 counts as success, and any other code is shown in the failure
            // toast. Each callback disposes the subscription after handling the result or error.
            disposable = KtvRoomRepository.clearSeconds().subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(Consumer {
                if (it.code == 0) {
                    ToastUtils.showText("设置成功")
                } else {
                    ToastUtils.showText("设置失败code=${it.code}")
                }
                if (disposable != null && disposable?.isDisposed == false) {
                    disposable?.dispose()
                }
            }, Consumer {
                // The error's string form is shown directly in the toast, and the subscription is
                // then disposed the same way as on success.
                ToastUtils.showText("设置失败 error=${it}")
                if (disposable != null && disposable?.isDisposed == false) {
                    disposable?.dispose()
                }
            })

        }
    }

    /**
     * 触发java crash
     */
    private object CrashClickListener : View.OnClickListener {
        /**
         * The exception is not caught, so tapping the button ends the app with this message on the
         * main thread.
         */
        override fun onClick(v: View?) {
            throw NullPointerException("Main thread loop unexpectedly exited:Test JavaCrash")
        }
    }
}
