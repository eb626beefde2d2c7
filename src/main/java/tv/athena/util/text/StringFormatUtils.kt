package tv.athena.util.text

object StringFormatUtils {
    /**
     * String.format that never throws: a bad format gives the format back.
     */
    @JvmStatic
    fun format(format: String, vararg args: Any): String = try { format.format(*args) } catch (e: java.util.IllegalFormatException) { format }
}
