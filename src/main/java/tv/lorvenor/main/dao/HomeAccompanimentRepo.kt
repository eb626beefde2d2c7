/*
 * Singleton front for the accompaniment table. Each method gets the database from
 * AppDatabaseBuilder.getInstance with the app context, then forwards its arguments unchanged to
 * songDao. Every method is @Synchronized on this object, so only one call into it runs at a time.
 */
package tv.lorvenor.main.dao

import io.reactivex.Flowable
import tv.athena.util.AppContext
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.db.AppDatabaseBuilder

object HomeAccompanimentRepo {

    @Synchronized
    fun insertAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): MutableList<Long> {
        // The spread operator passes the vararg array on as separate arguments; without it the
        // call would not match the vararg parameter.
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).songDao.insertAll(*homeAccompanimentInfo)
    }

    @Synchronized
    fun deleteAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).songDao.deleteAll(*homeAccompanimentInfo)
    }

    @Synchronized
    fun updateAll(vararg homeAccompanimentInfo: HomeAccompanimentInfo): Int {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).songDao.updateAll(*homeAccompanimentInfo)
    }

    /**
     * Only building the Flowable happens under the lock. The query itself runs when a subscriber
     * subscribes, after the lock is released.
     */
    @Synchronized
    fun queryPage(limit: Int, offset: Int): Flowable<MutableList<HomeAccompanimentInfo>> {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).songDao.queryPage(limit, offset)
    }

    /**
     * Runs on the caller's thread and returns null when no row has this accompaniment_id.
     */
    @Synchronized
    fun queryById(id: Long): HomeAccompanimentInfo? {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).songDao.queryById(id)
    }

    @Synchronized
    fun observeAll(): Flowable<MutableList<HomeAccompanimentInfo>> {
        return AppDatabaseBuilder.getInstance(AppContext.getContext()).songDao.observeAll()
    }

}
