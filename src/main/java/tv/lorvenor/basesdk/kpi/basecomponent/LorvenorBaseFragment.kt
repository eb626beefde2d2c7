/*
 * Base fragment that keeps itself subscribed to the event bus from onCreate to onDestroy, on top
 * of RxFragment's lifecycle handling.
 */
package tv.lorvenor.basesdk.kpi.basecomponent

import android.os.Bundle
import com.trello.rxlifecycle2.components.support.RxFragment
import tv.athena.core.event.bus.EventBus

/**
 * LorvenorBaseFragment subscribing itself to the event bus while created
 */
open class LorvenorBaseFragment : RxFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Pairs with the unsubscribe in onDestroy, so events also arrive while the fragment's view
        // is gone.
        EventBus.subscribe(this)
    }

    override fun onDestroy() {
        super.onDestroy()
        EventBus.unsubscribe(this)
    }
}
