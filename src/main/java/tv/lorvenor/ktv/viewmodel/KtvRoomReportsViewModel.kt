/*
 * Loads the room's performance report once per ViewModel and exposes it as LiveData. The first
 * getRoomPerformance call creates the LiveData and starts the request, and later calls return the
 * same instance.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.api.KtvRepository
import tv.lorvenor.ktv.data.KtvRoomPerformance
import tv.lorvenor.ktv.KtvRoomHolder

class KtvRoomReportsViewModel(application: Application) : AndroidViewModel(application) {

    /**
     * Null until the first getter call.
     */
    private var roomPerformance: MutableLiveData<KtvRoomPerformance>? = null

    fun getRoomPerformance(): MutableLiveData<KtvRoomPerformance>? {
        if (roomPerformance == null) {
            roomPerformance = MutableLiveData<KtvRoomPerformance>()
            // The field is assigned before fetching, so the success callback's getter call returns
            // this instance instead of starting a second request. With no room, id 0 is requested.
            fetchRoomPerformance(KtvRoomHolder.getRoom()?.roomUid ?: 0L)
        }
        return roomPerformance
    }

    private fun fetchRoomPerformance(roomId: Long) {
        KtvRepository.getRoomPerformance(roomId)
            .subscribeOn(Schedulers.io())
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe({ params ->
                if (params.code != 0) {
                    // On a non-zero code the LiveData keeps no value.
                    KLog.e(TAG, "获取成绩失败")
                } else {
                    getRoomPerformance()?.value = params.data
                }
            }, { throwable ->
                throwable.printStackTrace()
                KLog.e(TAG, "KtvRoom requestMic exception message:${throwable.message},cause:${throwable.cause}", throwable)
            }
            )
    }

    companion object {
        const val TAG = "KtvRoomReportsViewModel"
    }
}
