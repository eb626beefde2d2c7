/*
 * Collects products across withProducts calls. isEnabled passes them to the manager's init and
 * always returns true, and repeated calls add nothing because init skips products it already
 * knows.
 */
package tv.athena.thirdparty.impl

import tv.athena.thirdparty.api.IThirdPartyConfig
import tv.athena.thirdparty.api.ThirdPartyProduct

object ThirdPartyConfig : IThirdPartyConfig {

    private val products: MutableList<ThirdPartyProduct> = mutableListOf()

    override fun withProducts(products: List<ThirdPartyProduct>): IThirdPartyConfig {
        this.products.addAll(products)
        return this
    }

    override fun isEnabled(): Boolean {
        ThirdPartyManager.init(products)
        return true
    }

}
