/*
 * Defines a callback that receives a Singer together with a View.
 */
package tv.lorvenor.homeui.singer.item

import android.view.View
import tv.lorvenor.homeui.singer.viewmodel.Singer

interface SingerClickListener {
    fun onSingerClick(singer: Singer, view: View)
}
