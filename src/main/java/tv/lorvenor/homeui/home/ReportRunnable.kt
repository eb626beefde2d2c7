/*
 * When run, reports a times event with fixed ids and the given property for the current user.
 */
package tv.lorvenor.homeui.home

import com.yy.hiidostatis.api.HiidoSDK
import com.yy.hiidostatis.defs.obj.Property
import tv.athena.auth.api.AccountManager

class ReportRunnable(private val property: Property) : Runnable {
    override fun run() {
        HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7004", "0057", property)
    }
}
