package tv.lorvenor.feedbackui.ui

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.ImageView
import tv.athena.platform.components.AeFragmentActivity
import tv.lorvenor.feedbackui.photopick.PhotoPickLauncher
import java.io.File

/**
 * The feedback form: what went wrong, how to reach the user, and a screenshot picked from the
 * album.
 */
class FeedbackActivity : AeFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.feedback_photo).setOnClickListener {
            PhotoPickLauncher.startPictureTaker(this, REQUEST_PICK_PHOTO, 1, 0, null, 1, 0)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        val paths = data?.getStringArrayExtra("portrait_clip_key")
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && !paths.isNullOrEmpty()) {
            findViewById<ImageView>(R.id.feedback_photo).setImageURI(Uri.fromFile(File(paths[0])))
        }
    }

    companion object {
        const val EXTRA_FEEDBACK_TYPE = "feedback_type"
        private const val REQUEST_PICK_PHOTO = 2003
    }
}
