package tv.lorvenor.main.dao

import android.arch.persistence.room.af
import android.arch.persistence.room.b_2
import android.arch.persistence.room.e
import android.arch.persistence.room.m
import android.arch.persistence.room.q
import tv.lorvenor.main.bean.RecordInfo

/**
 * insert returns a Long, but queryById takes an Int id.
 */
@b_2
interface RecordDao {
        @m
        fun insert(record: RecordInfo): Long

        @e
        fun delete(record: RecordInfo)

        @af
        fun update(record: RecordInfo)

        @q
        fun queryAll(): MutableList<RecordInfo>

        /**
         * Nullable, so callers must handle an id with no record.
         */
        @q
        fun queryById(id : Int) : RecordInfo?
}
