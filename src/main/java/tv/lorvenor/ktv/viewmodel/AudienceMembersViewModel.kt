/*
 * Loads the audience list for the current room from AudienceRepository on an io thread and
 * publishes it on the main thread through a lazily created LiveData. The loaded flag gates every
 * fetch, so it must be set true before the first getAudienceMembers call, or
 * requestAudienceMembers must be called again afterwards.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import tv.athena.klog.api.KLog
import tv.lorvenor.ktv.KtvRoomHolder
import tv.lorvenor.ktv.api.AudienceRepository
import tv.lorvenor.ktv.data.AudienceList

class AudienceMembersViewModel(application: Application) : AndroidViewModel(application) {
    companion object {

    }

    private var loaded = false
    private var audienceMembers: MutableLiveData<AudienceList>? = null

    fun setLoaded(loaded: Boolean) {
        this.loaded = loaded
    }

    /**
     * The first call creates the LiveData and starts a fetch; later calls return the same instance
     * without refetching.
     */
    fun getAudienceMembers(): MutableLiveData<AudienceList>? {
        if (audienceMembers == null) {
            audienceMembers = MutableLiveData()
            requestAudienceMembers()
        }
        return audienceMembers
    }

    fun requestAudienceMembers() {
        if (!loaded) return
        // Falls back to 0 when KtvRoomHolder has no current room.
        var roomUid: Long = 0
        val ktvRoom = KtvRoomHolder.getRoom()
        if (ktvRoom != null) {
            roomUid = ktvRoom.roomUid
        }
        AudienceRepository.getAudiences(roomUid).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe({
            getAudienceMembers()?.value = it
        }, {
            KLog.error("AudienceMembersViewModel", "KtvRoom requestAudienceMembers exception message:${it.message},cause:${it.cause}", it)
        })
    }

}
