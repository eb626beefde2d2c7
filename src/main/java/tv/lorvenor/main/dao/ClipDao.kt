/*
 * Room DAO for search_history: inserts or deletes one row, deletes a list, clears the table, and
 * pages rows newest update_time first.
 */
package tv.lorvenor.main.dao

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import tv.lorvenor.main.bean.SearchHistory

@Dao
interface ClipDao {

    @Insert
    fun insert(item: SearchHistory)

    @Delete
    fun delete(item: SearchHistory)

    /**
     * The defaults return the 20 newest rows; offset 20 returns the next 20.
     */
    @Query("select * from search_history order by update_time desc limit :limit offset :offset")
    fun query(limit: Int = 20, offset: Int = 0): MutableList<SearchHistory>

    @Delete
    fun deleteAll(list: MutableList<SearchHistory>)

    @Query("delete from search_history")
    fun refreshAll()
}
