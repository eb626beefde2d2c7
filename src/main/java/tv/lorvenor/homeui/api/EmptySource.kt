/*
 * Provides one shared placeholder DataSource with no content. Every getter returns an empty
 * string, zero, false or a new empty map, and the setters do nothing, so callers can use it where
 * no real track exists instead of null.
 */
package tv.lorvenor.homeui.api

class EmptySource private constructor() : DataSource {
    companion object {
        /**
         * Created on first access under a lock; all later reads get the same object.
         */
        val instance: EmptySource by lazy(LazyThreadSafetyMode.SYNCHRONIZED) {
            EmptySource()
        }
    }

    override fun isSame(source: DataSource): Boolean {
        // With no equals override here, this is identity, so only the shared instance matches.
        return source == this
    }

    override fun getMySongName(): String {
        return ""
    }

    override fun getMySinger(): String {
        return ""
    }

    override fun getUniqueId(): String {
        return ""
    }

    override fun getSourcePath(): String {
        return ""
    }

    override fun isValid(): Boolean {
        return false
    }

    override fun getExtra(): MutableMap<String, String> {
        // A new map on each call, so anything written into it is discarded.
        return mutableMapOf()
    }

    override fun fillExtra(pair: Pair<String, String>) {
    }

    override fun setStartPlayTime(startTime: Long) {

    }

    override fun getPlayedTime(): Long {
        return 0
    }

    override fun getSongDuration(): Int {
        return 0
    }

    override fun isLocal(): Boolean {
        return false
    }
}
