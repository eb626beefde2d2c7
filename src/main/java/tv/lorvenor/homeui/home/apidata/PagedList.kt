/*
 * Open page result: nullable items plus three flags defaulting to false.
 */
package tv.lorvenor.homeui.home.apidata

open class PagedList<Item>(
    val items: List<Item>? = null,
    val success: Boolean = false,
    val noMore: Boolean = false,
    val refresh: Boolean = false
)
