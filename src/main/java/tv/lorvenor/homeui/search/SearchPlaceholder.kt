/*
 * Declares an empty SearchPlaceholder class with no members or behavior.
 */
package tv.lorvenor.homeui.search

class SearchPlaceholder
