/*
 * Registers ShareManager as the share implementation on every call, yet reports sharing as
 * disabled.
 */
package tv.athena.share.impl

import tv.athena.share.api.IShareConfig

object DefaultShareConfig : IShareConfig {

    override fun isEnabled(): Boolean {
        ShareManager.register()
        return false
    }
}
