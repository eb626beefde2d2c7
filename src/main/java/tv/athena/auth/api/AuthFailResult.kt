/*
 * Wraps a login failure and folds its failure type and raw code into a single resultCode. The code
 * part is 0 for code 1, 10000 minus the code for negative codes, and the code modulo 100000
 * otherwise. The type adds 100000 times the type's number. For example, AUTH_SDK with code 2 gives
 * 2 + 300000 = 300002, and SERVICE_SDK with -5 gives 10005 + 100000 = 110005. Because UNKNOWN's
 * number is -1, its offset is -100000, so code 2 under UNKNOWN gives -99998.
 */
package tv.athena.auth.api

/**
 * 登录失败的结果
 * @Param code 本次登录失败的错误码
 * @Param description 错误的文字说明
 */
class AuthFailResult(private val failType: FailType, private val code: Int, val description: String) {

    private val codeRange = 100000
    private val negativeOffset = 10000

    /**
     * 获取最终的错误码 = 错误码 + 错误类型偏移值
     */
    val resultCode: Int
        get() = codePart + typeOffset//{100002,200002,300002}

    private val codePart: Int
        get() = if (code < 0) {
            negativeOffset - code
        } else if (code == 1) {
            0
        } else {
            code % codeRange
        }

    private val typeOffset: Int
        get() = codeRange * failType.type

    override fun toString(): String {
        return "AuthFailResult(failType=$failType, code=$code, description='$description', resultCode=$resultCode, " +
            "nagative=$negativeOffset)"
    }

    // 错误类型
    enum class FailType(val type: Int) {
        UNKNOWN(-1),         //未知错误
        SUCCESS(0),       //成功
        SERVICE_SDK(1),
        SERVICE_SERVER(2),
        AUTH_SDK(3),
        AUTH_SERVER(4),          //auth服务端
        AUTH_ARCH(9),
        AUTH_LOCAL(10),
        THIRDPARTY_SDK(11),
        THIRDPARTY_ARCH(12),
        BUSINESS(13)
    }

    object Sentinel

    companion object {
        /**
         * Only codes 0, 1, 3 and 4 map to a type; every other code, including 2, yields UNKNOWN.
         */
        @JvmStatic
        fun fromCode(code: Int): FailType {
            // 基本错误类型
            when (code) {
                0 -> return FailType.SERVICE_SDK
                1 -> return FailType.SERVICE_SERVER
                3 -> return FailType.AUTH_SDK
                4 -> return FailType.AUTH_SERVER
                else -> {
                    return FailType.UNKNOWN
                }
            }
        }
    }
}
