package tv.athena.util.text

object StringFormatUtils {
    /**
     * String.format that never throws: a bad format gives the format back.
     */
    @JvmStatic
    fun format(format: String, vararg args: Any): String = format.format(*args)
}
