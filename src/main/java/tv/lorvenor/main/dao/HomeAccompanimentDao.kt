package tv.lorvenor.main.dao

import android.arch.persistence.room.af
import android.arch.persistence.room.b_2
import android.arch.persistence.room.e
import android.arch.persistence.room.m
import android.arch.persistence.room.q
import io.reactivex.i
import tv.lorvenor.main.bean.HomeAccompanimentInfo

/**
 * Every method takes or returns HomeAccompanimentInfo; the repo forwards its calls here with
 * arguments unchanged.
 */
@b_2
interface HomeAccompanimentDao {
        @m
        fun insertAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): MutableList<Long>

        @e
        fun deleteAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int

        @af
        fun updateAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int

        /**
         * Paged read: callers choose the window size and start offset.
         */
        @q
        fun queryPage(limit: Int, offset: Int): i<MutableList<HomeAccompanimentInfo>>

        /**
         * Nullable, so callers must handle an id with no stored row.
         */
        @q
        fun queryById(id: Long): HomeAccompanimentInfo?

        @q
        fun observeAll(): i<MutableList<HomeAccompanimentInfo>>

        class ImmersiveHelper
}
