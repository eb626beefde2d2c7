/*
 * Holds the game-over page data: the ranked player list and a LiveData with the signed-in user's
 * own rank entry. addRankPlayers feeds both. getActivityUrl picks the test or production activity
 * page from the same debug and environment check the URL repository uses.
 */
package tv.lorvenor.melody.gameover.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import android.databinding.ObservableArrayList
import tv.athena.auth.api.AccountManager
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.basesdk.kpi.envsetting.EnvSetting
import tv.lorvenor.homeui.bean.melody.RankPlayer

/**
 * Melody game over page data
 */
class MelodyGameOverViewModel : ViewModel() {

    /**
     * Must be assigned before addRankPlayers runs, or addAll throws
     * UninitializedPropertyAccessException.
     */
    lateinit var players: ObservableArrayList<RankPlayer>

    val topPlayerLiveData: MutableLiveData<RankPlayer> = MutableLiveData<RankPlayer>()

    fun addRankPlayers(rankPlayer: List<RankPlayer>) {
        // post the rank entry of the signed-in user
        for (rank in rankPlayer) {
            // Each entry with a matching uid is posted. postValue delivers only the latest pending
            // value, so if several entries match, the last one wins.
            if (rank.player.uid == AccountManager.getUserId()) {
                topPlayerLiveData.postValue(rank)
            }

        }
        players.addAll(rankPlayer)
    }

    fun getActivityUrl(): String {
        var activityUrl: String
        if (BasicConfig.getInstance().isDebuggable && EnvSetting.getEnv() == EnvSetting.Developer) {
            activityUrl = "https://m-test.karaoke.example/activity/sing"
        } else {
            activityUrl = "https://m.karaoke.example/activity/sing"
        }
        return activityUrl
    }
}
