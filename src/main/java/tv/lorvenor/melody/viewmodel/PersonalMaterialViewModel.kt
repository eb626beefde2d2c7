/*
 * Holds a per-uid UserInfo cache for lookups by uid. The event bus registration made in init is
 * undone in onCleared.
 */
package tv.lorvenor.melody.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import tv.athena.core.event.bus.EventBus
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.service.UserInfo

class PersonalMaterialViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    /**
     * setUserInfoMap makes this refer to the caller's map, so later additions also appear in that
     * map.
     */
    private var userInfos: MutableMap<Long, UserInfo> = HashMap()

    init {
        EventBus.register(this)
    }

    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
    }

    fun setUserInfoMap(userInfoMap: MutableMap<Long, UserInfo>) {
        this.userInfos = userInfoMap
    }

    /**
     * A uid already present is overwritten by the later entry.
     */
    fun addRankPlayers(list: List<RankPlayer>) {
        list.forEach {
            userInfos.put(it.player.uid, it.player.userInfo)
        }
    }

    /**
     * Returns null for uids never added.
     */
    fun getUserInfo(uid: Long): UserInfo? {
        return userInfos[uid]
    }
}
