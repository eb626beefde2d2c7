package tv.lorvenor.homeui.home.apidata

/**
 * Defaults to null items with every flag false; open so subclasses can extend it.
 */
open class PagedList<Item>(
    val items: MutableList<Item>? = null,
    val hasMore: Boolean = false,
    val refreshing: Boolean = false,
    val cached: Boolean = false
)
