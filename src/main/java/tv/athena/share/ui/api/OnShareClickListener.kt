package tv.athena.share.ui.api

import tv.athena.share.api.ShareProduct

/**
 * Tells the listener which share product the user picked.
 */
interface OnShareClickListener {

    /**
     * @param shareProduct  shareProduct Enum
     */
    fun click(shareProduct: ShareProduct)
}
