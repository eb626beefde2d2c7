/*
 * Callback for a suggestion tap, receiving the chosen entry and its position.
 */
package tv.lorvenor.homeui.search.ui.items

interface LenovoWordListener {
    fun onItemClick(word: LenovoWord, position: Int)
}
