/*
 * Describes a track addressed by a URL string. Its identity is the id, falling back to the path.
 * It counts as valid only when the path parses to an http or https scheme, and it always reports
 * itself as not local. Play time counts from a caller-set start timestamp.
 */
package tv.lorvenor.homeui.api

import android.net.Uri
import android.support.v4.util.ArrayMap

data class HttpSource(private val path: String, private val id: String = "", private val songName: String = "", private val singer: String = "", private val duration: Int = 0, private var params: ArrayMap<String, String> = ArrayMap(), private var startTime: Long = 0) : DataSource {

    override fun getMySongName(): String {
        return songName
    }

    override fun getMySinger(): String {
        return singer
    }

    override fun getUniqueId(): String {
        // A blank id falls back to the URL, so equal URLs without ids match.
        return if (id.isNotBlank()) id else path
    }

    private fun toUri(): Uri {
        return Uri.parse(path)
    }

    override fun getSourcePath(): String {
        return path
    }

    override fun isValid(): Boolean {
        return toUri().isHttpUri()
    }

    override fun isSame(source: DataSource): Boolean {
        // Ids are compared across source kinds, not only between HttpSource objects.
        return source.getUniqueId() == getUniqueId()
    }

    override fun getExtra(): MutableMap<String, String> {
        // Returns the live map, so changes made by the caller alter this source.
        return params
    }

    override fun fillExtra(pair: Pair<String, String>) {
        params.put(pair.first, pair.second)
    }

    override fun setStartPlayTime(startTime: Long) {
        this.startTime = startTime
    }

    override fun getPlayedTime(): Long {
        // Gives whole seconds since start, truncated, and 0 while the start time is unset.
        return if (startTime > 0) (System.currentTimeMillis() - startTime).div(1000) else 0
    }

    override fun getSongDuration(): Int {
        return duration
    }

    override fun isLocal(): Boolean {
        return false
    }
}
