/*
 * The package is empty, so each share fails at once as unsupported. Request code 7176.
 */
package tv.athena.share.impl.weibo

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.AppShare

internal class WeiBoShare(product: ShareProduct) : AppShare(product, "", 7176)
