/*
 * Holds the share implementation last set; ShareManager.register stores itself here.
 */
package tv.athena.share.impl

import tv.athena.share.api.hide.IShare

object ShareRegistry {

    private var share: IShare? = null

    fun setShare(share: IShare?) {
        this.share = share
    }

}
