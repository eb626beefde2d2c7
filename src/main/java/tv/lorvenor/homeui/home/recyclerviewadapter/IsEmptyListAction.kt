/*
 * Function object that reports whether the given adapter's song type list holds no entries.
 */
package tv.lorvenor.homeui.home.recyclerviewadapter

internal class IsEmptyListAction(private val adapter: HomeHotMelodyRecyclerViewAdapter) : () -> Boolean {
    override fun invoke(): Boolean {
        return HomeHotMelodyRecyclerViewAdapter.getSongTypeList(adapter).isEmpty()
    }
}
