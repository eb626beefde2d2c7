/*
 * Room access for the LocalSongInfo table: single-row insert, update and delete, lookup by id, and
 * an observable list of all rows.
 */
package tv.lorvenor.homeui.localsong

import android.arch.persistence.room.Dao
import android.arch.persistence.room.Delete
import android.arch.persistence.room.Insert
import android.arch.persistence.room.Query
import android.arch.persistence.room.Update
import io.reactivex.Flowable
import tv.lorvenor.homeui.bean.LocalSongInfo

/**
 * Description:本地歌曲操作接口
 */
@Dao
interface LocalSongDao {
    /**
     * Returns the new row's id.
     */
    @Insert
    fun insert(song: LocalSongInfo): Long

    @Query("select * from LocalSongInfo where id = :id")
    fun queryById(id: Int): LocalSongInfo

    /**
     * The Flowable emits again whenever the table changes.
     */
    @Query("select * from LocalSongInfo")
    fun queryAll(): Flowable<List<LocalSongInfo>>

    @Update
    fun update(song: LocalSongInfo)

    @Delete
    fun delete(song: LocalSongInfo)
}
