/*
 * Translates the numeric code of a third-party failure type into the auth module's failure type:
 * 0, 1 and 2 map to SUCCESS, THIRDPARTY_SDK and THIRDPARTY_ARCH, and any other code, say 7,
 * becomes UNKNOWN.
 */
package tv.athena.auth.impl

import tv.athena.auth.api.AuthFailResult
import tv.athena.thirdparty.api.ThirdPartyFailResult

internal class AuthFailMapper {
    companion object {
        @JvmStatic
        fun mapFailType(type: ThirdPartyFailResult.FailType): AuthFailResult.FailType {
            return when (type.type) {
                0 -> AuthFailResult.FailType.SUCCESS
                1 -> AuthFailResult.FailType.THIRDPARTY_SDK
                2 -> AuthFailResult.FailType.THIRDPARTY_ARCH
                else -> AuthFailResult.FailType.UNKNOWN
            }
        }
    }
}
