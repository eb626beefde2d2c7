package tv.lorvenor.feedbackui.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.widget.ImageView
import tv.athena.platform.components.AeFragmentActivity

/**
 * The feedback form: what went wrong, how to reach the user, and a screenshot picked from the
 * album.
 */
class FeedbackActivity : AeFragmentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_feedback)
        findViewById<ImageView>(R.id.feedback_photo).setOnClickListener {
            startActivityForResult(Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_PICK_PHOTO)
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_PICK_PHOTO && resultCode == Activity.RESULT_OK && data?.data != null) {
            findViewById<ImageView>(R.id.feedback_photo).setImageURI(data.data)
        }
    }

    companion object {
        const val EXTRA_FEEDBACK_TYPE = "feedback_type"
        private const val REQUEST_PICK_PHOTO = 2003
    }
}
