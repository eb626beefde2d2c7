/*
 * Exposes the FragmentActivity that hosts the melody room to code that holds this interface.
 */
package tv.lorvenor.melody

import android.support.v4.app.FragmentActivity

interface HostActivityProvider {

    fun getActivity(): FragmentActivity
}
