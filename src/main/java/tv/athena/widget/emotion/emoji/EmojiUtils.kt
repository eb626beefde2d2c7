package tv.athena.widget.emotion.emoji

/**
 * Markers kept in YyEmotion.desc for the blank and delete cells of the emotion panel.
 */
object EmojiUtils {
    const val blankTag = "[blank]"
    const val deleteTag = "[delete]"

    fun isBlank(desc: String?): Boolean = blankTag == desc

    fun isDelete(desc: String?): Boolean = deleteTag == desc
}
