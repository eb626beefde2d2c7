/*
 * Adds emptyText to String's companion, so it can be called as String.emptyText().
 */
package tv.lorvenor.widget.text

inline fun String.Companion.emptyText(): String {
    return  ""
}
