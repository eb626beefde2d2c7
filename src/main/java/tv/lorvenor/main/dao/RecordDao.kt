/*
 * Room DAO for RecordInfo rows: insert, delete and update one row, read all rows, or read one by
 * id.
 */
package tv.lorvenor.main.dao

import android.arch.persistence.room.Update
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import tv.lorvenor.main.bean.RecordInfo

@Dao
interface RecordDao {
        /**
         * Returns the new row id.
         */
        @Insert
        fun insert(record: RecordInfo): Long

        @Delete
        fun delete(record: RecordInfo)

        @Update
        fun update(record: RecordInfo)

        /**
         * No ORDER BY is given, so SQLite decides the row order.
         */
        @Query("select * from RecordInfo")
        fun queryAll(): MutableList<RecordInfo>

        /**
         * Returns null when no row has this id.
         */
        @Query("select * from RecordInfo where id = :id")
        fun queryById(id : Int) : RecordInfo?
}
