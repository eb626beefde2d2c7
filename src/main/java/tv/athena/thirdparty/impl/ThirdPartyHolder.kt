/*
 * Keeps one IThirdParty reference, and each set call replaces it.
 */
package tv.athena.thirdparty.impl

import tv.athena.thirdparty.api.IThirdParty

/**
 * API实现类持有者，用于保存实现类对象。
 */
object ThirdPartyHolder {

    private var thirdParty: IThirdParty? = null

    fun setThirdParty(party: IThirdParty?) {
        thirdParty = party
    }
}
