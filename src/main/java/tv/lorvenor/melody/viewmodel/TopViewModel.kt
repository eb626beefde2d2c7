/*
 * Publishes this account's hp from room info through hpLive.
 */
package tv.lorvenor.melody.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import tv.athena.auth.api.AccountManager
import tv.lorvenor.homeui.bean.melody.MrRoomInfo

class TopViewModel(application: Application) : AndroidViewModel(application) {

    companion object

    val hpLive = MutableLiveData<Int>()

    /**
     * If no player matches the current account, hpLive keeps its old value. setting value requires
     * the main thread.
     */
    fun updateHp(roomInfo: MrRoomInfo) {
        roomInfo.players.forEach {
            if (it.uid == AccountManager.getUserId()) {
                hpLive.value = it.hp
            }
        }
    }

    override fun onCleared() {
        super.onCleared()
    }
}
