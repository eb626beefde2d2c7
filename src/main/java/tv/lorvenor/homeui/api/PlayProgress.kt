/*
 * Holds one progress report for an id: its state, percent and buffered flag. Equality and hashing
 * cover all four fields, so equal reports match in sets and maps.
 */
package tv.lorvenor.homeui.api

class PlayProgress(
        val id: String,
        val state: Int,
        var percent: Int,
        val isBuffered: Boolean
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayProgress) return false

        if (id != other.id) return false
        if (state != other.state) return false
        if (percent != other.percent) return false
        if (isBuffered != other.isBuffered) return false

        return true
    }

    /**
     * Combines the fields with multiplier 31; since percent is mutable, changing it changes the
     * hash.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + state
        result = 31 * result + percent
        result = 31 * result + (if (isBuffered) 1 else 0)
        return result
    }

    override fun toString(): String {
        return "PlayProgress(id=$id, state=$state, percent=$percent, isBuffered=$isBuffered)"
    }
}
