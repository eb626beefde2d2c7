/*
 * Holds a text value and a last-update time, starting at empty and -1, and is registered on the
 * EventBus from construction until onCleared unregisters it.
 */
package tv.lorvenor.melody.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import tv.athena.core.event.bus.EventBus

class BottomAreaViewModel(application: Application) : AndroidViewModel(application) {

    var currentText: String = ""

    var lastUpdateTime = -1L

    init {
        EventBus.register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
    }

    companion object
}
