/*
 * Lets a caller supply the url for a chosen ShareProduct by answering through the passed
 * OnRequestShareUrlCallback.
 */
package tv.athena.share.ui.api

import tv.athena.share.api.ShareProduct

/**
 * 请求分享 url 的 listener
 */
interface OnRequestShareUrlListener {
    fun requestShareUrl(product: ShareProduct,  onRequestShareUrlCallback: OnRequestShareUrlCallback)
}
