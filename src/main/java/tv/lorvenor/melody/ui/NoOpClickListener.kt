/*
 * Click listener that does nothing; attaching it makes a view consume taps.
 */
package tv.lorvenor.melody.ui

import android.view.View

internal object NoOpClickListener : View.OnClickListener {
    override fun onClick(v: View?) {
        // No ops
    }
}
