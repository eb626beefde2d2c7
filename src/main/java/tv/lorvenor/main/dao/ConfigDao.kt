/*
 * Room DAO for TuningInfo rows, keyed by record_id. insert returns the new row id.
 */
package tv.lorvenor.main.dao

import android.arch.persistence.room.Update
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import tv.lorvenor.main.bean.RecordTuningInfo

@Dao
interface ConfigDao {
    @Insert
    fun insert(info: RecordTuningInfo): Long

    /**
     * Returns null when no row has this record_id.
     */
    @Query("select * from TuningInfo WHERE record_id = :id")
    fun queryById(id: Int): RecordTuningInfo?

    @Update
    fun update(info: RecordTuningInfo)
}
