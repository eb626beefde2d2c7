/*
 * The package is empty, so each share fails at once as unsupported. Request code 7172.
 */
package tv.athena.share.impl.vk

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.AppShare

internal class VKShare(product: ShareProduct) : AppShare(product, "", 7172)
