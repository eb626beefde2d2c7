/*
 * Pairs four downstream payload data classes with their event classes on the ILorvenorService
 * found through ServiceLocator, guarded by a flag so repeated calls register nothing twice.
 */
package tv.lorvenor.melody.protocol

import tv.athena.core.service.locator.ServiceLocator
import tv.lorvenor.main.service.ILorvenorService

object EventRegistry {


    fun registerEvents() {
        if (registered) {
            return
        }
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(MrMatchResult::class.java, MatchResultEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(MrStageChanged::class.java, StageChangedEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(MrPlayerChanged::class.java, PlayerChangedEvent::class.java)
        ServiceLocator.getService(ILorvenorService::class.java)?.registerDownDataEvent(MrSendGift::class.java, SendGiftEvent::class.java)

        registered = true
    }

    /**
     * Set only at the end of registerEvents and checked first, so later calls return at once.
     */
    private var registered = false
}
