/*
 * Holds the room's audience and seat lists as mutable lists mirrored into LiveData, plus a
 * UserInfo cache keyed by uid. updateAudienceList and updateSeatList replace the list contents
 * wholesale, while updateAudience and releaseSeatOfUid change seats in place; all four then
 * republish. Lookups search the seats before the audience list, so a seated user's Audience object
 * wins. The instance is registered on EventBus when built and unregistered in onCleared.
 */
package tv.lorvenor.ktv.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.bean.Audience
import tv.lorvenor.homeui.bean.Seat
import tv.lorvenor.main.service.UserInfo

class AudienceViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private var TAG = "AudienceViewModel"
    }

    @Retention(AnnotationRetention.SOURCE)
    annotation class Marker

    var userInfoMap: MutableMap<Long, UserInfo> = HashMap()

    private val audienceCount = MutableLiveData<Int>()
    private val audienceLiveData: MutableLiveData<List<Audience>> = MutableLiveData()

    val audienceList: MutableList<Audience> = mutableListOf<Audience>()

    /**
     * Separate copy taken on each updateAudienceList, so later in-place changes to audienceList do
     * not reach it.
     */
    private var audienceSnapshot: List<Audience> = mutableListOf()

    val seatList: MutableList<Seat> = mutableListOf()
    val seatLiveData: MutableLiveData<List<Seat>> = MutableLiveData()

    init {
        EventBus.register(this)
    }

    fun getAudienceListLiveData(): MutableLiveData<List<Audience>> {
        return audienceLiveData
    }

    fun updateAudienceList(list: List<Audience>) {
        KLog.info(TAG, "updateAudienceList list： $list")
        audienceSnapshot = list.toMutableList()
        audienceList.clear()
        audienceList.addAll(list.toMutableList())
        // Publishes audienceList itself, not a copy, so observers hold the same instance that the
        // next update clears and refills; setting value must happen on the main thread.
        audienceLiveData.value = audienceList
    }

    fun updateSeatList(list: List<Seat>) {
        KLog.info(TAG, "updateSeatList list： $list")
        seatList.clear()
        seatList.addAll(list.toMutableList())
        seatLiveData.value = seatList

    }

    /**
     * Counts seats in state 1; with an empty seatList, 0 >= 0 gives true, and with 3 of 4 seats
     * occupied it gives false.
     */
    fun isAllSeatsOccupied(): Boolean {
        var count = 0
        for (seat in seatList) {
            if (seat.state == 1) {
                count++
            }
        }
        return count >= seatList.size
    }

    /**
     * 更新Audience对象
     */
    fun updateAudience(audience: Audience) {
        seatList.forEach { seat ->
            if (seat.audience != null && seat.audience?.uid == audience.uid) {
                seat.audience = audience
            }
        }
        seatLiveData.value = seatList
    }

    /**
     * Only sets state to 0 and leaves the Audience attached, so getSeatIndexByUid and isUidOnSeat
     * still match this uid afterwards.
     */
    fun releaseSeatOfUid(uid: Long) {
        seatList.forEach { seat ->
            if (seat.audience != null && seat.audience?.uid == uid) {
                seat.state = 0
            }
        }
        seatLiveData.value = seatList
    }

    /**
     * Returns the index of the first seat holding this uid, or -1 when no seat holds it.
     */
    fun getSeatIndexByUid(uid: Long): Int {
        seatList.forEach { seat ->
            if (seat.audience != null && seat.audience?.uid == uid) {
                return seat.index
            }
        }
        return -1
    }

    fun isUidOnSeat(uid: Long): Boolean {
        seatList.forEach { seat ->
            if (seat.audience != null && seat.audience?.uid == uid) {
                return true
            }
        }
        return false
    }


    /**
     * 根据uid获取Audience
     */
    fun findAudienceByUid(uid: Long): Audience? {
        // Seated entries are checked first, so a seat's Audience is returned even when
        // audienceList holds another object with the same uid.
        seatList.forEach { seat ->
            if (seat.audience != null && seat.audience?.uid == uid) {
                return seat.audience
            }
        }

        audienceList.forEach { audience: Audience ->
            if (audience.uid == uid) {
                return audience
            }
        }

        return null
    }

    fun isMicOpen(uid: Long): Boolean {
        val audience = findAudienceByUid(uid)
        // An unknown uid gives false rather than null.
        return audience?.micOpen ?: false
    }

    fun hasMic(uid: Long): Boolean {
        val audience = findAudienceByUid(uid)
        return audience?.hasMic ?: false
    }

    fun getUserInfo(uid: Long): UserInfo? {
        if (userInfoMap.containsKey(uid)) {
            return userInfoMap[uid]
        }
        return null
    }

    /**
     * 返回被占用的麦位数
     */
    fun getOccupiedSeatCount(): Int {
        var count = 0
        for (seat in seatList) {
            if (seat.state == 1) {
                count++
            }
        }
        return count
    }

    fun putUserInfo(userInfo: UserInfo) {
        // A later UserInfo with the same uid overwrites the earlier entry.
        userInfoMap[userInfo.uid] = userInfo
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
    }
}
