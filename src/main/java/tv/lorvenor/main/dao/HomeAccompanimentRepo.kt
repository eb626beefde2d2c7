package tv.lorvenor.main.dao

import io.reactivex.i
import tv.athena.util.AppContext
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.db.AppDatabaseBuilder

object HomeAccompanimentRepo {

    /**
     * The vararg array is spread straight into the DAO, so an empty call passes an empty array.
     */
    @Synchronized
    fun insertAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): MutableList<Long> {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).homeAccompanimentDao().insertAll(*homeAccompanimentInfo)
    }

    @Synchronized
    fun deleteAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).homeAccompanimentDao().deleteAll(*homeAccompanimentInfo)
    }

    @Synchronized
    fun updateAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).homeAccompanimentDao().updateAll(*homeAccompanimentInfo)
    }

    /**
     * limit and offset reach the DAO unchanged; this layer checks no range.
     */
    @Synchronized
    fun queryPage(limit: Int, offset: Int): i<MutableList<HomeAccompanimentInfo>> {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).homeAccompanimentDao().queryPage(limit, offset)
    }

    @Synchronized
    fun queryById(id: Long): HomeAccompanimentInfo? {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).homeAccompanimentDao().queryById(id)
    }

    @Synchronized
    fun observeAll(): i<MutableList<HomeAccompanimentInfo>> {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).homeAccompanimentDao().observeAll()
    }

}
