/*
 * Exposes the mic-request count and a tips-visibility flag as LiveData for a view, updated from
 * mic events sent over the EventBus. It registers in init and unregisters in onCleared, so no
 * events reach it after it is cleared. Only a new request turns the tips on, and only hideTips
 * turns them off.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.core.event.bus.EventBus
import tv.lorvenor.main.service.AcceptMicRequestEvent
import tv.lorvenor.main.service.CancelMicRequestEvent
import tv.lorvenor.main.service.RequestMicEvent

class RequestCountTipsViewModel(application: Application) : AndroidViewModel(application) {

    val requestCount = MutableLiveData<Int>()

    val showTips = MutableLiveData<Boolean>()

    init {
        EventBus.register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
    }

    fun hideTips() {
        showTips.value = false
    }

    @RuntimeMethodAnnotation
    fun onKrRequestMic(event: RequestMicEvent) {
        // If the event has no data, the count becomes null rather than keeping its old value.
        requestCount.value = event.data?.numOfMicRequest
        this.showTips.value = true
    }

    @RuntimeMethodAnnotation
    fun onKrCancelMic(event: CancelMicRequestEvent) {
        requestCount.value = event.data?.numOfMicRequest
    }

    @RuntimeMethodAnnotation
    fun onKrAcceptMic(event: AcceptMicRequestEvent) {
        requestCount.value = event.data?.numOfMicRequest
    }
}
