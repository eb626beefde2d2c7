/*
 * Defines the app's Room database over six entity tables and hands out one shared instance.
 * getInstance builds it lazily under a class lock with every schema migration registered. An
 * installed database at any version from 1 up to 7 is therefore stepped forward one migration at a
 * time. Each migration only adds columns with defaults or creates a table, so existing rows are
 * kept.
 */
package tv.lorvenor.main.db

import android.arch.persistence.db.SupportSQLiteDatabase
import android.arch.persistence.room.Database
import android.arch.persistence.room.Room
import android.arch.persistence.room.RoomDatabase
import android.arch.persistence.room.migration.Migration
import android.content.Context
import tv.lorvenor.basesdk.api.BasicConfig
import tv.lorvenor.homeui.bean.LocalSongInfo
import tv.lorvenor.homeui.localsong.LocalSongDao
import tv.lorvenor.main.bean.HomeAccompanimentInfo
import tv.lorvenor.main.bean.MvInfo
import tv.lorvenor.main.bean.RecordInfo
import tv.lorvenor.main.bean.RecordTuningInfo
import tv.lorvenor.main.bean.SearchHistory
import tv.lorvenor.main.dao.ClipDao
import tv.lorvenor.main.dao.ConfigDao
import tv.lorvenor.main.dao.HomeAccompanimentDao
import tv.lorvenor.main.dao.MvDao
import tv.lorvenor.main.dao.RecordDao

/**
 * Bump version only together with a new Migration into it, registered in getInstance. Otherwise
 * Room cannot find a path for installed databases and throws when it opens them.
 */
@Database(
        entities = [SearchHistory::class, HomeAccompanimentInfo::class,
            RecordInfo::class, RecordTuningInfo::class, LocalSongInfo::class, MvInfo::class],
        version = 7
)
abstract class AppDatabaseBuilder : RoomDatabase() {

    /**
     * Room implements each abstract property from its declared DAO type; the property name plays
     * no part in which DAO is returned.
     */
    abstract val homeDao: LocalSongDao
    abstract val recordDao: ClipDao
    abstract val localSongDao: RecordDao
    abstract val mvDao: ConfigDao
    abstract val songDao: HomeAccompanimentDao
    abstract val downloadDao: MvDao

    companion object {
        @Volatile
        private var instance: AppDatabaseBuilder? = null

        /**
         * Existing rows get id 0 from the DEFAULT, since SQLite needs a default when ALTER TABLE
         * adds a NOT NULL column.
         */
        private val migration1To2: Migration = object : Migration(1, 2) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'search_history' ADD COLUMN 'id' INTEGER NOT NULL DEFAULT 0")
            }
        }

        private val migration2To3: Migration = object : Migration(2, 3) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'HomeAccompanimentInfo' ADD COLUMN 'res_zip_url_v2' TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE 'HomeAccompanimentInfo' ADD COLUMN 'res_zip_md5_v2' TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE 'HomeAccompanimentInfo' ADD COLUMN 'ori_song_aac_url' TEXT NOT NULL DEFAULT ''")
            }
        }

        private val migration3To4: Migration = object : Migration(3, 4) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing records get an empty denoise path and record_file_type 1.
                database.execSQL("ALTER TABLE 'RecordInfo' ADD COLUMN 'denoise_file_path' TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE 'RecordInfo' ADD COLUMN 'record_file_type' INTEGER NOT NULL DEFAULT 1")
            }
        }

        private val migration4To5: Migration = object : Migration(4, 5) {
            override fun migrate(database: SupportSQLiteDatabase) {
                database.execSQL("ALTER TABLE 'HomeAccompanimentInfo' ADD COLUMN 'res_zip_url_v3' TEXT NOT NULL DEFAULT ''")
                database.execSQL("ALTER TABLE 'HomeAccompanimentInfo' ADD COLUMN 'res_zip_md5_v3' TEXT NOT NULL DEFAULT ''")
            }
        }

        private val migration5To6: Migration = object : Migration(5, 6) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // This statement must match the MvInfo entity exactly, because Room validates the
                // schema after migrating and throws on any difference.
                database.execSQL("CREATE TABLE IF NOT EXISTS `MvInfo` (`download_status` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `video_path` TEXT NOT NULL, `video_md5` TEXT NOT NULL, `video_selected_url` TEXT NOT NULL, `acp_audio_path` TEXT NOT NULL, `acp_audio_md5` TEXT NOT NULL, `acp_audio_selected_url` TEXT NOT NULL, `ori_song_audio_path` TEXT NOT NULL, `ori_song_audio_md5` TEXT NOT NULL, `ori_song_audio_selected_url` TEXT NOT NULL, `insert_time` INTEGER NOT NULL, `mv_id` INTEGER NOT NULL, `song_name` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `singer_name_list_string` TEXT NOT NULL, `upload_user_name` TEXT NOT NULL, `during` INTEGER NOT NULL, PRIMARY KEY(`mv_id`))");
            }
        }

        private val migration6To7: Migration = object : Migration(6, 7) {
            override fun migrate(database: SupportSQLiteDatabase) {
                // Existing local songs receive type 1.
                database.execSQL("ALTER TABLE 'LocalSongInfo' ADD COLUMN 'type' INTEGER NOT NULL DEFAULT 1 ")
            }
        }

        @JvmStatic
        fun getInstance(context: Context): AppDatabaseBuilder {
            // The unlocked check skips the lock once the instance is built. The re-check inside
            // synchronized stops two threads that both saw null from building two databases.
            if (instance == null) {
                synchronized(AppDatabaseBuilder::class.java) {
                    instance?.let { return it }
                    // Uses the application context so the singleton holds no Activity. Opening a
                    // version-3 file, for example, runs 3→4, 4→5, 5→6 and 6→7 in order.
                    val sBuilder = Room.databaseBuilder<AppDatabaseBuilder>(context.applicationContext, AppDatabaseBuilder::class.java, "lorvenor.db")
                            .addMigrations(migration1To2, migration2To3, migration3To4, migration4To5, migration5To6, migration6To7)
                    // Main-thread queries are allowed only when logging is disabled; otherwise
                    // Room throws whenever a query runs on the main thread.
                    if (!BasicConfig.getInstance().isLoggingEnabled()) {
                        sBuilder.allowMainThreadQueries()
                    }
                    instance = sBuilder.build()
                }
            }
            // The instance is non-null here: either this thread set it inside the lock, or the
            // first check found it already set.
            return instance!!
        }
    }
}
