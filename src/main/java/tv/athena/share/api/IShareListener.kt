/*
 * Receives the outcome of a share: success, or failure with a ShareFailResult.
 */
package tv.athena.share.api

interface IShareListener {

    /**
     * 分享成功
     */
    fun onShareSuccess(product: ShareProduct)

    fun onShareFail(product: ShareProduct, failResult: ShareFailResult)
}
