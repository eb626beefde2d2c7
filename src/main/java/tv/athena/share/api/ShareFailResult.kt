/*
 * Builds one integer errorCode from a failure category and a raw code.
 */
package tv.athena.share.api

class ShareFailResult(private val failType: FailType, private val code: Int, val description: String) {

    /**
     * Negative codes map to 10000 minus the code, codes of 100000 and above keep their last five
     * digits, and all others pass through unchanged; for example, -5 becomes 10005.
     */
    private val normalizeCode: Int
        get() = if (code < 0) {
            10000 - code
        } else if (code >= 100000) {
            code % 100000
        } else {
            code
        }

    private val typeOffset: Int
        get() = 100000 * failType.type

    /**
     * Example: NATIVE_SDK with code -5 gives 10005 + 100000 = 110005, and UNKNOWN adds -100000.
     */
    val errorCode: Int
        get() = normalizeCode + typeOffset

    enum class FailType(val type: Int) {
        UNKNOWN(-1),
        NATIVE_SDK(1),
        AUTH_ARCH(2),
        SHARE_ARCH(3);
    }

    object ErrorCodes

    companion object ShareFailResultHolder
}
