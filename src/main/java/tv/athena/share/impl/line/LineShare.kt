/*
 * Shares to the app with the package jp.naver.line.android, under request code 7169.
 */
package tv.athena.share.impl.line

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.AppShare

internal class LineShare(product: ShareProduct) : AppShare(product, "jp.naver.line.android", 7169)
