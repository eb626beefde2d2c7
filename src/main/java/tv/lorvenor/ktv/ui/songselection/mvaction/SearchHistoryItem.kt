/*
 * Click handlers for one search-history row, bound with its text and position: they forward
 * deletion to the adapter or resend the text as a search through the view model.
 */
package tv.lorvenor.ktv.ui.songselection.mvaction

import android.view.View
import tv.lorvenor.ktv.ui.songselection.SongSelectionSearchFragment
import tv.lorvenor.ktv.ui.songselection.recyclerviewadapter.SongSelectionSearchHistoryAdapter
import tv.lorvenor.ktv.viewmodel.songselection.SongSelectionViewModel

class SearchHistoryItem(
    val searchText: String? = null,
    private val songSelectionSearchHistoryAdapter: SongSelectionSearchHistoryAdapter,
    private val position: Int = -1,
    private val viewModel: SongSelectionViewModel? = null
) {

    fun onItemClick(view: View) {
        // Deletes the row at position rather than searching; position defaults to -1 when not
        // supplied.
        songSelectionSearchHistoryAdapter.deleteHistoryItem(position)
    }

    fun onClearClick(view: View) {
        songSelectionSearchHistoryAdapter.clearHistory()
    }

    fun onSearchTextClick(view: View) {
        val map = mutableMapOf<String, String>()
        // A null searchText is sent as an empty keyword, and with a null viewModel nothing is
        // posted.
        map[SongSelectionSearchFragment.getKeyWordKey()] = searchText.orEmpty()
        viewModel?.searchAssociationSearchAllInfo?.value = map
    }
}
