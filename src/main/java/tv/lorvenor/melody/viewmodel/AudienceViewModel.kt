/*
 * Holds the audience ranking shown to the UI, padded to at least six entries, plus a lookup from
 * uid to UserInfo. updatePlayers wraps the incoming players as RankPlayer with 0 as the first
 * argument and rebuilds the lookup. A PlayerChangedEvent delivered through EventBus to
 * onPlayerChanged also refreshes the ranking, but it leaves the lookup untouched. Each refresh
 * pushes the unpadded list to the current room if one exists, refills rankPlayers and posts it to
 * rankPlayersLiveData. The view model registers with EventBus when it is created and unregisters
 * in onCleared.
 */
package tv.lorvenor.melody.viewmodel

import android.app.Application
import android.arch.lifecycle.AndroidViewModel
import android.arch.lifecycle.MutableLiveData
import tv.athena.annotations.RuntimeMethodAnnotation
import tv.athena.core.event.bus.EventBus
import tv.athena.klog.api.KLog
import tv.lorvenor.homeui.bean.melody.Player
import tv.lorvenor.homeui.bean.melody.RankPlayer
import tv.lorvenor.main.service.UserInfo
import tv.lorvenor.melody.RoomHolder
import tv.lorvenor.melody.protocol.PlayerChangedEvent

class AudienceViewModel(application: Application) : AndroidViewModel(application) {

    companion object {
        private var TAG = "AudienceViewModel"
    }

    private var userInfoMap: Map<Long, UserInfo> = hashMapOf()

    private val rankPlayers: MutableList<RankPlayer> = mutableListOf()

    private val rankPlayersLiveData: MutableLiveData<List<RankPlayer>> = MutableLiveData()

    // 观众排行信息
    private var audienceList: List<RankPlayer> = mutableListOf()

    init {
        EventBus.register(this)
    }

    fun getRankPlayersLiveData(): MutableLiveData<List<RankPlayer>> {
        return this.rankPlayersLiveData
    }

    /**
     * Returns the same mutable list that every refresh clears and refills, placeholders included.
     */
    fun getRankPlayers(): List<RankPlayer> {
        return this.rankPlayers
    }

    fun updatePlayers(myUid: Long, players: List<Player>) {
        val rankPlayers = players.map { RankPlayer(0, it) }.toList()
        //players: List<Player>->rankPlayer:List<RankPlayer>
        refreshAudienceList(rankPlayers)
        //更新userInfoMap
        userInfoMap = buildUserInfoMap(players)
    }

    //userInfoMap>{uid,userInfo}
    private fun buildUserInfoMap(list: List<Player>?): Map<Long, UserInfo> {
        val map = mutableMapOf<Long, UserInfo>()
        list?.forEach {
            map[it.uid] = it.userInfo
        }
        return map
    }

    /**
     * 更新排行榜
     */
    private fun refreshAudienceList(list: List<RankPlayer>) {
        KLog.info(TAG, "updateAudienceList list： $list")
        //当前房间是否创建
        RoomHolder.getRoom()?.let {
            it.setRankList(list)
        }
        this.audienceList = list.toMutableList()

        rankPlayers.clear()
        rankPlayers.addAll(audienceList)
        // Example: 4 real entries get two placeholders with uid 0 and empty strings, giving 6; 8
        // entries get none.
        var size = rankPlayers.size
        // 统计人数，不足六项填充占位数据
        while (size < 6) {
            size++
            rankPlayers.add(RankPlayer(0, Player(0L, UserInfo(0L, "", "", "", 0, "", "", 0), 0, "", 0, 0)))
        }
        // setValue must run on the main thread. The LiveData keeps this same list object, which
        // the next refresh mutates in place.
        rankPlayersLiveData.value = rankPlayers
    }

    /**
     * 根据uid获取对应的userInfo
     */
    fun getUserInfo(uid: Long): UserInfo? {
        // Returns null for uids absent from the last updatePlayers call, including the
        // placeholders' uid 0 unless a real player has it.
        return userInfoMap[uid]
    }

    // 观众排行更新
    @RuntimeMethodAnnotation
    fun onPlayerChanged(event: PlayerChangedEvent) {
        event.data?.rankPlayers?.let { refreshAudienceList(it) }
    }


    override fun onCleared() {
        super.onCleared()
        EventBus.unregister(this)
    }

}
