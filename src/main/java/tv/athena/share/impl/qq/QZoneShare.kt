/*
 * The package is empty, so each share fails at once as unsupported. Request code 7178.
 */
package tv.athena.share.impl.qq

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.AppShare

internal class QZoneShare(product: ShareProduct) : AppShare(product, "", 7178)
