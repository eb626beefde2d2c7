/*
 * The feedback form. Tapping the photo slot asks for storage permissions; once they are granted it
 * opens the picture taker, whose result fills photoPath and the preview. Send builds a
 * FeedbackData from the message, the contact and the picked photo path, if any, then hands it to
 * LogUploadTask. The task's listener shows a toast for the outcome and closes the screen on
 * success.
 */
package tv.lorvenor.feedbackui.ui

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.graphics.BitmapFactory
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import tv.athena.feedback.api.FeedbackData
import tv.athena.feedback.hide.logupload.LogUploadTask
import tv.athena.util.toast.ToastUtils
import tv.lorvenor.basesdk.kpi.basecomponent.LorvenorBaseActivity
import tv.lorvenor.feedbackui.photopick.PhotoPickLauncher

/**
 * The feedback form: what went wrong, how to reach the user, and a screenshot picked from the
 * album; Send uploads them with the logs.
 */
class FeedbackActivity : LorvenorBaseActivity() {

    /**
     * Null until a photo is picked; a later pick replaces it, so at most one photo is sent.
     */
    private var photoPath: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.feedback_photo).setOnClickListener {
            // If permission is refused, nothing happens.
            requestPermissionsWithCallback(object : LorvenorBaseActivity.PermissionCallback {
                override fun noPermission() {
                }

                override fun hasPermission() {
                    // The result comes back to onActivityResult under REQUEST_PICK_PHOTO.
                    PhotoPickLauncher.startPictureTaker(this@FeedbackActivity, REQUEST_PICK_PHOTO, 1, 0, null, 1, 0)
                }
            }, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE)
        }
        findViewById<View>(R.id.feedback_send).setOnClickListener { send() }
    }

    private fun send() {
        // With no photo the attachment list is null, not empty.
        val data = FeedbackData(findViewById<EditText>(R.id.feedback_message).text.toString(),
                findViewById<EditText>(R.id.feedback_contact).text.toString(), photoPath?.let { listOf(it) },
                statusListener = object : FeedbackData.FeedbackStatusListener {
                    override fun onSuccess() {
                        ToastUtils.show(R.string.feedback_sent)
                        // Only success closes the screen; after a failure the form stays filled,
                        // so the user can send again.
                        finish()
                    }

                    override fun onFailure(reason: FeedbackData.FeedbackStatusListener.FailReason) {
                        ToastUtils.show(R.string.feedback_send_failed)
                    }

                    override fun onProgressChange(progress: Int) {
                    }
                })
        LogUploadTask(data).uploadLogs()
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The picker returns its paths as a string array under portrait_clip_key.
        val paths = data?.getStringArrayExtra("portrait_clip_key")
        // A wrong request code, a cancel or no paths leaves the earlier photo and preview
        // unchanged.
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && !paths.isNullOrEmpty()) {
            photoPath = paths[0]
            // decodeFile gives null for an unreadable file, which clears the preview while
            // photoPath keeps the path.
            findViewById<ImageView>(R.id.feedback_photo).setImageBitmap(BitmapFactory.decodeFile(paths[0]))
        }
    }

    companion object {
        /**
         * The key under which FeedbackUIImpl passes the feedback type.
         */
        const val EXTRA_FEEDBACK_TYPE = "feedback_type"
        private const val REQUEST_PICK_PHOTO = 2003
    }
}
