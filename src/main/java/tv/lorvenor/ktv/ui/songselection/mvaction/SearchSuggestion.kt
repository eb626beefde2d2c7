/*
 * Turns a tapped search suggestion into one of three searches on the view model: a singer search,
 * an MV search by song name, or a plain keyword search. Each branch posts a fresh map keyed by the
 * fragment's key names.
 */
package tv.lorvenor.ktv.ui.songselection.mvaction

import android.support.annotation.DrawableRes
import android.view.View
import com.yy.hiidostatis.api.HiidoSDK
import tv.athena.auth.api.AccountManager
import tv.lorvenor.ktv.ui.songselection.SongSelectionSearchFragment
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel
import tv.lorvenor.main.R
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.utils.KtvStatsProperty

class SearchSuggestion(
    var searchText: String? = null,
    var singer: MvInfo.Singer? = null,
    var song: MvInfo? = null,
    var viewModel: SongSelectionViewModel? = null,
    @DrawableRes var searchType: Int = R.drawable.icon_song_selection_search_association_search
) {

    fun onSearchClick(view: View) {
        val model = viewModel
        val text = searchText
        // Both viewModel and searchText must be set even for singer or song suggestions, otherwise
        // the tap is ignored; singer takes priority over song.
        if (model != null && text != null) {
            if (singer != null) {
                val map = mutableMapOf<String, String>()
                map[SongSelectionSearchFragment.getSingerNameKey()] = singer?.name.orEmpty()
                // A missing singerId is sent as -1 here but logged as 0 in the stats below.
                map[SongSelectionSearchFragment.getSingerIdKey()] = "${singer?.singerId ?: -1}"
                model.searchAssociationSearchSingerInfo?.value = map
                val property = KtvStatsProperty.buildProperty()
                property.putString("key3", "${singer?.singerId ?: 0}")
                property.putString("key4", "3")
                HiidoSDK.instance().reportTimesEvent(AccountManager.getUserId(), "7017",
                    "0107", property)
            } else if (song != null) {
                // Searches by the song's name, not by searchText; only the singer branch reports a
                // stats event.
                val map = mutableMapOf<String, String>()
                map[SongSelectionSearchFragment.getKeyWordKey()] = song?.songName.orEmpty()
                model.searchAssociationSearchMvInfo?.value = map
            } else {
                val map = mutableMapOf<String, String>()
                map[SongSelectionSearchFragment.getKeyWordKey()] = text
                model.searchAssociationSearchAllInfo?.value = map
            }
        }
    }
}
