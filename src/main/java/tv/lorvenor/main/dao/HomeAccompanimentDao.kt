/*
 * Room DAO for HomeAccompanimentInfo: vararg batch insert, delete and update, lookup by
 * accompaniment_id, and two Flowable queries that Room re-emits whenever the table changes.
 */
package tv.lorvenor.main.dao

import android.arch.persistence.room.Update
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import io.reactivex.Flowable
import tv.lorvenor.main.bean.HomeAccompanimentInfo

@Dao
interface HomeAccompanimentDao {
        /**
         * Returns the new row ids in the same order as the arguments.
         */
        @Insert
        fun insertAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): MutableList<Long>

        /**
         * Returns how many rows matched and were removed.
         */
        @Delete
        fun deleteAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int

        @Update
        fun updateAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int

        /**
         * Pages newest insert_time first, while observeAll sorts oldest first. With limit 10 and
         * offset 10, this returns rows 11–20.
         */
        @Query("select * from HomeAccompanimentInfo order by insert_time desc limit :limit offset :offset")
        fun queryPage(limit: Int, offset: Int): Flowable<MutableList<HomeAccompanimentInfo>>

        @Query("select * from HomeAccompanimentInfo where accompaniment_id = :id")
        fun queryById(id: Long): HomeAccompanimentInfo?

        @Query("select * from HomeAccompanimentInfo order by insert_time")
        fun observeAll(): Flowable<MutableList<HomeAccompanimentInfo>>

        /**
         * Empty nested class; no query here uses it.
         */
        class ImmersiveHelper
}
