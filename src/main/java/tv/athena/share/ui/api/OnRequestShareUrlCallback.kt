package tv.athena.share.ui.api

import tv.athena.share.api.ShareProduct

/**
* 请求分享 url 的 callback
**/
interface OnRequestShareUrlCallback {
    /**
     * @param product shareProduct Enum
     * @param url  share url
     * @param title share title
     */
    fun doShare(product: ShareProduct, url: String, title: String)

    /**
     * @param product shareProduct Enum,
     * @param exception the fail exception
     */
    fun fail(product: ShareProduct, exception: Exception)
}
