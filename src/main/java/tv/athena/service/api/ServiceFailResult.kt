/*
 * Builds one integer error code from three layered results: SDK, server and arch. Each layer adds
 * a code part and a category part scaled by CATEGORY_SCALE, and resultCode sums all six. sdkResult
 * decides whether the SDK and server layers count at all.
 */
package tv.athena.service.api

class ServiceFailResult(private val sdkResult: Int, private val svrResult: Int, private val archResult: Int, val description: String) {
    object ErrorCode {
        // 参数错误
        private const val SDK_ARG_ERROR_CODE = 200200
        // 超时
        private const val SDK_TIMEOUT_CODE = 200300
        // 服务端参数错误
        private const val SERVER_PARAM_ERROR_CODE = 200403
        // 未授权
        private const val SERVER_AUTH_ERROR_CODE = 200408
        // 业务繁忙
        private const val SERVER_BUSY_CODE = 200406
        // 频率限制
        private const val SERVER_LIMIT_CODE = 200409

        /**
         * Writable only inside ErrorCode, and separate from the computed instance resultCode
         * below.
         */
        var resultCode = 800001
            private set
    }

    /**
     * Category multiplier; CODE_SCALE offsets negative results so they map to 10000 plus their
     * magnitude.
     */
    private val CATEGORY_SCALE: Int = 100000
    private val CODE_SCALE: Int = 10000

    val resultCode: Int

        get() {
            // Example: sdkResult=2, svrResult=0 and archResult=0 give 2 + 100000 + 0 + 0 + 0 + 0 =
            // 100002.
            return (sdkCodePart() + sdkCategory() + svrCodePart() + svrCategory() +
                    archCodePart() + archCategory())
        }

    private fun sdkCodePart(): Int {
        return when {
            // An sdkResult of 1 means the SDK layer reported no error, so it adds nothing; an
            // sdkResult of -3 becomes 10003 and, with its category, 110003.
            sdkResult == 1 -> {
                0
            }
            sdkResult < 0 -> {
                CODE_SCALE - sdkResult
            }
            else -> {
                sdkResult % CATEGORY_SCALE
            }
        }
    }

    private fun sdkCategory(): Int {
        return if (sdkResult != 0 && sdkResult != 1) (FailType.SERVICE_SDK.type * CATEGORY_SCALE) else 0
    }

    private fun svrCodePart(): Int {
        return when {
            // With sdkResult 0 the server result is ignored entirely, here and in svrCategory.
            sdkResult == 0 -> {
                0
            }
            svrResult < 0 -> {
                CODE_SCALE - svrResult
            }
            else -> {
                svrResult % CATEGORY_SCALE
            }
        }
    }

    private fun svrCategory(): Int {
        return if (sdkResult == 0 || svrResult == 0) 0 else (FailType.SERVICE_SERVER.type * CATEGORY_SCALE)
    }

    private fun archCodePart(): Int {
        return when {
            // Arch counts regardless of sdkResult; archResult=5 adds 5 + 800000 = 800005.
            archResult < 0 -> {
                CODE_SCALE - archResult
            }
            else -> {
                archResult % CATEGORY_SCALE
            }
        }
    }

    private fun archCategory(): Int {
        return if (archResult == 0) 0 else FailType.SERVICE_ARCH.type * CATEGORY_SCALE
    }

    override fun toString(): String {
        return "ServiceFailResult(sdkResult=$sdkResult, svrResult=$svrResult, archResult=$archResult, description='$description', getResultCode='$resultCode')"
    }

    /**
     * 错误码类型
     */
    enum class FailType constructor(val type: Int) {
        /**
         * 未知
         */
        UNKNOWN(-1),
        /**
         * 成功
         */
        SUCCESS(0),
        /**
         * Service SDK内部错误
         */
        SERVICE_SDK(1),
        /**
         * Service server端错误
         */
        SERVICE_SERVER(2),
        /**
         * Arch错误
         */
        SERVICE_ARCH(8)
    }
}
