/*
 * Publishes one of two stored rank-info snapshots through currentRankInfo, picked by the value
 * held in tabPosition, and runs a guide action only once by using a shared-preferences flag. The
 * snapshot setters and tabPosition only store state, so refreshRankInfo must be called after any
 * of them changes for observers to see the new choice.
 */
package tv.lorvenor.melody.ranking.viewmodel

import android.arch.lifecycle.MutableLiveData
import android.arch.lifecycle.ViewModel
import tv.athena.util.prefs.SharedPrefsCache
import tv.lorvenor.melody.ranking.bean.UserRankInfo

class MelodyRankingViewModel : ViewModel() {

    /**
     * Both snapshots start as null, and a null one is posted as null.
     */
    private var defaultRankInfo: UserRankInfo? = null
    private var alternateRankInfo: UserRankInfo? = null

    fun setDefaultRankInfo(rankInfo: UserRankInfo?) {
        this.defaultRankInfo = rankInfo
    }

    fun setAlternateRankInfo(rankInfo: UserRankInfo?) {
        this.alternateRankInfo = rankInfo
    }

    val tabPosition: MutableLiveData<Int> = MutableLiveData<Int>()

    val currentRankInfo: MutableLiveData<UserRankInfo?> = MutableLiveData<UserRankInfo?>()

    // Tab 0 shows the default rank info; any other or unset tab shows the alternate one
    fun refreshRankInfo() {
        if (tabPosition.value == null || tabPosition.value != 0) {
            currentRankInfo.postValue(alternateRankInfo)
        } else {
            currentRankInfo.postValue(defaultRankInfo)
        }
    }

    fun showGuideOnce(action: () -> Unit) {
        // If getInstance returns null, neither the action nor the flag write happens.
        SharedPrefsCache.getInstance()?.also {
            if (it.getBoolean("MELODY_RANKING_NEED_GUIDE", true)) {
                action()
                // The flag is cleared only after the action returns, so a throwing action leaves
                // the guide due again.
                SharedPrefsCache.getInstance()?.putBoolean("MELODY_RANKING_NEED_GUIDE", false)
            }
        }

    }

    companion object
}
