/*
 * Declares an empty class with no members, fields or behavior.
 */
package tv.lorvenor.homeui.search.viewmodel

class SearchPlaceholderOne
