/*
 * Holds a mutable search key string for data binding.
 */
package tv.lorvenor.homeui.song.item

import tv.lorvenor.widget.text.emptyText

data class CustomKey(var value: String = String.emptyText())
