/*
 * Exposes the share module as a core service whose init does nothing and whose config is always
 * DefaultShareConfig.
 */
package tv.athena.share.impl

import tv.athena.annotations.TypeMarker
import tv.athena.core.service.ICoreService
import tv.athena.share.api.IShareConfig
import tv.athena.share.api.IShareService

@TypeMarker
class ShareService : ICoreService, IShareService {

    override fun init() {
    }

    override fun getShareConfig(): IShareConfig = DefaultShareConfig
}
