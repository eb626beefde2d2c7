/*
 * Turns a failure category and a raw code into one integer: getCode adds the category's type times
 * 100000 to an offset derived from the code. THIRDPARTY_SDK with code -3 gives 10000 + 3 + 100000
 * = 110003. THIRDPARTY_ARCH with 234567 gives 34567 + 200000 = 234567. Codes 1 and 0 both give an
 * offset of 0.
 */
package tv.athena.thirdparty.api

class ThirdPartyFailResult(val failType: FailType, private val code: Int, private val description: String) {
    companion object {
    }

    private val fixBase = 100000
    private val negativeBase= 10000

    fun getCode(): Int {
        return codeOffset() + typeOffset()
    }

    private fun codeOffset(): Int{
        if( 0 > code ) {
            return  negativeBase - code
        }
        if (1 == code) {
            return 0
        }
        return code % fixBase
    }
    /**
     * UNKNOWN has type -1, which makes this -100000, so its combined codes come out negative.
     */
    private fun typeOffset(): Int{
        return fixBase * failType.type
    }

    override fun toString(): String {
        return "ThirdPartyFailResult(failType=$failType, code=$code, description='$description', fix=$fixBase, nagative=$negativeBase)"
    }

    enum class FailType(val type: Int) {
        UNKNOWN(-1),
        SUCCESS(0),
        THIRDPARTY_SDK(1),
        THIRDPARTY_ARCH(2),
        THIRDPARTY_LOCAL(3),
    }
}
