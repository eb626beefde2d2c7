/*
 * Describes a track stored as a local file. Its identity is the id, falling back to the path. It
 * is valid while the file exists on disk. It counts seconds played from a start timestamp set by
 * the caller.
 */
package tv.lorvenor.homeui.api

import android.support.v4.util.ArrayMap
import java.io.File

data class FileSource(private val path: String, private val id: String = "", private val songName: String = "", private val singer: String = "", private val duration: Int = 0, private var params: ArrayMap<String, String> = ArrayMap(), private var startTime: Long = 0) : DataSource {

    override fun getMySongName(): String {
        return songName
    }

    override fun getMySinger(): String {
        return singer
    }

    override fun getUniqueId(): String {
        // A blank id, such as the default "", falls back to the path, so two sources for one file
        // match.
        return if (id.isNotBlank()) id else path
    }

    override fun getSourcePath(): String {
        return path
    }

    override fun isValid(): Boolean {
        val file = File(path)
        // Checks the disk on every call, so the result changes if the file is deleted later.
        return file.exists()
    }

    override fun isSame(source: DataSource): Boolean {
        // Compares only unique ids, so a source of another kind with the same id also counts as
        // the same.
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
        // Gives whole seconds since the start time, truncated. For example, a start of 10000 ms
        // and a current time of 75500 ms give 65. It gives 0 until setStartPlayTime stores a
        // positive value.
        return if (startTime > 0) (System.currentTimeMillis() - startTime).div(1000) else 0
    }

    override fun getSongDuration(): Int {
        return duration
    }

    override fun isLocal(): Boolean {
        return true
    }
}
