package tv.lorvenor.main.dao

import android.arch.persistence.room.af
import android.arch.persistence.room.b_2
import android.arch.persistence.room.e
import android.arch.persistence.room.m
import android.arch.persistence.room.q
import io.reactivex.i
import tv.lorvenor.main.bean.MvInfo

/**
 * Mirrors HomeAccompanimentDao's methods but works on MvInfo.
 */
@b_2
interface MvDao {
    @m
    fun insertAll(vararg mvInfo: MvInfo): MutableList<Long>

    @e
    fun deleteAll(vararg mvInfo: MvInfo): Int

    @af
    fun updateAll(vararg mvInfo: MvInfo): Int

    /**
     * Returns a plain list, unlike observeAll, which returns an i.
     */
    @q
    fun queryAll(): MutableList<MvInfo>

    /**
     * Nullable: a missing id gives null rather than a row.
     */
    @q
    fun queryById(id: Long): MvInfo?

    @q
    fun observeAll(): i<MutableList<MvInfo>>

    class Helper
}
