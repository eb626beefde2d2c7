package tv.lorvenor.homeui.api

/**
 * 单曲循环. which implement the interface [ISourceFetcher]
 *
 */
class SingleCycleFetcher(private val source: DataSource) : ISourceFetcher {


    override fun onGetNext(): DataSource {
        return source
    }

    /**
     * Get the previous data source
     */
    override fun onGetPreview(): DataSource {
        return source
    }

    override fun getCurrent(): DataSource {
        return source
    }

    override fun getName(): String {
        return "single cycle"
    }

    override fun jump2Index(position: Int) {

    }


}
