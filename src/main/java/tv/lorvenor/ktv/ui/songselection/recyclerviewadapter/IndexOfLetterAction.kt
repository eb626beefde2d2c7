/*
 * Callable that returns the index of the first String item equal to the letter, ignoring case, or
 * -1 if there is none.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

internal class IndexOfLetterAction(private val instance: SongSelectionAdapter,
                                  private val letter: String): () -> Int {
  override fun invoke(): Int {
    instance.items
        .forEachIndexed { i, any ->
          if (any is String && any.equals(letter, true)) {
            return i
          }
        }
    return -1
  }
}
