package tv.lorvenor.main.dao

import android.arch.persistence.room.af
import android.arch.persistence.room.b_2
import android.arch.persistence.room.m
import android.arch.persistence.room.q
import tv.lorvenor.main.bean.RecordTuningInfo

/**
 * Holds RecordTuningInfo, read by an Int id.
 */
@b_2
interface ConfigDao {
    /**
     * Returns a Long, while queryById takes an Int.
     */
    @m
    fun insert(info: RecordTuningInfo): Long

    @q
    fun queryById(id: Int): RecordTuningInfo

    @af
    fun update(info: RecordTuningInfo)
}
