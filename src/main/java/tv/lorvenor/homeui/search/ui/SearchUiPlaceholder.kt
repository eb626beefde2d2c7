/*
 * Declares an empty class with no members or behavior.
 */
package tv.lorvenor.homeui.search.ui

class SearchUiPlaceholder {
}
