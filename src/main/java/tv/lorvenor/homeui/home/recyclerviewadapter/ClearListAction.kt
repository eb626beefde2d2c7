/*
 * Function object that empties the given adapter's song type list through its companion accessor.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

internal class ClearListAction(private val adapter: HomeHotMelodyRecyclerViewAdapter) : () -> Unit {
    override fun invoke() {
        HomeHotMelodyRecyclerViewAdapter.getSongTypeList(adapter).clear()
    }

}
