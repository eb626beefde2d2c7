/*
 * Binds IShareView to ShareViewImpl: each buildAxisPoint call returns a new ShareViewImpl and
 * ignores the class argument.
 */
package tv.athena.share.ui.api

import tv.athena.core.axis.AxisBinder
import tv.athena.share.ui.impl.ShareViewImpl

class `IShareView$$AxisBinder` : AxisBinder<IShareView> {
    override fun buildAxisPoint(clazz: Class<IShareView>): IShareView {
        return ShareViewImpl()
    }
}
