/*
 * The package is empty, so each share fails at once as unsupported. Request code 7171.
 */
package tv.athena.share.impl.twitter

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.AppShare

internal class TwitterShare(product: ShareProduct) : AppShare(product, "", 7171)
