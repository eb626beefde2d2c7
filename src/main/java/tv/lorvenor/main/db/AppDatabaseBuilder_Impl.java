/*
 * Defines the Room database for six tables: local songs, search history, recordings, their tuning
 * settings, home accompaniments and music videos. Room calls createOpenHelper to get a SQLite
 * helper whose delegate creates, drops, opens and checks the schema at version 7, and calls
 * createInvalidationTracker to learn which tables to watch. Each DAO getter builds one DAO lazily
 * per database object and caches it in a volatile field under double-checked locking.
 * clearAllTables empties every table in one transaction, keeps foreign-key checks from firing
 * between the deletes, and then checkpoints and compacts the file.
 */
package tv.lorvenor.main.db;

import android.arch.persistence.db.SupportSQLiteDatabase;
import android.arch.persistence.db.SupportSQLiteOpenHelper;
import android.arch.persistence.room.DatabaseConfiguration;
import android.arch.persistence.room.InvalidationTracker;
import android.arch.persistence.room.RoomOpenHelper;
import android.arch.persistence.room.util.TableInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import tv.lorvenor.homeui.localsong.LocalSongDao;
import tv.lorvenor.homeui.localsong.LocalSongDaoImpl;
import tv.lorvenor.main.dao.ClipDao;
import tv.lorvenor.main.dao.ConfigDao;
import tv.lorvenor.main.dao.HomeAccompanimentDao;
import tv.lorvenor.main.dao.HomeAccompanimentDaoImpl;
import tv.lorvenor.main.dao.MvDao;
import tv.lorvenor.main.dao.MvInfoDao;
import tv.lorvenor.main.dao.RecordDao;
import tv.lorvenor.main.dao.RecordDaoImpl;
import tv.lorvenor.main.dao.SearchHistoryDaoImpl;
import tv.lorvenor.main.dao.TuningInfoDaoImpl;

/**
 * Each DAO getter passes this instance to the DAO it builds. The fields below are written only
 * inside synchronized(this) blocks but are also read without the lock, which is why they are
 * volatile.
 */
public class AppDatabaseBuilder_Impl extends AppDatabaseBuilder {
  /**
   * Cache for getHomeDao. It is null until the first call, then holds one LocalSongDaoImpl for the
   * life of this object.
   */
  private volatile LocalSongDao localSongDao;

  /**
   * Cache for getRecordDao, which fills it with a SearchHistoryDaoImpl typed as ClipDao.
   */
  private volatile ClipDao homeAccompanimentDao;

  /**
   * Cache for getLocalSongDao, filled with a RecordDaoImpl on first use.
   */
  private volatile RecordDao recordDao;

  /**
   * Cache for getMvDao, filled with a TuningInfoDaoImpl typed as ConfigDao.
   */
  private volatile ConfigDao mvDao;

  /**
   * Cache for getSongDao, filled with a HomeAccompanimentDaoImpl.
   */
  private volatile HomeAccompanimentDao searchHistoryDao;

  /**
   * Cache for getDownloadDao, filled with a MvInfoDao instance typed as MvDao.
   */
  private volatile MvDao tuningDao;

  /**
   * Builds the helper Room uses for its connections. Nothing is opened here; the delegate methods
   * below run only once a database is first obtained from the returned helper.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Version 7 is the schema version handed to SQLite. A new file goes through createAllTables
    // and onCreate, while a file at a lower version goes through Room's migrations and then
    // validateMigration. The first string after the delegate is the identity hash that
    // createAllTables also writes; on open, if room_master_table holds a hash matching neither
    // string, opening throws.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(7) {
      // Runs for a new file, and again after dropAllTables when Room rebuilds the schema
      // destructively. IF NOT EXISTS leaves an existing table of the same name untouched, even if
      // its columns differ.
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Every column is NOT NULL, so an insert must give each one a value, using empty text
        // rather than null. AUTOINCREMENT stops SQLite from reusing the id of a deleted row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `LocalSongInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `music_id` INTEGER NOT NULL, `accompaniment_id` INTEGER NOT NULL, `music_name` TEXT NOT NULL, `music_singer` TEXT NOT NULL, `music_cover` TEXT NOT NULL, `record_score` INTEGER NOT NULL, `save_time` INTEGER NOT NULL, `mixed_file_path` TEXT NOT NULL, `local_size` INTEGER NOT NULL, `record_state` INTEGER NOT NULL, `publish_url` TEXT NOT NULL, `postId` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `type` INTEGER NOT NULL)");
        // keyword is the primary key, so the table holds at most one row per keyword text and a
        // second insert of the same keyword conflicts. id here is a plain column, not a key.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `search_history` (`keyword` TEXT NOT NULL, `id` INTEGER NOT NULL, `type` TEXT NOT NULL, `update_time` INTEGER NOT NULL, PRIMARY KEY(`keyword`))");
        // Holds one row per recording with its file paths, score and state. Its AUTOINCREMENT id
        // is the key that TuningInfo rows point at.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `RecordInfo` (`denoise_file_path` TEXT NOT NULL, `record_file_type` INTEGER NOT NULL, `id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `user_id` INTEGER NOT NULL, `music_id` INTEGER NOT NULL, `music_name` TEXT NOT NULL, `music_singer` TEXT NOT NULL, `music_during` INTEGER NOT NULL, `music_cover` TEXT NOT NULL, `singer_avatar` TEXT NOT NULL, `unzip_dir` TEXT NOT NULL, `music_effect_key` TEXT NOT NULL, `mixed_file_path` TEXT NOT NULL, `record_score` INTEGER NOT NULL, `record_state` INTEGER NOT NULL, `save_time` INTEGER NOT NULL, `accompaniment_id` INTEGER NOT NULL, `genre` INTEGER NOT NULL, `ori_user_name` TEXT NOT NULL, `default_sound_effect` TEXT NOT NULL, `record_dir_path` TEXT NOT NULL, `record_instrumental_path` TEXT NOT NULL)");
        // When foreign keys are on, record_id must match an existing RecordInfo.id. ON DELETE
        // CASCADE removes a recording's tuning rows: deleting RecordInfo id 5 also deletes every
        // TuningInfo row with record_id 5. A changed parent id is not carried over to the child
        // rows (NO ACTION).
        _db.execSQL("CREATE TABLE IF NOT EXISTS `TuningInfo` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `record_id` INTEGER NOT NULL, `record_volume` INTEGER NOT NULL, `instrumental_volume` INTEGER NOT NULL, `pitch` INTEGER NOT NULL, `effect_key` TEXT NOT NULL, `denoise` INTEGER NOT NULL, `tempo` INTEGER NOT NULL, `timbre` INTEGER NOT NULL, FOREIGN KEY(`record_id`) REFERENCES `RecordInfo`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE )");
        // The primary key is accompaniment_id with no AUTOINCREMENT, so the caller supplies ids,
        // and a second row with the same id conflicts. The v2 and v3 url/md5 pairs are separate
        // columns, all NOT NULL.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `HomeAccompanimentInfo` (`should_add_to_download_queue` INTEGER NOT NULL, `download_status` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `zip_path` TEXT NOT NULL, `unzip_path` TEXT NOT NULL, `insert_time` INTEGER NOT NULL, `accompaniment_id` INTEGER NOT NULL, `cover_url` TEXT NOT NULL, `song_name` TEXT NOT NULL, `singer_name_list_string` TEXT NOT NULL, `lyric_url` TEXT NOT NULL, `orinigal_song_url` TEXT NOT NULL, `pitch_url` TEXT NOT NULL, `bitrate` INTEGER NOT NULL, `duration` INTEGER NOT NULL, `size` INTEGER NOT NULL, `album` TEXT NOT NULL, `publishYear` INTEGER NOT NULL, `genre` INTEGER NOT NULL, `score` INTEGER NOT NULL, `level` INTEGER NOT NULL, `area` INTEGER NOT NULL, `language` INTEGER NOT NULL, `award` INTEGER NOT NULL, `quality` INTEGER NOT NULL, `origin` INTEGER NOT NULL, `accompaniment_url` TEXT NOT NULL, `accompaniment_file_size` INTEGER NOT NULL, `original_user_uid` INTEGER NOT NULL, `res_zip_url` TEXT NOT NULL, `res_zip_md5` TEXT NOT NULL, `accompaniment_file_path` TEXT NOT NULL, `pitch_file_path` TEXT NOT NULL, `original_file_path` TEXT NOT NULL, `ori_user_name` TEXT NOT NULL, `default_sound_effect` TEXT NOT NULL, `res_zip_url_v2` TEXT NOT NULL, `res_zip_md5_v2` TEXT NOT NULL, `res_zip_url_v3` TEXT NOT NULL, `res_zip_md5_v3` TEXT NOT NULL, `ori_song_aac_url` TEXT NOT NULL, PRIMARY KEY(`accompaniment_id`))");
        // Keyed by a caller-supplied mv_id in the same way. Download state, local paths and
        // checksums for the video, accompaniment audio and original audio sit beside the display
        // fields.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MvInfo` (`download_status` INTEGER NOT NULL, `download_progress` INTEGER NOT NULL, `video_path` TEXT NOT NULL, `video_md5` TEXT NOT NULL, `video_selected_url` TEXT NOT NULL, `acp_audio_path` TEXT NOT NULL, `acp_audio_md5` TEXT NOT NULL, `acp_audio_selected_url` TEXT NOT NULL, `ori_song_audio_path` TEXT NOT NULL, `ori_song_audio_md5` TEXT NOT NULL, `ori_song_audio_selected_url` TEXT NOT NULL, `insert_time` INTEGER NOT NULL, `mv_id` INTEGER NOT NULL, `song_name` TEXT NOT NULL, `cover_url` TEXT NOT NULL, `singer_name_list_string` TEXT NOT NULL, `upload_user_name` TEXT NOT NULL, `during` INTEGER NOT NULL, PRIMARY KEY(`mv_id`))");
        // Bookkeeping table, read on open to compare the stored identity hash with the one this
        // code expects.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // The fixed id makes INSERT OR REPLACE overwrite the same row, so repeated runs keep a
        // single hash row instead of adding more.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"c0821ae1fc4eea648394b24dbbb134b8\")");
      }

      // Drops the six data tables but leaves room_master_table in place. It is used when Room
      // rebuilds the schema destructively, after which createAllTables recreates the tables.
      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // IF EXISTS makes each drop a no-op when the table is already gone, so a file with only
        // some of the tables can still be rebuilt.
        _db.execSQL("DROP TABLE IF EXISTS `LocalSongInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `search_history`");
        _db.execSQL("DROP TABLE IF EXISTS `RecordInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `TuningInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `HomeAccompanimentInfo`");
        _db.execSQL("DROP TABLE IF EXISTS `MvInfo`");
      }

      // Runs only for a new file, after the tables exist. Each registered RoomDatabase callback
      // gets onCreate in registration order, and the null check covers a builder that registered
      // none.
      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      // Runs on every open, after creation or migration has finished.
      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set first so this object holds the open connection before the tracker or
        // any callback uses it.
        mDatabase = _db;
        // SQLite starts each connection with foreign key enforcement off. Without this line, the
        // TuningInfo cascade and reference checks would not run on this connection.
        _db.execSQL("PRAGMA foreign_keys = ON");
        // Sets up the invalidation tracker on this connection for the tables listed in
        // createInvalidationTracker, before any user callback gets onOpen.
        AppDatabaseBuilder_Impl.this.internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      // Runs after migrations to confirm that each table now matches the schema this code expects.
      // Tables are checked in creation order, and the first mismatch throws, so later tables go
      // unchecked.
      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Capacity 16 matches the number of LocalSongInfo columns put below.
        final HashMap<String, TableInfo.Column> _columnsLocalSongInfo = new HashMap<String, TableInfo.Column>(16);
        // Column arguments are name, type affinity, NOT NULL flag and primary key position.
        // Position 1 marks the single primary-key column and 0 every other column.
        _columnsLocalSongInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsLocalSongInfo.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("music_id", new TableInfo.Column("music_id", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("accompaniment_id", new TableInfo.Column("accompaniment_id", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("music_name", new TableInfo.Column("music_name", "TEXT", true, 0));
        _columnsLocalSongInfo.put("music_singer", new TableInfo.Column("music_singer", "TEXT", true, 0));
        _columnsLocalSongInfo.put("music_cover", new TableInfo.Column("music_cover", "TEXT", true, 0));
        _columnsLocalSongInfo.put("record_score", new TableInfo.Column("record_score", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("save_time", new TableInfo.Column("save_time", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("mixed_file_path", new TableInfo.Column("mixed_file_path", "TEXT", true, 0));
        _columnsLocalSongInfo.put("local_size", new TableInfo.Column("local_size", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("record_state", new TableInfo.Column("record_state", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("publish_url", new TableInfo.Column("publish_url", "TEXT", true, 0));
        _columnsLocalSongInfo.put("postId", new TableInfo.Column("postId", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsLocalSongInfo.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        // Empty sets state that LocalSongInfo should carry no foreign keys and no indices.
        final HashSet<TableInfo.ForeignKey> _foreignKeysLocalSongInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesLocalSongInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoLocalSongInfo = new TableInfo("LocalSongInfo", _columnsLocalSongInfo, _foreignKeysLocalSongInfo, _indicesLocalSongInfo);
        // Reads the real columns and foreign keys of the table from the open file.
        // TableInfo.equals compares them with the expected description, so a missing column, a
        // changed NOT NULL flag, a different affinity or an extra foreign key all fail.
        final TableInfo _existingLocalSongInfo = TableInfo.read(_db, "LocalSongInfo");
        // The message prints both descriptions, so the migrated table can be compared with the
        // expected one column by column.
        if (! _infoLocalSongInfo.equals(_existingLocalSongInfo)) {
          throw new IllegalStateException("Migration didn't properly handle LocalSongInfo(tv.lorvenor.homeui.bean.LocalSongInfo).\n"
                  + " Expected:\n" + _infoLocalSongInfo + "\n"
                  + " Found:\n" + _existingLocalSongInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsSearchHistory = new HashMap<String, TableInfo.Column>(4);
        // keyword gets primary key position 1, matching PRIMARY KEY(`keyword`) in createAllTables,
        // while id stays at 0.
        _columnsSearchHistory.put("keyword", new TableInfo.Column("keyword", "TEXT", true, 1));
        _columnsSearchHistory.put("id", new TableInfo.Column("id", "INTEGER", true, 0));
        _columnsSearchHistory.put("type", new TableInfo.Column("type", "TEXT", true, 0));
        _columnsSearchHistory.put("update_time", new TableInfo.Column("update_time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSearchHistory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSearchHistory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSearchHistory = new TableInfo("search_history", _columnsSearchHistory, _foreignKeysSearchHistory, _indicesSearchHistory);
        final TableInfo _existingSearchHistory = TableInfo.read(_db, "search_history");
        if (! _infoSearchHistory.equals(_existingSearchHistory)) {
          throw new IllegalStateException("Migration didn't properly handle search_history(tv.lorvenor.main.bean.SearchHistory).\n"
                  + " Expected:\n" + _infoSearchHistory + "\n"
                  + " Found:\n" + _existingSearchHistory);
        }
        // RecordInfo expects 22 columns. The map is keyed by column name, so the order of the puts
        // does not matter, only the names and attributes.
        final HashMap<String, TableInfo.Column> _columnsRecordInfo = new HashMap<String, TableInfo.Column>(22);
        _columnsRecordInfo.put("denoise_file_path", new TableInfo.Column("denoise_file_path", "TEXT", true, 0));
        _columnsRecordInfo.put("record_file_type", new TableInfo.Column("record_file_type", "INTEGER", true, 0));
        _columnsRecordInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsRecordInfo.put("user_id", new TableInfo.Column("user_id", "INTEGER", true, 0));
        _columnsRecordInfo.put("music_id", new TableInfo.Column("music_id", "INTEGER", true, 0));
        _columnsRecordInfo.put("music_name", new TableInfo.Column("music_name", "TEXT", true, 0));
        _columnsRecordInfo.put("music_singer", new TableInfo.Column("music_singer", "TEXT", true, 0));
        _columnsRecordInfo.put("music_during", new TableInfo.Column("music_during", "INTEGER", true, 0));
        _columnsRecordInfo.put("music_cover", new TableInfo.Column("music_cover", "TEXT", true, 0));
        _columnsRecordInfo.put("singer_avatar", new TableInfo.Column("singer_avatar", "TEXT", true, 0));
        _columnsRecordInfo.put("unzip_dir", new TableInfo.Column("unzip_dir", "TEXT", true, 0));
        _columnsRecordInfo.put("music_effect_key", new TableInfo.Column("music_effect_key", "TEXT", true, 0));
        _columnsRecordInfo.put("mixed_file_path", new TableInfo.Column("mixed_file_path", "TEXT", true, 0));
        _columnsRecordInfo.put("record_score", new TableInfo.Column("record_score", "INTEGER", true, 0));
        _columnsRecordInfo.put("record_state", new TableInfo.Column("record_state", "INTEGER", true, 0));
        _columnsRecordInfo.put("save_time", new TableInfo.Column("save_time", "INTEGER", true, 0));
        _columnsRecordInfo.put("accompaniment_id", new TableInfo.Column("accompaniment_id", "INTEGER", true, 0));
        _columnsRecordInfo.put("genre", new TableInfo.Column("genre", "INTEGER", true, 0));
        _columnsRecordInfo.put("ori_user_name", new TableInfo.Column("ori_user_name", "TEXT", true, 0));
        _columnsRecordInfo.put("default_sound_effect", new TableInfo.Column("default_sound_effect", "TEXT", true, 0));
        _columnsRecordInfo.put("record_dir_path", new TableInfo.Column("record_dir_path", "TEXT", true, 0));
        _columnsRecordInfo.put("record_instrumental_path", new TableInfo.Column("record_instrumental_path", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysRecordInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesRecordInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoRecordInfo = new TableInfo("RecordInfo", _columnsRecordInfo, _foreignKeysRecordInfo, _indicesRecordInfo);
        final TableInfo _existingRecordInfo = TableInfo.read(_db, "RecordInfo");
        if (! _infoRecordInfo.equals(_existingRecordInfo)) {
          throw new IllegalStateException("Migration didn't properly handle RecordInfo(tv.lorvenor.main.bean.RecordInfo).\n"
                  + " Expected:\n" + _infoRecordInfo + "\n"
                  + " Found:\n" + _existingRecordInfo);
        }
        final HashMap<String, TableInfo.Column> _columnsTuningInfo = new HashMap<String, TableInfo.Column>(9);
        _columnsTuningInfo.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsTuningInfo.put("record_id", new TableInfo.Column("record_id", "INTEGER", true, 0));
        _columnsTuningInfo.put("record_volume", new TableInfo.Column("record_volume", "INTEGER", true, 0));
        _columnsTuningInfo.put("instrumental_volume", new TableInfo.Column("instrumental_volume", "INTEGER", true, 0));
        _columnsTuningInfo.put("pitch", new TableInfo.Column("pitch", "INTEGER", true, 0));
        _columnsTuningInfo.put("effect_key", new TableInfo.Column("effect_key", "TEXT", true, 0));
        _columnsTuningInfo.put("denoise", new TableInfo.Column("denoise", "INTEGER", true, 0));
        _columnsTuningInfo.put("tempo", new TableInfo.Column("tempo", "INTEGER", true, 0));
        _columnsTuningInfo.put("timbre", new TableInfo.Column("timbre", "INTEGER", true, 0));
        // TuningInfo is the only table here expected to carry a foreign key.
        final HashSet<TableInfo.ForeignKey> _foreignKeysTuningInfo = new HashSet<TableInfo.ForeignKey>(1);
        // Arguments are the referenced table, the on-delete action, the on-update action, the
        // child columns and the parent columns. This mirrors FOREIGN KEY(`record_id`) REFERENCES
        // `RecordInfo`(`id`) ON UPDATE NO ACTION ON DELETE CASCADE, so a migration that rebuilds
        // TuningInfo without the cascade fails here.
        _foreignKeysTuningInfo.add(new TableInfo.ForeignKey("RecordInfo", "CASCADE", "NO ACTION", Arrays.asList("record_id"), Arrays.asList("id")));
        final HashSet<TableInfo.Index> _indicesTuningInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoTuningInfo = new TableInfo("TuningInfo", _columnsTuningInfo, _foreignKeysTuningInfo, _indicesTuningInfo);
        final TableInfo _existingTuningInfo = TableInfo.read(_db, "TuningInfo");
        if (! _infoTuningInfo.equals(_existingTuningInfo)) {
          throw new IllegalStateException("Migration didn't properly handle TuningInfo(tv.lorvenor.main.bean.RecordTuningInfo).\n"
                  + " Expected:\n" + _infoTuningInfo + "\n"
                  + " Found:\n" + _existingTuningInfo);
        }
        // 41 expected columns, with accompaniment_id as the only primary-key column (position 1).
        final HashMap<String, TableInfo.Column> _columnsHomeAccompanimentInfo = new HashMap<String, TableInfo.Column>(41);
        _columnsHomeAccompanimentInfo.put("should_add_to_download_queue", new TableInfo.Column("should_add_to_download_queue", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("download_status", new TableInfo.Column("download_status", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("zip_path", new TableInfo.Column("zip_path", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("unzip_path", new TableInfo.Column("unzip_path", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("accompaniment_id", new TableInfo.Column("accompaniment_id", "INTEGER", true, 1));
        _columnsHomeAccompanimentInfo.put("cover_url", new TableInfo.Column("cover_url", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("song_name", new TableInfo.Column("song_name", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("singer_name_list_string", new TableInfo.Column("singer_name_list_string", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("lyric_url", new TableInfo.Column("lyric_url", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("orinigal_song_url", new TableInfo.Column("orinigal_song_url", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("pitch_url", new TableInfo.Column("pitch_url", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("bitrate", new TableInfo.Column("bitrate", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("duration", new TableInfo.Column("duration", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("size", new TableInfo.Column("size", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("album", new TableInfo.Column("album", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("publishYear", new TableInfo.Column("publishYear", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("genre", new TableInfo.Column("genre", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("score", new TableInfo.Column("score", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("level", new TableInfo.Column("level", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("area", new TableInfo.Column("area", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("language", new TableInfo.Column("language", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("award", new TableInfo.Column("award", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("quality", new TableInfo.Column("quality", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("origin", new TableInfo.Column("origin", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("accompaniment_url", new TableInfo.Column("accompaniment_url", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("accompaniment_file_size", new TableInfo.Column("accompaniment_file_size", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("original_user_uid", new TableInfo.Column("original_user_uid", "INTEGER", true, 0));
        _columnsHomeAccompanimentInfo.put("res_zip_url", new TableInfo.Column("res_zip_url", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("res_zip_md5", new TableInfo.Column("res_zip_md5", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("accompaniment_file_path", new TableInfo.Column("accompaniment_file_path", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("pitch_file_path", new TableInfo.Column("pitch_file_path", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("original_file_path", new TableInfo.Column("original_file_path", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("ori_user_name", new TableInfo.Column("ori_user_name", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("default_sound_effect", new TableInfo.Column("default_sound_effect", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("res_zip_url_v2", new TableInfo.Column("res_zip_url_v2", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("res_zip_md5_v2", new TableInfo.Column("res_zip_md5_v2", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("res_zip_url_v3", new TableInfo.Column("res_zip_url_v3", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("res_zip_md5_v3", new TableInfo.Column("res_zip_md5_v3", "TEXT", true, 0));
        _columnsHomeAccompanimentInfo.put("ori_song_aac_url", new TableInfo.Column("ori_song_aac_url", "TEXT", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysHomeAccompanimentInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesHomeAccompanimentInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoHomeAccompanimentInfo = new TableInfo("HomeAccompanimentInfo", _columnsHomeAccompanimentInfo, _foreignKeysHomeAccompanimentInfo, _indicesHomeAccompanimentInfo);
        final TableInfo _existingHomeAccompanimentInfo = TableInfo.read(_db, "HomeAccompanimentInfo");
        if (! _infoHomeAccompanimentInfo.equals(_existingHomeAccompanimentInfo)) {
          throw new IllegalStateException("Migration didn't properly handle HomeAccompanimentInfo(tv.lorvenor.main.bean.HomeAccompanimentInfo).\n"
                  + " Expected:\n" + _infoHomeAccompanimentInfo + "\n"
                  + " Found:\n" + _existingHomeAccompanimentInfo);
        }
        // 18 expected columns, with mv_id as the only primary-key column (position 1).
        final HashMap<String, TableInfo.Column> _columnsMvInfo = new HashMap<String, TableInfo.Column>(18);
        _columnsMvInfo.put("download_status", new TableInfo.Column("download_status", "INTEGER", true, 0));
        _columnsMvInfo.put("download_progress", new TableInfo.Column("download_progress", "INTEGER", true, 0));
        _columnsMvInfo.put("video_path", new TableInfo.Column("video_path", "TEXT", true, 0));
        _columnsMvInfo.put("video_md5", new TableInfo.Column("video_md5", "TEXT", true, 0));
        _columnsMvInfo.put("video_selected_url", new TableInfo.Column("video_selected_url", "TEXT", true, 0));
        _columnsMvInfo.put("acp_audio_path", new TableInfo.Column("acp_audio_path", "TEXT", true, 0));
        _columnsMvInfo.put("acp_audio_md5", new TableInfo.Column("acp_audio_md5", "TEXT", true, 0));
        _columnsMvInfo.put("acp_audio_selected_url", new TableInfo.Column("acp_audio_selected_url", "TEXT", true, 0));
        _columnsMvInfo.put("ori_song_audio_path", new TableInfo.Column("ori_song_audio_path", "TEXT", true, 0));
        _columnsMvInfo.put("ori_song_audio_md5", new TableInfo.Column("ori_song_audio_md5", "TEXT", true, 0));
        _columnsMvInfo.put("ori_song_audio_selected_url", new TableInfo.Column("ori_song_audio_selected_url", "TEXT", true, 0));
        _columnsMvInfo.put("insert_time", new TableInfo.Column("insert_time", "INTEGER", true, 0));
        _columnsMvInfo.put("mv_id", new TableInfo.Column("mv_id", "INTEGER", true, 1));
        _columnsMvInfo.put("song_name", new TableInfo.Column("song_name", "TEXT", true, 0));
        _columnsMvInfo.put("cover_url", new TableInfo.Column("cover_url", "TEXT", true, 0));
        _columnsMvInfo.put("singer_name_list_string", new TableInfo.Column("singer_name_list_string", "TEXT", true, 0));
        _columnsMvInfo.put("upload_user_name", new TableInfo.Column("upload_user_name", "TEXT", true, 0));
        _columnsMvInfo.put("during", new TableInfo.Column("during", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMvInfo = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMvInfo = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMvInfo = new TableInfo("MvInfo", _columnsMvInfo, _foreignKeysMvInfo, _indicesMvInfo);
        final TableInfo _existingMvInfo = TableInfo.read(_db, "MvInfo");
        if (! _infoMvInfo.equals(_existingMvInfo)) {
          throw new IllegalStateException("Migration didn't properly handle MvInfo(tv.lorvenor.main.bean.MvInfo).\n"
                  + " Expected:\n" + _infoMvInfo + "\n"
                  + " Found:\n" + _existingMvInfo);
        }
      }
    }, "c0821ae1fc4eea648394b24dbbb134b8", "046206c4d94540edb7595fd9e21040ef");
    // The configuration carries the app context, the file name from the Room builder and the
    // callback above, which routes create, upgrade and open events to the delegate.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the Room configuration picks the SQLite implementation, and the helper it
    // creates is returned unopened.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose changes the tracker watches. The tracker refers to them by name, so
   * these strings must match the names in createAllTables exactly.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    return new InvalidationTracker(this, "LocalSongInfo","search_history","RecordInfo","TuningInfo","HomeAccompanimentInfo","MvInfo");
  }

  /**
   * Deletes every row of all six tables in one transaction. The tables themselves and
   * room_master_table remain.
   */
  @Override
  public void clearAllTables() {
    // Throws when called on the main thread unless the builder allowed main-thread queries, since
    // the deletes and VACUUM below can take long.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    // From API 21 on, deferred foreign keys are used; older devices instead switch checks off for
    // the duration.
    boolean _supportsDeferForeignKeys = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP;
    try {
      // SQLite ignores a change to foreign_keys inside a transaction, so on older devices it is
      // turned off before beginTransaction.
      if (!_supportsDeferForeignKeys) {
        _db.execSQL("PRAGMA foreign_keys = FALSE");
      }
      // All six deletes share this transaction, so they commit or roll back together.
      super.beginTransaction();
      if (_supportsDeferForeignKeys) {
        // defer_foreign_keys holds reference checks until commit and resets when the transaction
        // ends. By commit all six tables are empty, so no reference is left dangling.
        _db.execSQL("PRAGMA defer_foreign_keys = TRUE");
      }
      _db.execSQL("DELETE FROM `LocalSongInfo`");
      _db.execSQL("DELETE FROM `search_history`");
      _db.execSQL("DELETE FROM `RecordInfo`");
      // With foreign keys on, the RecordInfo delete has already cascaded here. On older devices
      // enforcement is off, so this statement is what empties TuningInfo.
      _db.execSQL("DELETE FROM `TuningInfo`");
      _db.execSQL("DELETE FROM `HomeAccompanimentInfo`");
      _db.execSQL("DELETE FROM `MvInfo`");
      // Marks the deletes for commit. If any statement above throws first, endTransaction rolls
      // all of them back.
      super.setTransactionSuccessful();
    } finally {
      // Ends the transaction, committing or rolling back, whether or not a delete threw, before
      // the cleanup steps run.
      super.endTransaction();
      if (!_supportsDeferForeignKeys) {
        // Restores enforcement on older devices, matching the state onOpen set for this
        // connection.
        _db.execSQL("PRAGMA foreign_keys = TRUE");
      }
      // A full WAL checkpoint copies the logged changes into the main file before VACUUM. The
      // cursor is closed at once because only the side effect is wanted.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one around this call.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  /**
   * Returns one LocalSongDaoImpl per database object. The unlocked check skips synchronization
   * once the field is set.
   */
  @Override
  public LocalSongDao getHomeDao() {
    if (localSongDao != null) {
      return localSongDao;
    } else {
      // Locks on this database so that two threads racing on the first call build only one DAO.
      synchronized(this) {
        // Second check inside the lock: another thread may have set the field between the unlocked
        // read and taking the lock.
        if(localSongDao == null) {
          localSongDao = new LocalSongDaoImpl(this);
        }
        return localSongDao;
      }
    }
  }

  /**
   * Same lazy pattern; this getter returns the SearchHistoryDaoImpl cached in
   * homeAccompanimentDao.
   */
  @Override
  public ClipDao getRecordDao() {
    if (homeAccompanimentDao != null) {
      return homeAccompanimentDao;
    } else {
      synchronized(this) {
        if(homeAccompanimentDao == null) {
          homeAccompanimentDao = new SearchHistoryDaoImpl(this);
        }
        return homeAccompanimentDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning the RecordDaoImpl cached in recordDao.
   */
  @Override
  public RecordDao getLocalSongDao() {
    if (recordDao != null) {
      return recordDao;
    } else {
      synchronized(this) {
        if(recordDao == null) {
          recordDao = new RecordDaoImpl(this);
        }
        return recordDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning the TuningInfoDaoImpl cached in mvDao.
   */
  @Override
  public ConfigDao getMvDao() {
    if (mvDao != null) {
      return mvDao;
    } else {
      synchronized(this) {
        if(mvDao == null) {
          mvDao = new TuningInfoDaoImpl(this);
        }
        return mvDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning the HomeAccompanimentDaoImpl cached in searchHistoryDao.
   */
  @Override
  public HomeAccompanimentDao getSongDao() {
    if (searchHistoryDao != null) {
      return searchHistoryDao;
    } else {
      synchronized(this) {
        if(searchHistoryDao == null) {
          searchHistoryDao = new HomeAccompanimentDaoImpl(this);
        }
        return searchHistoryDao;
      }
    }
  }

  /**
   * Same lazy pattern, returning the MvInfoDao cached in tuningDao.
   */
  @Override
  public MvDao getDownloadDao() {
    if (tuningDao != null) {
      return tuningDao;
    } else {
      synchronized(this) {
        if(tuningDao == null) {
          tuningDao = new MvInfoDao(this);
        }
        return tuningDao;
      }
    }
  }
}
