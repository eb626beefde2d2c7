package tv.athena.thirdparty.impl.line

import tv.athena.thirdparty.api.ThirdPartyProduct
import tv.athena.thirdparty.impl.UnsupportedLogin

/**
 * No login SDK for this product is built in; it behaves as UnsupportedLogin.
 */
class LineLogin(product: ThirdPartyProduct) : UnsupportedLogin(product)
