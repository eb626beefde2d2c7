package tv.athena.feedback.hide.logupload

import android.os.Build
import org.json.JSONObject
import tv.athena.feedback.api.FeedbackData
import tv.athena.util.AppContext
import tv.athena.util.VersionUtil

/**
 * The "nyy" form field of a feedback upload: the feedback with the app and device it came from.
 */
class FeedbackNyyValue private constructor(private val json: JSONObject) {

    override fun toString(): String = json.toString()

    companion object {
        fun create(data: FeedbackData): FeedbackNyyValue {
            val json = JSONObject()
            json.put("feedback", data.feedback)
            json.put("contactInfo", data.contact)
            json.put("productVer", VersionUtil.of(AppContext.getContext()).versionName())
            json.put("phoneType", Build.MODEL)
            json.put("osVer", Build.VERSION.RELEASE)
            return FeedbackNyyValue(json)
        }
    }
}
