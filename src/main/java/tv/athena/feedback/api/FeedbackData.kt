package tv.athena.feedback.api

/**
 * One feedback to upload with the logs: the user's text and contact go into the "nyy" form field,
 * the images into the archive; uploadUrl null means the default feedback address.
 */
class FeedbackData(
    val feedback: String,
    val contact: String,
    val imagePaths: List<String>? = null,
    val mimeType: String? = null,
    val uploadUrl: String? = null,
    val statusListener: FeedbackStatusListener? = null
) {
    interface FeedbackStatusListener {
        fun onSuccess()

        fun onFailure(reason: FailReason)

        fun onProgressChange(progress: Int)

        enum class FailReason {
            CollectLogFail, UploadFail
        }
    }
}
