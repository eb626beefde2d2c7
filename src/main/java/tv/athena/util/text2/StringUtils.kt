/*
 * Reports null, or text whose characters are all at or below a space, as blank. For example, "\t
 * \n" counts as blank.
 */
package tv.athena.util.text2

object StringUtils{
    @JvmStatic
    fun isBlank(str:String?):Boolean{
        str?.let {
            return it.trim { ch -> ch <= ' ' }.isEmpty()
        }
        return true
    }
}
