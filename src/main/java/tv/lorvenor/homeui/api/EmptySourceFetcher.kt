/*
 * Supplies a fetcher that never yields content: next, previous and current all return the shared
 * EmptySource, and jumping to an index does nothing.
 */
package tv.lorvenor.homeui.api

class EmptySourceFetcher : ISourceFetcher {

    override fun onGetNext(): DataSource {
        return EmptySource.instance
    }

    override fun onGetPreview(): DataSource {
        return EmptySource.instance
    }

    override fun getCurrent(): DataSource {
        return EmptySource.instance
    }

    override fun getName(): String {
        return "empty"
    }

    override fun jump2Index(index: Int) {
    }
}
