/*
 * Callbacks for selecting or removing a recent search word.
 */
package tv.lorvenor.homeui.search.ui.items

import tv.lorvenor.homeui.search.viewmodel.SearchWord

interface SearchWordListener {

    fun onWordClick(word: SearchWord)

    fun onWordRemove(word: SearchWord)

}
