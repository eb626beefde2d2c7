/*
 * Walks a list of sources with a cursor. Next and previous move the cursor one step, and at either
 * end they return EmptySource.
 */
package tv.lorvenor.homeui.api

class ListSourceFetcher : ISourceFetcher {
    private lateinit var sources: List<DataSource>
    private var index: Int = 0
    override fun onGetNext(): DataSource {
        // With 3 items and index 2, it returns EmptySource and leaves the index unchanged.
        // Otherwise it advances the index first, then reads.
        return if (index + 1 >= sources.size) {
            EmptySource.instance
        } else sources[++index]
    }

    override fun onGetPreview(): DataSource {
        // At index 0 it returns EmptySource. Otherwise it moves back one step and returns that
        // item.
        return if (sources.isEmpty() || index <= 0) EmptySource.instance else sources[--index]
    }

    override fun getCurrent(): DataSource {
        return if (sources.isEmpty() || index < 0) EmptySource.instance else sources[index]
    }

    override fun jump2Index(index: Int) {
        this.index = index
    }

    override fun getName(): String {
        return "order by"

    }
}
