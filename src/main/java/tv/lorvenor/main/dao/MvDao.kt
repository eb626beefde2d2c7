/*
 * Room DAO for MvInfo rows keyed by mv_id. It offers vararg insert, delete and update, lookup by
 * id, and a one-shot list plus a Flowable, both newest insert_time first.
 */
package tv.lorvenor.main.dao

import android.arch.persistence.room.Update
import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import io.reactivex.Flowable
import tv.lorvenor.main.bean.MvInfo

@Dao
interface MvDao {
    @Insert
    fun insertAll(vararg mvInfo: MvInfo): MutableList<Long>

    @Delete
    fun deleteAll(vararg mvInfo: MvInfo): Int

    @Update
    fun updateAll(vararg mvInfo: MvInfo): Int

    /**
     * Same order as observeAll, but it runs once and returns a snapshot list.
     */
    @Query("select * from MvInfo order by insert_time desc")
    fun queryAll(): MutableList<MvInfo>

    @Query("select * from MvInfo where mv_id = :id")
    fun queryById(id: Long): MvInfo?

    @Query("select * from MvInfo order by insert_time desc")
    fun observeAll(): Flowable<MutableList<MvInfo>>

    /**
     * Empty nested class; no query here uses it.
     */
    class Helper
}
