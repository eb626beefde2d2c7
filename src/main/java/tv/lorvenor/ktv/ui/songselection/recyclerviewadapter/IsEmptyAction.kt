/*
 * Callable that reports whether the adapter's items list is empty.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class IsEmptyAction(private val instance: SongSelectionAdapter): () -> Boolean {
  override fun invoke(): Boolean {
    return instance.items.isEmpty()
  }
}
