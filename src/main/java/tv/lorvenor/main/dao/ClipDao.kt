package tv.lorvenor.main.dao

import android.arch.persistence.room.b_2
import android.arch.persistence.room.e
import android.arch.persistence.room.m
import android.arch.persistence.room.q
import tv.lorvenor.main.bean.SearchHistory

/**
 * Despite the name, every method here works on SearchHistory rows.
 */
@b_2
interface ClipDao {

    @m
    fun insert(item: SearchHistory)

    @e
    fun delete(item: SearchHistory)

    /**
     * With the defaults, a call with no arguments requests limit 20 at offset 0.
     */
    @q
    fun query(limit: Int = 20, offset: Int = 0): MutableList<SearchHistory>

    @e
    fun deleteAll(list: MutableList<SearchHistory>)

    @q
    fun refreshAll()
}
