/*
 * Callbacks for a login per product: success, failure with a ThirdPartyFailResult and throwable,
 * and the user info obtained.
 */
package tv.athena.thirdparty.api

interface IThirdPartyListener {
    fun onSuccess(product: ThirdPartyProduct)

    fun onFail(product: ThirdPartyProduct, result: ThirdPartyFailResult, throwable: Throwable)

    fun onUserInfo(product: ThirdPartyProduct, userInfo: ThirdPartyUserInfo)
}
