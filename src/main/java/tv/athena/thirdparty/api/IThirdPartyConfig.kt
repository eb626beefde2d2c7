/*
 * Chainable configuration: withProducts returns an IThirdPartyConfig so calls can chain, and
 * isEnabled reports a flag.
 */
package tv.athena.thirdparty.api

interface IThirdPartyConfig {
    fun withProducts(list: List<ThirdPartyProduct>): IThirdPartyConfig

    fun isEnabled(): Boolean
}
