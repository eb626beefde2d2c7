package tv.lorvenor.homeui.api

import java.util.Random

/**
 * 乱序播放. which implement the interface [ISourceFetcher]
 *
 */
class RandomCycleFetcher : ISourceFetcher {

    private lateinit var sources: List<DataSource>

    private var index = 0

    override fun onGetNext(): DataSource {
        if (sources.isEmpty()) {
            return EmptySource.instance
        }
        index = Random().nextInt(sources.size)
        return sources[index]
    }

    /**
     * Get the previous data source
     */
    override fun onGetPreview(): DataSource {
        return onGetNext()
    }

    /**
     * Gets the current data source. Each time you call onGetNext () or onGetPreview (), return the [DataSource] returned by the current method call
     */
    override fun getCurrent(): DataSource {
        if (sources.isNotEmpty() && index >= 0) {
            return sources[index]
        }
        return EmptySource.instance
    }

    override fun jump2Index(position: Int) {
        index = position
    }

    override fun getName(): String {
        return "random cycle"
    }
}
