/*
 * Callable that appends the given list to the adapter's items and returns whether the list
 * changed.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class AddAllAction(private val instance: SongSelectionAdapter,
                                private val list: List<Any>): () -> Boolean {
  override fun invoke(): Boolean = instance.items.addAll(list)
}
