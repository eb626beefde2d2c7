/*
 * Holds one push message decoded from JSON. The title, text and link properties expose the
 * nullable fields as non-null strings, using an empty string when a field is missing.
 */
package tv.lorvenor.pushui

import android.support.annotation.Keep

/**
 *描述每一个推送内容
 */
@Keep
data class Payload(
    val pushId: String,
    val layout: Int,
    val pushTitle: String?,
    val skiplink: String?,
    val foregroundNotify_ctrl: Int,
    val skiptype: Int,
    val action: String,
    val type: Int,
    val pushtext: String?
) {
    val title: String
        get() = pushTitle ?: ""
    val text: String
        get() = pushtext ?: ""
    val link: String
        get() = skiplink ?: ""
}
