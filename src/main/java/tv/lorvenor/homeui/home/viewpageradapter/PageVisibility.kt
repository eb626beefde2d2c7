/*
 * Lets a home tab fragment react when its page is shown or hidden.
 */
package tv.lorvenor.homeui.home.viewpageradapter

interface PageVisibility {

    fun onPageShow()
    fun onPageHide()

}
