/*
 * The package is empty, so each share fails at once as unsupported. Request code 7174.
 */
package tv.athena.share.impl.wechat

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.AppShare

internal class WeChatMoments(product: ShareProduct) : AppShare(product, "", 7174)
