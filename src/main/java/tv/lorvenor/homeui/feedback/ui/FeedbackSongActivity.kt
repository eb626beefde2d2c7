/*
 * Screen for reporting a missing song: the user enters a required song name and an optional artist
 * name and submits them through FeedbackModel. Route extras prefill both fields, and a text
 * watcher keeps the submit button enabled only while the song field is non-empty. The submit
 * button and the artist field's keyboard action both go through submitFeedback, which shows a
 * progress dialog. The submitResult observer then closes the dialog and either finishes on success
 * or stays open for a retry. ARouter injection must run before the extras are read, and the
 * watcher is attached before the prefill so the prefilled text also sets the button state.
 */
package tv.lorvenor.homeui.feedback.ui

import android.app.ProgressDialog
import android.arch.lifecycle.Observer
import android.arch.lifecycle.ViewModelProviders
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.widget.EditText
import android.widget.ImageButton
import android.widget.TextView

import com.alibaba.android.arouter.facade.annotation.Autowired
import com.alibaba.android.arouter.facade.annotation.Route
import com.alibaba.android.arouter.launcher.ARouter

import tv.athena.util.ActivityHelper
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.homeui.R
import tv.lorvenor.homeui.feedback.viewmodel.FeedbackModel
import tv.lorvenor.homeui.setting.UploadActivity

@Route(path = "/Feedback/FeedbackSongActivity")
class FeedbackSongActivity : LorvenorBaseActivity() {

    /**
     * Filled by ARouter.inject from the route extras; stays null when the caller passes none.
     */
    @Autowired(name = "songName", required = false)
    @JvmField
    var songName: String? = null

    @Autowired(name = "singerName", required = false)
    @JvmField
    var singerName: String? = null

    private lateinit var mViewModel: FeedbackModel

    /**
     * Created on first use, so the observer's dismiss can build a dialog that was never shown when
     * a result arrives without a prior submit.
     */
    private val mLoading by lazy { ProgressDialog(this) }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ARouter.getInstance().inject(this)
        setContentView(R.layout.activity_song_feedback)
        // Scoped to this activity, so the model and its last submitResult outlive a configuration
        // change and are delivered again to the new observer.
        mViewModel = ViewModelProviders.of(this).get(FeedbackModel::class.java)
        mViewModel.submitResult.observe(this, Observer {
            dismissLoading()
            // A null result only closes the dialog and leaves the screen as it is.
            if (it == null) {
                return@Observer
            }
            // On true the screen closes after the success toast; on false it stays open with the
            // entered text, so the user can submit again.
            if (it == true) {
                ToastUtils.show(R.string.search_feedbackpage_submit_success)
                finish()
            } else {
                ToastUtils.showText("feedback error, hold on please")
            }
        })
        findViewById<ImageButton>(R.id.navBack).setOnClickListener {
            finish()
        }
        // Registered before the prefill below, so setText on a routed song name also runs this and
        // enables submit.
        findViewById<EditText>(R.id.songName).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
                findViewById<TextView>(R.id.submitBtn).isEnabled = !TextUtils.isEmpty(s)
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
            }
        })
        if (singerName != null) {
            findViewById<EditText>(R.id.artistName)
                .setText(singerName)
        }
        if (songName != null) {
            findViewById<EditText>(R.id.songName)
                .setText(songName)
            findViewById<EditText>(R.id.songName)
                .setSelection(songName!!.length)
        }
        // The keyboard action on the song field moves focus to the artist field and opens its
        // keyboard; returning true consumes the action.
        findViewById<EditText>(R.id.songName).setOnEditorActionListener { v, _, _ ->
            v.clearFocus()
            findViewById<EditText>(R.id.artistName).requestFocus()
            (findViewById<EditText>(R.id.artistName)).isCursorVisible = true
            ActivityHelper.showKeyboard(this, findViewById<EditText>(R.id.artistName))
            true
        }
        // If the song name is still empty, focus goes back to it with a toast instead of
        // submitting.
        findViewById<EditText>(R.id.artistName).setOnEditorActionListener { v, _, _ ->
            if (TextUtils.isEmpty((findViewById<EditText>(R.id.songName)).text)) {
                v.clearFocus()
                findViewById<EditText>(R.id.songName).requestFocus()
                (findViewById<EditText>(R.id.songName)).isCursorVisible = true
                ToastUtils.showText("song name required")
                return@setOnEditorActionListener true
            }
            submitFeedback()
            true
        }
        // Closes this screen and opens UploadActivity in its place.
        findViewById<TextView>(R.id.feedBack).setOnClickListener {
            finish()
            startActivity(Intent(this, UploadActivity::class.java))
        }
        findViewById<TextView>(R.id.submitBtn).setOnClickListener {
            submitFeedback()
        }

    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so coming back to the screen puts the keyboard on the song field
        // again.
        ActivityHelper.showKeyboard(this, findViewById<EditText>(R.id.songName), 300)
    }

    private fun showLoading() {
        mLoading.show()
    }

    private fun dismissLoading() {
        mLoading.dismiss()
    }

    /**
     * An empty song name only shows a reminder. Otherwise both raw texts are sent (the artist may
     * be an empty string), and the loading dialog stays up until the submitResult observer
     * dismisses it.
     */
    private fun submitFeedback() {
        if (TextUtils.isEmpty((findViewById<EditText>(R.id.songName)).text)) {
            ToastUtils.show(R.string.search_feedbackpage_song_remind)
        } else {
            mViewModel.submitFeedback(findViewById<EditText>(R.id.songName).text.toString(), findViewById<EditText>(R.id.artistName).text.toString())
            ActivityHelper.hideKeyboard(this)
            showLoading()
        }
    }

    /**
     * Overridden so that every exit path (back button, success, upload link) hides the keyboard
     * first.
     */
    override fun finish() {
        ActivityHelper.hideKeyboard(this)
        super.finish()
    }
}
