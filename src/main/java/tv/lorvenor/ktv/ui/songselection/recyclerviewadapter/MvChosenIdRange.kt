/*
 * A function object that appends the mv ids of the chosen songs between two inclusive indices,
 * comma-separated, to a caller-supplied StringBuilder. Its constructor takes the last index before
 * the first.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class MvChosenIdRange(private val adapter: MvChosenAdapter, private val lastVisibleItemIndex: Int, private val firstVisibleItemIndex: Int, private val sb: StringBuilder) : (() -> Unit) {
    override fun invoke() {
        // With mv ids [7, 8, 9], first = 0 and last = 1 append "7,8". Reversed, negative or
        // out-of-range bounds append nothing.
        if (lastVisibleItemIndex >= firstVisibleItemIndex &&
                adapter.itemCount - 1 >= firstVisibleItemIndex && firstVisibleItemIndex >= 0 &&
                adapter.itemCount - 1 >= lastVisibleItemIndex && lastVisibleItemIndex >= 0) {
            for (i in firstVisibleItemIndex..lastVisibleItemIndex) {
                sb.append(adapter.chosenSongs[i].mv.mvId)
                if (i != lastVisibleItemIndex) sb.append(",")
            }
        }
    }
}
