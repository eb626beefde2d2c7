/*
 * Plays data sources in order, wrapping around at both ends. One index is moved by next, previous
 * and jump and read by getCurrent, and an empty list yields EmptySource.instance.
 */
package tv.lorvenor.homeui.api

/**
 * 顺序播放. which implement the interface [ISourceFetcher]
 *
 */
class OrderCycleFetcher : ISourceFetcher {

    private lateinit var sources: List<DataSource>

    private var index = 0

    override fun onGetNext(): DataSource {
        if (sources.isEmpty()) {
            return EmptySource.instance
        }
        // From index 0 the first call returns sources[1]; with 3 sources, index 2 wraps to 0.
        index = (index + 1) % sources.size
        return sources[index]
    }

    /**
     * Get the previous data source
     */
    override fun onGetPreview(): DataSource {
        if (sources.isEmpty()) {
            return EmptySource.instance
        }
        // Adding size first keeps the value non-negative: index 0 of 3 gives 2.
        index = (index + sources.size - 1) % sources.size
        return sources[index]
    }

    /**
     * Gets the current data source
     */
    override fun getCurrent(): DataSource {
        if (sources.isNotEmpty() && index >= 0) {
            return sources[index]
        }
        return EmptySource.instance
    }

    override fun jump2Index(position: Int) {
        index = if (sources.isNotEmpty()) {
            position % sources.size
        } else {
            position
        }
    }

    override fun getName(): String {
        return "order cycle"
    }
}
