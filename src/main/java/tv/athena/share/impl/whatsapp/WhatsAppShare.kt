/*
 * Shares to the app with the package com.whatsapp, under request code 7170.
 */
package tv.athena.share.impl.whatsapp

import tv.athena.share.api.ShareProduct
import tv.athena.share.impl.AppShare

internal class WhatsAppShare(product: ShareProduct) : AppShare(product, "com.whatsapp", 7170)
