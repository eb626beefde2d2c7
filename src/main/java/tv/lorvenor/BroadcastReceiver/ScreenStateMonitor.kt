/*
 * Turns screen-off, screen-on and user-present broadcasts into calls on one listener, through an
 * inner receiver that reads that listener from its outer instance.
 */
package tv.lorvenor.BroadcastReceiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class ScreenStateMonitor {
    /**
     * Being lateinit, reading this before it is assigned throws
     * UninitializedPropertyAccessException, so it must hold a listener before any broadcast
     * arrives.
     */
    private lateinit var screenStateListener: ScreenStateListener

    interface ScreenStateListener {
        fun onScreenOn()
        fun onScreenOff()
        fun userPresent()
    }

    private inner class ScreeReceiver : BroadcastReceiver() {
        private var action: String? = null
        override fun onReceive(context: Context?, intent: Intent?) {
            action = intent?.getAction()
            // A null intent, or any other action, matches no branch and is ignored.
            when (action) {
                Intent.ACTION_SCREEN_OFF -> screenStateListener.onScreenOff()
                Intent.ACTION_SCREEN_ON -> screenStateListener.onScreenOn()
                Intent.ACTION_USER_PRESENT -> screenStateListener.userPresent()
            }
        }
    }
}
