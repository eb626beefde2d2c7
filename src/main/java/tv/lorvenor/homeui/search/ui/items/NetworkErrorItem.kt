/*
 * Adapter item for the network_error_item layout. By default, its click handler opens the system
 * wireless settings screen, using the clicked view's context to start it.
 */
package tv.lorvenor.homeui.search.ui.items

import android.content.Intent
import android.view.View
import tv.lorvenor.homeui.R

class NetworkErrorItem(private val listener: View.OnClickListener = View.OnClickListener {
    val intent = Intent("android.settings.WIRELESS_SETTINGS")
    it.context.startActivity(intent)
}) : SearchItemAdapter.BaseAdapterItem() {
    override fun getBindingData(): Any {
        return Any()
    }

    override fun getListener(): Any {
        return listener
    }

    override fun getLayoutRes(): Int {
        return R.layout.network_error_item
    }

}
