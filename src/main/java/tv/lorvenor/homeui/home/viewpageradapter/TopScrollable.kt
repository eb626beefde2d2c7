/*
 * Lets a home tab fragment scroll its content back to the top.
 */
package tv.lorvenor.homeui.home.viewpageradapter

interface TopScrollable {
    fun scrollToTop()
}
