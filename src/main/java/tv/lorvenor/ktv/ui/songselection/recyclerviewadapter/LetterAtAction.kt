/*
 * Callable that gives the letter for a position: a String item itself, or a Singer's
 * letterOfFirstChar, and null past the end or for other item types.
 */
package tv.lorvenor.ktv.ui.songselection.recyclerviewadapter

import tv.lorvenor.main.bean.MvInfo

internal class LetterAtAction(private val instance: SongSelectionAdapter,
                                  private val position: Int): () -> String? {
  override fun invoke(): String? {
    val items = instance.items
    if (items.size > position) {
      val item = items[position]
      return item as? String ?: (item as? MvInfo.Singer)?.letterOfFirstChar
    }
    return null
  }
}
