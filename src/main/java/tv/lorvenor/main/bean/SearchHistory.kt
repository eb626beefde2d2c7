/*
 * Defines a Room entity for search history rows keyed by keyword, with equality written by hand
 * over all four columns.
 */
package tv.lorvenor.main.bean

import android.arch.persistence.room.ColumnInfo
import android.arch.persistence.room.Entity
import android.arch.persistence.room.PrimaryKey

@Entity
class SearchHistory(
        @ColumnInfo @PrimaryKey val keyword: String,
        @ColumnInfo val id: Long = 0L,
        @ColumnInfo val type: String = "Any",
        @ColumnInfo val updateTime: Long = System.currentTimeMillis()) {
    /**
     * Compares updateTime too, so two entries for the same keyword saved at different times are
     * unequal even though they share a primary key.
     */
    override fun equals(other: Any?): Boolean {
        return other is SearchHistory
                && keyword == other.keyword
                && id == other.id
                && type == other.type
                && updateTime == other.updateTime
    }

    /**
     * Combines the same four fields that equals compares using the 31 multiplier, so equal objects
     * hash alike.
     */
    override fun hashCode(): Int {
        var result = keyword.hashCode()
        result = 31 * result + id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + updateTime.hashCode()
        return result
    }

    override fun toString(): String {
        return "SearchHistory(keyword=$keyword, id=$id, type=$type, updateTime=$updateTime)"
    }
}
