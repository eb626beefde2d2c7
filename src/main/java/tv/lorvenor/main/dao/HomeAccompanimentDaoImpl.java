/*
 * Stores HomeAccompanimentInfo beans in a Room table named HomeAccompanimentInfo and reads them
 * back, mapping 41 columns to the bean's getters and setters in one fixed order. The constructor
 * builds three adapters once, holding the insert, delete and update SQL. Each write method wraps
 * its whole batch in one transaction, so a failure on any entity rolls back every row of that
 * call. Reads either return one row synchronously by key, or return RxJava Flowables that Room
 * re-queries after each committed change to the table, so writes through insertAll, deleteAll or
 * updateAll reach live observers. Every read path uses the same column-to-setter mapping, so a new
 * column must be added to the insert list, the update list, both binds and each mapper together.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.lorvenor.main.bean.HomeAccompanimentInfo;

public class HomeAccompanimentDaoImpl implements HomeAccompanimentDao {
    /**
     * Shared by the adapters, the write transactions and every query. It is package-private rather
     * than private, so the callables in this package can run queries through dao.db.
     */
    final RoomDatabase db;
    /**
     * Built once and reused by insertAll. Room compiles the SQL from createQuery and calls bind
     * once per entity before executing it.
     */
    private final EntityInsertionAdapter insertAdapter;
    /**
     * Matches rows only by accompaniment_id; every other field of the entity passed in is ignored
     * when deleting.
     */
    private final EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Rewrites every column of the row whose accompaniment_id equals the entity's getAcpId value.
     */
    private final EntityDeletionOrUpdateAdapter updateAdapter;

    /**
     * Only wires the three adapters to the given database; no SQL runs here. The RoomDatabase
     * passed in must be the one that holds the HomeAccompanimentInfo table, because every method
     * below queries through it.
     */
    public HomeAccompanimentDaoImpl(RoomDatabase roomDatabase) {
        this.db = roomDatabase;
        this.insertAdapter = new EntityInsertionAdapter<HomeAccompanimentInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                // The column names and the 41 placeholders are matched by position: placeholder n
                // receives whatever bind writes at index n. Reordering a name here without
                // reordering bind stores values in the wrong column. OR ABORT makes a constraint
                // violation, such as a duplicate unique key, fail the statement with an exception
                // instead of replacing the stored row.
                return "INSERT OR ABORT INTO `HomeAccompanimentInfo`(`should_add_to_download_queue`,`download_status`,`download_progress`,`zip_path`,`unzip_path`,`insert_time`,`accompaniment_id`,`cover_url`,`song_name`,`singer_name_list_string`,`lyric_url`,`orinigal_song_url`,`pitch_url`,`bitrate`,`duration`,`size`,`album`,`publishYear`,`genre`,`score`,`level`,`area`,`language`,`award`,`quality`,`origin`,`accompaniment_url`,`accompaniment_file_size`,`original_user_uid`,`res_zip_url`,`res_zip_md5`,`accompaniment_file_path`,`pitch_file_path`,`original_file_path`,`ori_user_name`,`default_sound_effect`,`res_zip_url_v2`,`res_zip_md5_v2`,`res_zip_url_v3`,`res_zip_md5_v3`,`ori_song_aac_url`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, HomeAccompanimentInfo homeAccompanimentInfo) {
                // SQLite has no boolean type, so the flag is stored as 1 for true and 0 for false.
                // The readers below turn any nonzero value back into true.
                statement.bindLong(1, (long) (homeAccompanimentInfo.getShouldAddToDownloadQueue() ? 1 : 0));
                statement.bindLong(2, homeAccompanimentInfo.getDownloadStatus());
                statement.bindLong(3, homeAccompanimentInfo.getDownloadProgress());
                // Android's bindString rejects a null value with an IllegalArgumentException.
                // Every String column is therefore checked first, and a missing value is stored as
                // SQL NULL, which getString later returns as null.
                if (homeAccompanimentInfo.getZipPath() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, homeAccompanimentInfo.getZipPath());
                }
                if (homeAccompanimentInfo.getUnzipPath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, homeAccompanimentInfo.getUnzipPath());
                }
                // Primitive numeric fields have no null case and are bound directly; int values
                // widen to long without loss.
                statement.bindLong(6, homeAccompanimentInfo.getInsertTime());
                // Index 7 carries accompaniment_id, the same value that the delete and update
                // adapters match in their WHERE clause.
                statement.bindLong(7, homeAccompanimentInfo.getAcpId());
                if (homeAccompanimentInfo.getCoverUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, homeAccompanimentInfo.getCoverUrl());
                }
                if (homeAccompanimentInfo.getSongName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, homeAccompanimentInfo.getSongName());
                }
                if (homeAccompanimentInfo.getSingerNameListString() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, homeAccompanimentInfo.getSingerNameListString());
                }
                if (homeAccompanimentInfo.getLyricUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, homeAccompanimentInfo.getLyricUrl());
                }
                if (homeAccompanimentInfo.getOriSongUrl() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, homeAccompanimentInfo.getOriSongUrl());
                }
                if (homeAccompanimentInfo.getPitchUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, homeAccompanimentInfo.getPitchUrl());
                }
                // Bitrate, duration and size are plain numbers with no null handling; whatever the
                // bean holds, including 0, is written as is.
                statement.bindLong(14, homeAccompanimentInfo.getBitrate());
                statement.bindLong(15, homeAccompanimentInfo.getDuration());
                statement.bindLong(16, homeAccompanimentInfo.getSize());
                if (homeAccompanimentInfo.getAlbum() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, homeAccompanimentInfo.getAlbum());
                }
                // Indexes 18 to 26 are all numeric and are bound in the same order as their names
                // in the SQL; moving one requires moving its name too.
                statement.bindLong(18, homeAccompanimentInfo.getPublishYear());
                statement.bindLong(19, homeAccompanimentInfo.getGenre());
                statement.bindLong(20, homeAccompanimentInfo.getScore());
                statement.bindLong(21, homeAccompanimentInfo.getLevel());
                statement.bindLong(22, homeAccompanimentInfo.getArea());
                statement.bindLong(23, homeAccompanimentInfo.getLanguage());
                statement.bindLong(24, homeAccompanimentInfo.getAward());
                statement.bindLong(25, homeAccompanimentInfo.getQuality());
                statement.bindLong(26, homeAccompanimentInfo.getOrigin());
                if (homeAccompanimentInfo.getAcpUrl() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, homeAccompanimentInfo.getAcpUrl());
                }
                statement.bindLong(28, homeAccompanimentInfo.getAcpFileSize());
                statement.bindLong(29, homeAccompanimentInfo.getOriUid());
                if (homeAccompanimentInfo.getResZipUrl() == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, homeAccompanimentInfo.getResZipUrl());
                }
                if (homeAccompanimentInfo.getResZipMd5() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, homeAccompanimentInfo.getResZipMd5());
                }
                if (homeAccompanimentInfo.getAccompanimentFilePath() == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, homeAccompanimentInfo.getAccompanimentFilePath());
                }
                if (homeAccompanimentInfo.getPitchFilePath() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, homeAccompanimentInfo.getPitchFilePath());
                }
                if (homeAccompanimentInfo.getOriginalFilePath() == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, homeAccompanimentInfo.getOriginalFilePath());
                }
                if (homeAccompanimentInfo.getOriUserName() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, homeAccompanimentInfo.getOriUserName());
                }
                if (homeAccompanimentInfo.getDefaultSoundEffect() == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, homeAccompanimentInfo.getDefaultSoundEffect());
                }
                if (homeAccompanimentInfo.getResZipUrlV2() == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, homeAccompanimentInfo.getResZipUrlV2());
                }
                if (homeAccompanimentInfo.getResZipMd5V2() == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, homeAccompanimentInfo.getResZipMd5V2());
                }
                if (homeAccompanimentInfo.getResZipUrlV3() == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindString(39, homeAccompanimentInfo.getResZipUrlV3());
                }
                if (homeAccompanimentInfo.getResZipMd5V3() == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, homeAccompanimentInfo.getResZipMd5V3());
                }
                // Index 41 is the last placeholder of the insert. A column added to the SQL needs
                // a matching bind here, or that placeholder is left unbound and SQLite writes NULL
                // for it.
                if (homeAccompanimentInfo.getOriSongAacUrl() == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, homeAccompanimentInfo.getOriSongAacUrl());
                }
            }
        };
        // The delete SQL has a single placeholder, filled from getAcpId. An entity whose id
        // matches no row deletes nothing and adds 0 to the count returned by deleteAll.
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<HomeAccompanimentInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "DELETE FROM `HomeAccompanimentInfo` WHERE `accompaniment_id` = ?";
            }

            // Only index 1 is bound, because the WHERE clause is the only placeholder in the
            // delete statement.
            @Override
            public void bind(SupportSQLiteStatement statement, HomeAccompanimentInfo homeAccompanimentInfo) {
                statement.bindLong(1, homeAccompanimentInfo.getAcpId());
            }
        };
        // The SET list repeats the 41 insert columns in the same order, so indexes 1 to 41 bind
        // exactly as in the insert adapter and index 42 is the WHERE key. accompaniment_id is also
        // set from the same getter, so the key written equals the key matched and the row keeps
        // its id. OR ABORT turns a constraint violation into an exception.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HomeAccompanimentInfo>(roomDatabase) {
            @Override
            public String createQuery() {
                return "UPDATE OR ABORT `HomeAccompanimentInfo` SET `should_add_to_download_queue` = ?,`download_status` = ?,`download_progress` = ?,`zip_path` = ?,`unzip_path` = ?,`insert_time` = ?,`accompaniment_id` = ?,`cover_url` = ?,`song_name` = ?,`singer_name_list_string` = ?,`lyric_url` = ?,`orinigal_song_url` = ?,`pitch_url` = ?,`bitrate` = ?,`duration` = ?,`size` = ?,`album` = ?,`publishYear` = ?,`genre` = ?,`score` = ?,`level` = ?,`area` = ?,`language` = ?,`award` = ?,`quality` = ?,`origin` = ?,`accompaniment_url` = ?,`accompaniment_file_size` = ?,`original_user_uid` = ?,`res_zip_url` = ?,`res_zip_md5` = ?,`accompaniment_file_path` = ?,`pitch_file_path` = ?,`original_file_path` = ?,`ori_user_name` = ?,`default_sound_effect` = ?,`res_zip_url_v2` = ?,`res_zip_md5_v2` = ?,`res_zip_url_v3` = ?,`res_zip_md5_v3` = ?,`ori_song_aac_url` = ? WHERE `accompaniment_id` = ?";
            }

            // Indexes 1 to 41 repeat the insert adapter's binding line for line; a change to
            // either column list must be mirrored in both bind methods.
            @Override
            public void bind(SupportSQLiteStatement statement, HomeAccompanimentInfo homeAccompanimentInfo) {
                statement.bindLong(1, (long) (homeAccompanimentInfo.getShouldAddToDownloadQueue() ? 1 : 0));
                statement.bindLong(2, homeAccompanimentInfo.getDownloadStatus());
                statement.bindLong(3, homeAccompanimentInfo.getDownloadProgress());
                if (homeAccompanimentInfo.getZipPath() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, homeAccompanimentInfo.getZipPath());
                }
                if (homeAccompanimentInfo.getUnzipPath() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, homeAccompanimentInfo.getUnzipPath());
                }
                statement.bindLong(6, homeAccompanimentInfo.getInsertTime());
                // Index 7 rewrites accompaniment_id with the value that index 42 matches, so an
                // update never moves a row to another key.
                statement.bindLong(7, homeAccompanimentInfo.getAcpId());
                if (homeAccompanimentInfo.getCoverUrl() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, homeAccompanimentInfo.getCoverUrl());
                }
                if (homeAccompanimentInfo.getSongName() == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, homeAccompanimentInfo.getSongName());
                }
                if (homeAccompanimentInfo.getSingerNameListString() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, homeAccompanimentInfo.getSingerNameListString());
                }
                if (homeAccompanimentInfo.getLyricUrl() == null) {
                    statement.bindNull(11);
                } else {
                    statement.bindString(11, homeAccompanimentInfo.getLyricUrl());
                }
                if (homeAccompanimentInfo.getOriSongUrl() == null) {
                    statement.bindNull(12);
                } else {
                    statement.bindString(12, homeAccompanimentInfo.getOriSongUrl());
                }
                if (homeAccompanimentInfo.getPitchUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, homeAccompanimentInfo.getPitchUrl());
                }
                statement.bindLong(14, homeAccompanimentInfo.getBitrate());
                statement.bindLong(15, homeAccompanimentInfo.getDuration());
                statement.bindLong(16, homeAccompanimentInfo.getSize());
                if (homeAccompanimentInfo.getAlbum() == null) {
                    statement.bindNull(17);
                } else {
                    statement.bindString(17, homeAccompanimentInfo.getAlbum());
                }
                statement.bindLong(18, homeAccompanimentInfo.getPublishYear());
                statement.bindLong(19, homeAccompanimentInfo.getGenre());
                statement.bindLong(20, homeAccompanimentInfo.getScore());
                statement.bindLong(21, homeAccompanimentInfo.getLevel());
                statement.bindLong(22, homeAccompanimentInfo.getArea());
                statement.bindLong(23, homeAccompanimentInfo.getLanguage());
                statement.bindLong(24, homeAccompanimentInfo.getAward());
                statement.bindLong(25, homeAccompanimentInfo.getQuality());
                statement.bindLong(26, homeAccompanimentInfo.getOrigin());
                if (homeAccompanimentInfo.getAcpUrl() == null) {
                    statement.bindNull(27);
                } else {
                    statement.bindString(27, homeAccompanimentInfo.getAcpUrl());
                }
                statement.bindLong(28, homeAccompanimentInfo.getAcpFileSize());
                statement.bindLong(29, homeAccompanimentInfo.getOriUid());
                if (homeAccompanimentInfo.getResZipUrl() == null) {
                    statement.bindNull(30);
                } else {
                    statement.bindString(30, homeAccompanimentInfo.getResZipUrl());
                }
                if (homeAccompanimentInfo.getResZipMd5() == null) {
                    statement.bindNull(31);
                } else {
                    statement.bindString(31, homeAccompanimentInfo.getResZipMd5());
                }
                if (homeAccompanimentInfo.getAccompanimentFilePath() == null) {
                    statement.bindNull(32);
                } else {
                    statement.bindString(32, homeAccompanimentInfo.getAccompanimentFilePath());
                }
                if (homeAccompanimentInfo.getPitchFilePath() == null) {
                    statement.bindNull(33);
                } else {
                    statement.bindString(33, homeAccompanimentInfo.getPitchFilePath());
                }
                if (homeAccompanimentInfo.getOriginalFilePath() == null) {
                    statement.bindNull(34);
                } else {
                    statement.bindString(34, homeAccompanimentInfo.getOriginalFilePath());
                }
                if (homeAccompanimentInfo.getOriUserName() == null) {
                    statement.bindNull(35);
                } else {
                    statement.bindString(35, homeAccompanimentInfo.getOriUserName());
                }
                if (homeAccompanimentInfo.getDefaultSoundEffect() == null) {
                    statement.bindNull(36);
                } else {
                    statement.bindString(36, homeAccompanimentInfo.getDefaultSoundEffect());
                }
                if (homeAccompanimentInfo.getResZipUrlV2() == null) {
                    statement.bindNull(37);
                } else {
                    statement.bindString(37, homeAccompanimentInfo.getResZipUrlV2());
                }
                if (homeAccompanimentInfo.getResZipMd5V2() == null) {
                    statement.bindNull(38);
                } else {
                    statement.bindString(38, homeAccompanimentInfo.getResZipMd5V2());
                }
                if (homeAccompanimentInfo.getResZipUrlV3() == null) {
                    statement.bindNull(39);
                } else {
                    statement.bindString(39, homeAccompanimentInfo.getResZipUrlV3());
                }
                if (homeAccompanimentInfo.getResZipMd5V3() == null) {
                    statement.bindNull(40);
                } else {
                    statement.bindString(40, homeAccompanimentInfo.getResZipMd5V3());
                }
                if (homeAccompanimentInfo.getOriSongAacUrl() == null) {
                    statement.bindNull(41);
                } else {
                    statement.bindString(41, homeAccompanimentInfo.getOriSongAacUrl());
                }
                // Index 42 fills the WHERE placeholder. An entity with no stored row changes
                // nothing and counts 0 in updateAll's result.
                statement.bindLong(42, homeAccompanimentInfo.getAcpId());
            }
        };
    }

    /**
     * Inserts every given entity in one transaction and returns the new row ids in argument order,
     * one per entity. If any insert throws, control leaves the try before
     * setTransactionSuccessful, so endTransaction rolls back the rows already inserted in this
     * call and nothing is returned. An empty argument list commits an empty transaction and
     * returns an empty list.
     */
    @Override
    public List<Long> insertAll(HomeAccompanimentInfo... homeAccompanimentInfoArr) {
        // Every beginTransaction must be paired with endTransaction; the finally block does this
        // even when an adapter throws.
        this.db.beginTransaction();
        try {
            List<Long> ids = this.insertAdapter.insertAndReturnIdsList(homeAccompanimentInfoArr);
            // Marking success just before returning is what makes endTransaction commit; any
            // earlier exception skips it, and the batch is rolled back.
            this.db.setTransactionSuccessful();
            return ids;
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public int deleteAll(HomeAccompanimentInfo... homeAccompanimentInfoArr) {
        this.db.beginTransaction();
        try {
            int deleted = this.deleteAdapter.handleMultiple(homeAccompanimentInfoArr) + 0;
            // Commit happens only after every entity has been processed, so a failure part way
            // through restores the rows already deleted in this call.
            this.db.setTransactionSuccessful();
            return deleted;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Rewrites each entity's row in one transaction and returns the sum of rows changed. Entities
     * with no stored row add 0, so comparing the result with the argument count shows how many had
     * no match. A constraint failure on any entity rolls back every update of the call.
     */
    @Override
    public int updateAll(HomeAccompanimentInfo... homeAccompanimentInfoArr) {
        this.db.beginTransaction();
        try {
            int updated = this.updateAdapter.handleMultiple(homeAccompanimentInfoArr) + 0;
            this.db.setTransactionSuccessful();
            return updated;
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * Returns a Flowable of the whole table ordered by insert_time ascending, oldest first; rows
     * with equal insert_time come in no defined order. Room runs the query when the Flowable is
     * subscribed and again after each committed change to HomeAccompanimentInfo. Each run emits a
     * new list, and earlier emitted lists are not modified.
     */
    @Override
    public Flowable<List<HomeAccompanimentInfo>> observeAll() {
        // Acquired from Room's shared query pool with zero arguments. It is not released here,
        // because the Flowable reruns the same query on every table change; it goes back to the
        // pool only through the callable's finalize.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from HomeAccompanimentInfo order by insert_time", 0);
        // The table-name array tells Room's invalidation tracker which table to watch. A query
        // that read other tables would need them listed here to be refreshed when they change.
        return RxRoom.createFlowable(this.db, new String[]{"HomeAccompanimentInfo"}, new Callable() {
            // Releases the pooled query once this callable is garbage-collected.
            @Override
            protected void finalize() {
                query.release();
            }

            // Runs the pooled query once and maps every row to a new HomeAccompanimentInfo; RxRoom
            // reaches it through call on each rerun.
            public List<HomeAccompanimentInfo> queryAll() throws Exception {
                // Each run opens a new cursor for the same query object, so repeated emissions
                // never share cursor position or state.
                Cursor cursor = HomeAccompanimentDaoImpl.this.db.query(query);
                try {
                    // Column indexes are looked up by name once per run, before the loop, rather
                    // than for each row. A column missing from the table throws
                    // IllegalArgumentException here, before any row is read.
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("should_add_to_download_queue");
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("download_status");
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("download_progress");
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("zip_path");
                    int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("unzip_path");
                    int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("insert_time");
                    int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("accompaniment_id");
                    int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("cover_url");
                    int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("song_name");
                    int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("singer_name_list_string");
                    int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("lyric_url");
                    int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("orinigal_song_url");
                    int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("pitch_url");
                    int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("bitrate");
                    int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("duration");
                    int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("size");
                    int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("album");
                    int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("publishYear");
                    int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("genre");
                    int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow("score");
                    int columnIndexOrThrow21 = cursor.getColumnIndexOrThrow("level");
                    int columnIndexOrThrow22 = cursor.getColumnIndexOrThrow("area");
                    int columnIndexOrThrow23 = cursor.getColumnIndexOrThrow("language");
                    int columnIndexOrThrow24 = cursor.getColumnIndexOrThrow("award");
                    int columnIndexOrThrow25 = cursor.getColumnIndexOrThrow("quality");
                    int columnIndexOrThrow26 = cursor.getColumnIndexOrThrow("origin");
                    int columnIndexOrThrow27 = cursor.getColumnIndexOrThrow("accompaniment_url");
                    int columnIndexOrThrow28 = cursor.getColumnIndexOrThrow("accompaniment_file_size");
                    int columnIndexOrThrow29 = cursor.getColumnIndexOrThrow("original_user_uid");
                    int columnIndexOrThrow30 = cursor.getColumnIndexOrThrow("res_zip_url");
                    int columnIndexOrThrow31 = cursor.getColumnIndexOrThrow("res_zip_md5");
                    int columnIndexOrThrow32 = cursor.getColumnIndexOrThrow("accompaniment_file_path");
                    int columnIndexOrThrow33 = cursor.getColumnIndexOrThrow("pitch_file_path");
                    int columnIndexOrThrow34 = cursor.getColumnIndexOrThrow("original_file_path");
                    int columnIndexOrThrow35 = cursor.getColumnIndexOrThrow("ori_user_name");
                    int columnIndexOrThrow36 = cursor.getColumnIndexOrThrow("default_sound_effect");
                    int columnIndexOrThrow37 = cursor.getColumnIndexOrThrow("res_zip_url_v2");
                    int columnIndexOrThrow38 = cursor.getColumnIndexOrThrow("res_zip_md5_v2");
                    int columnIndexOrThrow39 = cursor.getColumnIndexOrThrow("res_zip_url_v3");
                    int columnIndexOrThrow40 = cursor.getColumnIndexOrThrow("res_zip_md5_v3");
                    int columnIndexOrThrow41 = cursor.getColumnIndexOrThrow("ori_song_aac_url");
                    // Presized to the row count, so adding rows never grows the list. An empty
                    // table yields an empty list, not null.
                    List<HomeAccompanimentInfo> arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        boolean shouldAddToDownloadQueue;
                        HomeAccompanimentInfo homeAccompanimentInfo = new HomeAccompanimentInfo();
                        // Any nonzero stored value counts as true: a stored 1 or 2 both read as
                        // true, and only 0 reads as false.
                        if (cursor.getInt(columnIndexOrThrow) != 0) {
                            shouldAddToDownloadQueue = true;
                        } else {
                            shouldAddToDownloadQueue = false;
                        }
                        homeAccompanimentInfo.setShouldAddToDownloadQueue(shouldAddToDownloadQueue);
                        homeAccompanimentInfo.setDownloadStatus(cursor.getInt(columnIndexOrThrow2));
                        homeAccompanimentInfo.setDownloadProgress(cursor.getInt(columnIndexOrThrow3));
                        // String columns written with bindNull come back as null from getString,
                        // so nullable fields keep their null through a round trip.
                        homeAccompanimentInfo.setZipPath(cursor.getString(columnIndexOrThrow4));
                        homeAccompanimentInfo.setUnzipPath(cursor.getString(columnIndexOrThrow5));
                        // Each column is read with getInt or getLong to match its setter's type;
                        // insert_time, accompaniment_id, size, publishYear,
                        // accompaniment_file_size and original_user_uid use getLong.
                        homeAccompanimentInfo.setInsertTime(cursor.getLong(columnIndexOrThrow6));
                        homeAccompanimentInfo.setAcpId(cursor.getLong(columnIndexOrThrow7));
                        homeAccompanimentInfo.setCoverUrl(cursor.getString(columnIndexOrThrow8));
                        homeAccompanimentInfo.setSongName(cursor.getString(columnIndexOrThrow9));
                        homeAccompanimentInfo.setSingerNameListString(cursor.getString(columnIndexOrThrow10));
                        homeAccompanimentInfo.setLyricUrl(cursor.getString(columnIndexOrThrow11));
                        homeAccompanimentInfo.setOriSongUrl(cursor.getString(columnIndexOrThrow12));
                        homeAccompanimentInfo.setPitchUrl(cursor.getString(columnIndexOrThrow13));
                        homeAccompanimentInfo.setBitrate(cursor.getInt(columnIndexOrThrow14));
                        homeAccompanimentInfo.setDuration(cursor.getInt(columnIndexOrThrow15));
                        homeAccompanimentInfo.setSize(cursor.getLong(columnIndexOrThrow16));
                        homeAccompanimentInfo.setAlbum(cursor.getString(columnIndexOrThrow17));
                        homeAccompanimentInfo.setPublishYear(cursor.getLong(columnIndexOrThrow18));
                        homeAccompanimentInfo.setGenre(cursor.getInt(columnIndexOrThrow19));
                        homeAccompanimentInfo.setScore(cursor.getInt(columnIndexOrThrow20));
                        homeAccompanimentInfo.setLevel(cursor.getInt(columnIndexOrThrow21));
                        homeAccompanimentInfo.setArea(cursor.getInt(columnIndexOrThrow22));
                        homeAccompanimentInfo.setLanguage(cursor.getInt(columnIndexOrThrow23));
                        homeAccompanimentInfo.setAward(cursor.getInt(columnIndexOrThrow24));
                        homeAccompanimentInfo.setQuality(cursor.getInt(columnIndexOrThrow25));
                        homeAccompanimentInfo.setOrigin(cursor.getInt(columnIndexOrThrow26));
                        homeAccompanimentInfo.setAcpUrl(cursor.getString(columnIndexOrThrow27));
                        homeAccompanimentInfo.setAcpFileSize(cursor.getLong(columnIndexOrThrow28));
                        homeAccompanimentInfo.setOriUid(cursor.getLong(columnIndexOrThrow29));
                        homeAccompanimentInfo.setResZipUrl(cursor.getString(columnIndexOrThrow30));
                        homeAccompanimentInfo.setResZipMd5(cursor.getString(columnIndexOrThrow31));
                        homeAccompanimentInfo.setAccompanimentFilePath(cursor.getString(columnIndexOrThrow32));
                        homeAccompanimentInfo.setPitchFilePath(cursor.getString(columnIndexOrThrow33));
                        homeAccompanimentInfo.setOriginalFilePath(cursor.getString(columnIndexOrThrow34));
                        homeAccompanimentInfo.setOriUserName(cursor.getString(columnIndexOrThrow35));
                        homeAccompanimentInfo.setDefaultSoundEffect(cursor.getString(columnIndexOrThrow36));
                        homeAccompanimentInfo.setResZipUrlV2(cursor.getString(columnIndexOrThrow37));
                        homeAccompanimentInfo.setResZipMd5V2(cursor.getString(columnIndexOrThrow38));
                        homeAccompanimentInfo.setResZipUrlV3(cursor.getString(columnIndexOrThrow39));
                        homeAccompanimentInfo.setResZipMd5V3(cursor.getString(columnIndexOrThrow40));
                        homeAccompanimentInfo.setOriSongAacUrl(cursor.getString(columnIndexOrThrow41));
                        // Rows are appended in cursor order, so the list keeps the ascending
                        // insert_time order of the SQL.
                        arrayList.add(homeAccompanimentInfo);
                    }
                    return arrayList;
                } finally {
                    // The cursor is closed on every path, including a mapping exception. The
                    // pooled query stays acquired for the next rerun.
                    cursor.close();
                }
            }

            // The raw Callable means the compiler does not check the element type, so call must
            // keep returning a List of HomeAccompanimentInfo for the declared Flowable type to
            // hold.
            @Override
            public Object call() throws Exception {
                return queryAll();
            }
        });
    }

    /**
     * Returns a live page of rows ordered by insert_time descending, newest first, skipping offset
     * rows and taking at most limit. Example: limit 20 and offset 40 gives the 41st to 60th newest
     * rows, and an offset past the last row gives an empty list. Room reruns the page after each
     * table change, so a new insert shifts the rows already in the page down by one position.
     */
    @Override
    public Flowable<List<HomeAccompanimentInfo>> queryPage(int limit, int offset) {
        // Two placeholders, bound in order: the first is the LIMIT and the second the OFFSET.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from HomeAccompanimentInfo order by insert_time desc limit ? offset ?", 2);
        // Arguments are bound once here, so the page boundaries stay fixed for the life of this
        // Flowable; another page needs a new call. SQLite treats a negative LIMIT as no upper
        // bound.
        query.bindLong(1, limit);
        query.bindLong(2, offset);
        return RxRoom.createFlowable(this.db, new String[]{"HomeAccompanimentInfo"}, new Callable() {
            // Releases the pooled query once this callable is garbage-collected.
            @Override
            protected void finalize() {
                query.release();
            }

            // Uses the same row mapping as observeAll's callable. Only the SQL differs, which
            // changes which rows reach the loop and in what order.
            public List<HomeAccompanimentInfo> queryAll() throws Exception {
                Cursor cursor = HomeAccompanimentDaoImpl.this.db.query(query);
                try {
                    int columnIndexOrThrow = cursor.getColumnIndexOrThrow("should_add_to_download_queue");
                    int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("download_status");
                    int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("download_progress");
                    int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("zip_path");
                    int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("unzip_path");
                    int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("insert_time");
                    int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("accompaniment_id");
                    int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("cover_url");
                    int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("song_name");
                    int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("singer_name_list_string");
                    int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("lyric_url");
                    int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("orinigal_song_url");
                    int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("pitch_url");
                    int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("bitrate");
                    int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("duration");
                    int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("size");
                    int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("album");
                    int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("publishYear");
                    int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("genre");
                    int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow("score");
                    int columnIndexOrThrow21 = cursor.getColumnIndexOrThrow("level");
                    int columnIndexOrThrow22 = cursor.getColumnIndexOrThrow("area");
                    int columnIndexOrThrow23 = cursor.getColumnIndexOrThrow("language");
                    int columnIndexOrThrow24 = cursor.getColumnIndexOrThrow("award");
                    int columnIndexOrThrow25 = cursor.getColumnIndexOrThrow("quality");
                    int columnIndexOrThrow26 = cursor.getColumnIndexOrThrow("origin");
                    int columnIndexOrThrow27 = cursor.getColumnIndexOrThrow("accompaniment_url");
                    int columnIndexOrThrow28 = cursor.getColumnIndexOrThrow("accompaniment_file_size");
                    int columnIndexOrThrow29 = cursor.getColumnIndexOrThrow("original_user_uid");
                    int columnIndexOrThrow30 = cursor.getColumnIndexOrThrow("res_zip_url");
                    int columnIndexOrThrow31 = cursor.getColumnIndexOrThrow("res_zip_md5");
                    int columnIndexOrThrow32 = cursor.getColumnIndexOrThrow("accompaniment_file_path");
                    int columnIndexOrThrow33 = cursor.getColumnIndexOrThrow("pitch_file_path");
                    int columnIndexOrThrow34 = cursor.getColumnIndexOrThrow("original_file_path");
                    int columnIndexOrThrow35 = cursor.getColumnIndexOrThrow("ori_user_name");
                    int columnIndexOrThrow36 = cursor.getColumnIndexOrThrow("default_sound_effect");
                    int columnIndexOrThrow37 = cursor.getColumnIndexOrThrow("res_zip_url_v2");
                    int columnIndexOrThrow38 = cursor.getColumnIndexOrThrow("res_zip_md5_v2");
                    int columnIndexOrThrow39 = cursor.getColumnIndexOrThrow("res_zip_url_v3");
                    int columnIndexOrThrow40 = cursor.getColumnIndexOrThrow("res_zip_md5_v3");
                    int columnIndexOrThrow41 = cursor.getColumnIndexOrThrow("ori_song_aac_url");
                    // Presized to the page's row count, which is at most limit. An empty page
                    // yields an empty list.
                    List<HomeAccompanimentInfo> arrayList = new ArrayList(cursor.getCount());
                    while (cursor.moveToNext()) {
                        boolean shouldAddToDownloadQueue;
                        HomeAccompanimentInfo homeAccompanimentInfo = new HomeAccompanimentInfo();
                        // Any nonzero stored value maps to true, matching the 1 and 0 written by
                        // the adapters.
                        if (cursor.getInt(columnIndexOrThrow) != 0) {
                            shouldAddToDownloadQueue = true;
                        } else {
                            shouldAddToDownloadQueue = false;
                        }
                        homeAccompanimentInfo.setShouldAddToDownloadQueue(shouldAddToDownloadQueue);
                        homeAccompanimentInfo.setDownloadStatus(cursor.getInt(columnIndexOrThrow2));
                        homeAccompanimentInfo.setDownloadProgress(cursor.getInt(columnIndexOrThrow3));
                        homeAccompanimentInfo.setZipPath(cursor.getString(columnIndexOrThrow4));
                        homeAccompanimentInfo.setUnzipPath(cursor.getString(columnIndexOrThrow5));
                        homeAccompanimentInfo.setInsertTime(cursor.getLong(columnIndexOrThrow6));
                        homeAccompanimentInfo.setAcpId(cursor.getLong(columnIndexOrThrow7));
                        homeAccompanimentInfo.setCoverUrl(cursor.getString(columnIndexOrThrow8));
                        homeAccompanimentInfo.setSongName(cursor.getString(columnIndexOrThrow9));
                        homeAccompanimentInfo.setSingerNameListString(cursor.getString(columnIndexOrThrow10));
                        homeAccompanimentInfo.setLyricUrl(cursor.getString(columnIndexOrThrow11));
                        homeAccompanimentInfo.setOriSongUrl(cursor.getString(columnIndexOrThrow12));
                        homeAccompanimentInfo.setPitchUrl(cursor.getString(columnIndexOrThrow13));
                        homeAccompanimentInfo.setBitrate(cursor.getInt(columnIndexOrThrow14));
                        homeAccompanimentInfo.setDuration(cursor.getInt(columnIndexOrThrow15));
                        homeAccompanimentInfo.setSize(cursor.getLong(columnIndexOrThrow16));
                        homeAccompanimentInfo.setAlbum(cursor.getString(columnIndexOrThrow17));
                        homeAccompanimentInfo.setPublishYear(cursor.getLong(columnIndexOrThrow18));
                        homeAccompanimentInfo.setGenre(cursor.getInt(columnIndexOrThrow19));
                        homeAccompanimentInfo.setScore(cursor.getInt(columnIndexOrThrow20));
                        homeAccompanimentInfo.setLevel(cursor.getInt(columnIndexOrThrow21));
                        homeAccompanimentInfo.setArea(cursor.getInt(columnIndexOrThrow22));
                        homeAccompanimentInfo.setLanguage(cursor.getInt(columnIndexOrThrow23));
                        homeAccompanimentInfo.setAward(cursor.getInt(columnIndexOrThrow24));
                        homeAccompanimentInfo.setQuality(cursor.getInt(columnIndexOrThrow25));
                        homeAccompanimentInfo.setOrigin(cursor.getInt(columnIndexOrThrow26));
                        homeAccompanimentInfo.setAcpUrl(cursor.getString(columnIndexOrThrow27));
                        homeAccompanimentInfo.setAcpFileSize(cursor.getLong(columnIndexOrThrow28));
                        homeAccompanimentInfo.setOriUid(cursor.getLong(columnIndexOrThrow29));
                        homeAccompanimentInfo.setResZipUrl(cursor.getString(columnIndexOrThrow30));
                        homeAccompanimentInfo.setResZipMd5(cursor.getString(columnIndexOrThrow31));
                        homeAccompanimentInfo.setAccompanimentFilePath(cursor.getString(columnIndexOrThrow32));
                        homeAccompanimentInfo.setPitchFilePath(cursor.getString(columnIndexOrThrow33));
                        homeAccompanimentInfo.setOriginalFilePath(cursor.getString(columnIndexOrThrow34));
                        homeAccompanimentInfo.setOriUserName(cursor.getString(columnIndexOrThrow35));
                        homeAccompanimentInfo.setDefaultSoundEffect(cursor.getString(columnIndexOrThrow36));
                        homeAccompanimentInfo.setResZipUrlV2(cursor.getString(columnIndexOrThrow37));
                        homeAccompanimentInfo.setResZipMd5V2(cursor.getString(columnIndexOrThrow38));
                        homeAccompanimentInfo.setResZipUrlV3(cursor.getString(columnIndexOrThrow39));
                        homeAccompanimentInfo.setResZipMd5V3(cursor.getString(columnIndexOrThrow40));
                        homeAccompanimentInfo.setOriSongAacUrl(cursor.getString(columnIndexOrThrow41));
                        // Appending in cursor order keeps the descending insert_time order within
                        // the page.
                        arrayList.add(homeAccompanimentInfo);
                    }
                    return arrayList;
                } finally {
                    // Only the cursor is closed after each run; the query must stay acquired
                    // because its bound limit and offset are reused on every rerun.
                    cursor.close();
                }
            }

            // RxRoom calls this on subscription and after each invalidation of
            // HomeAccompanimentInfo; it returns a fresh page list each time.
            @Override
            public Object call() throws Exception {
                return queryAll();
            }
        });
    }

    /**
     * Reads the row with the given accompaniment_id synchronously on the calling thread, and
     * returns it or null when no row matches. Unlike observeAll and queryPage it does not follow
     * later changes. It gives its pooled query back as soon as the read ends.
     */
    @Override
    public HomeAccompanimentInfo queryById(long accompanimentId) {
        HomeAccompanimentInfo homeAccompanimentInfo;
        // Acquired with one argument slot for the id. This query runs only once, so it is released
        // in the finally block instead of through finalize.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("select * from HomeAccompanimentInfo where accompaniment_id = ?", 1);
        query.bindLong(1, accompanimentId);
        // The query runs immediately, outside any transaction opened by this class.
        Cursor cursor = this.db.query(query);
        try {
            // A column missing from the table throws here. The finally block still closes the
            // cursor and releases the query.
            int columnIndexOrThrow = cursor.getColumnIndexOrThrow("should_add_to_download_queue");
            int columnIndexOrThrow2 = cursor.getColumnIndexOrThrow("download_status");
            int columnIndexOrThrow3 = cursor.getColumnIndexOrThrow("download_progress");
            int columnIndexOrThrow4 = cursor.getColumnIndexOrThrow("zip_path");
            int columnIndexOrThrow5 = cursor.getColumnIndexOrThrow("unzip_path");
            int columnIndexOrThrow6 = cursor.getColumnIndexOrThrow("insert_time");
            int columnIndexOrThrow7 = cursor.getColumnIndexOrThrow("accompaniment_id");
            int columnIndexOrThrow8 = cursor.getColumnIndexOrThrow("cover_url");
            int columnIndexOrThrow9 = cursor.getColumnIndexOrThrow("song_name");
            int columnIndexOrThrow10 = cursor.getColumnIndexOrThrow("singer_name_list_string");
            int columnIndexOrThrow11 = cursor.getColumnIndexOrThrow("lyric_url");
            int columnIndexOrThrow12 = cursor.getColumnIndexOrThrow("orinigal_song_url");
            int columnIndexOrThrow13 = cursor.getColumnIndexOrThrow("pitch_url");
            int columnIndexOrThrow14 = cursor.getColumnIndexOrThrow("bitrate");
            int columnIndexOrThrow15 = cursor.getColumnIndexOrThrow("duration");
            int columnIndexOrThrow16 = cursor.getColumnIndexOrThrow("size");
            int columnIndexOrThrow17 = cursor.getColumnIndexOrThrow("album");
            int columnIndexOrThrow18 = cursor.getColumnIndexOrThrow("publishYear");
            int columnIndexOrThrow19 = cursor.getColumnIndexOrThrow("genre");
            int columnIndexOrThrow20 = cursor.getColumnIndexOrThrow("score");
            int columnIndexOrThrow21 = cursor.getColumnIndexOrThrow("level");
            int columnIndexOrThrow22 = cursor.getColumnIndexOrThrow("area");
            int columnIndexOrThrow23 = cursor.getColumnIndexOrThrow("language");
            int columnIndexOrThrow24 = cursor.getColumnIndexOrThrow("award");
            int columnIndexOrThrow25 = cursor.getColumnIndexOrThrow("quality");
            int columnIndexOrThrow26 = cursor.getColumnIndexOrThrow("origin");
            int columnIndexOrThrow27 = cursor.getColumnIndexOrThrow("accompaniment_url");
            int columnIndexOrThrow28 = cursor.getColumnIndexOrThrow("accompaniment_file_size");
            int columnIndexOrThrow29 = cursor.getColumnIndexOrThrow("original_user_uid");
            int columnIndexOrThrow30 = cursor.getColumnIndexOrThrow("res_zip_url");
            int columnIndexOrThrow31 = cursor.getColumnIndexOrThrow("res_zip_md5");
            int columnIndexOrThrow32 = cursor.getColumnIndexOrThrow("accompaniment_file_path");
            int columnIndexOrThrow33 = cursor.getColumnIndexOrThrow("pitch_file_path");
            int columnIndexOrThrow34 = cursor.getColumnIndexOrThrow("original_file_path");
            int columnIndexOrThrow35 = cursor.getColumnIndexOrThrow("ori_user_name");
            int columnIndexOrThrow36 = cursor.getColumnIndexOrThrow("default_sound_effect");
            int columnIndexOrThrow37 = cursor.getColumnIndexOrThrow("res_zip_url_v2");
            int columnIndexOrThrow38 = cursor.getColumnIndexOrThrow("res_zip_md5_v2");
            int columnIndexOrThrow39 = cursor.getColumnIndexOrThrow("res_zip_url_v3");
            int columnIndexOrThrow40 = cursor.getColumnIndexOrThrow("res_zip_md5_v3");
            int columnIndexOrThrow41 = cursor.getColumnIndexOrThrow("ori_song_aac_url");
            // moveToFirst returns false for an empty result, which is the only path to a null
            // return. If several rows shared the id, only the first would be read.
            if (cursor.moveToFirst()) {
                homeAccompanimentInfo = new HomeAccompanimentInfo();
                // Nonzero means true, as in the list readers.
                boolean shouldAddToDownloadQueue = cursor.getInt(columnIndexOrThrow) != 0;
                homeAccompanimentInfo.setShouldAddToDownloadQueue(shouldAddToDownloadQueue);
                homeAccompanimentInfo.setDownloadStatus(cursor.getInt(columnIndexOrThrow2));
                homeAccompanimentInfo.setDownloadProgress(cursor.getInt(columnIndexOrThrow3));
                homeAccompanimentInfo.setZipPath(cursor.getString(columnIndexOrThrow4));
                homeAccompanimentInfo.setUnzipPath(cursor.getString(columnIndexOrThrow5));
                homeAccompanimentInfo.setInsertTime(cursor.getLong(columnIndexOrThrow6));
                homeAccompanimentInfo.setAcpId(cursor.getLong(columnIndexOrThrow7));
                homeAccompanimentInfo.setCoverUrl(cursor.getString(columnIndexOrThrow8));
                homeAccompanimentInfo.setSongName(cursor.getString(columnIndexOrThrow9));
                homeAccompanimentInfo.setSingerNameListString(cursor.getString(columnIndexOrThrow10));
                homeAccompanimentInfo.setLyricUrl(cursor.getString(columnIndexOrThrow11));
                homeAccompanimentInfo.setOriSongUrl(cursor.getString(columnIndexOrThrow12));
                homeAccompanimentInfo.setPitchUrl(cursor.getString(columnIndexOrThrow13));
                homeAccompanimentInfo.setBitrate(cursor.getInt(columnIndexOrThrow14));
                homeAccompanimentInfo.setDuration(cursor.getInt(columnIndexOrThrow15));
                homeAccompanimentInfo.setSize(cursor.getLong(columnIndexOrThrow16));
                homeAccompanimentInfo.setAlbum(cursor.getString(columnIndexOrThrow17));
                homeAccompanimentInfo.setPublishYear(cursor.getLong(columnIndexOrThrow18));
                homeAccompanimentInfo.setGenre(cursor.getInt(columnIndexOrThrow19));
                homeAccompanimentInfo.setScore(cursor.getInt(columnIndexOrThrow20));
                homeAccompanimentInfo.setLevel(cursor.getInt(columnIndexOrThrow21));
                homeAccompanimentInfo.setArea(cursor.getInt(columnIndexOrThrow22));
                homeAccompanimentInfo.setLanguage(cursor.getInt(columnIndexOrThrow23));
                homeAccompanimentInfo.setAward(cursor.getInt(columnIndexOrThrow24));
                homeAccompanimentInfo.setQuality(cursor.getInt(columnIndexOrThrow25));
                homeAccompanimentInfo.setOrigin(cursor.getInt(columnIndexOrThrow26));
                homeAccompanimentInfo.setAcpUrl(cursor.getString(columnIndexOrThrow27));
                homeAccompanimentInfo.setAcpFileSize(cursor.getLong(columnIndexOrThrow28));
                homeAccompanimentInfo.setOriUid(cursor.getLong(columnIndexOrThrow29));
                homeAccompanimentInfo.setResZipUrl(cursor.getString(columnIndexOrThrow30));
                homeAccompanimentInfo.setResZipMd5(cursor.getString(columnIndexOrThrow31));
                homeAccompanimentInfo.setAccompanimentFilePath(cursor.getString(columnIndexOrThrow32));
                homeAccompanimentInfo.setPitchFilePath(cursor.getString(columnIndexOrThrow33));
                homeAccompanimentInfo.setOriginalFilePath(cursor.getString(columnIndexOrThrow34));
                homeAccompanimentInfo.setOriUserName(cursor.getString(columnIndexOrThrow35));
                homeAccompanimentInfo.setDefaultSoundEffect(cursor.getString(columnIndexOrThrow36));
                homeAccompanimentInfo.setResZipUrlV2(cursor.getString(columnIndexOrThrow37));
                homeAccompanimentInfo.setResZipMd5V2(cursor.getString(columnIndexOrThrow38));
                homeAccompanimentInfo.setResZipUrlV3(cursor.getString(columnIndexOrThrow39));
                homeAccompanimentInfo.setResZipMd5V3(cursor.getString(columnIndexOrThrow40));
                homeAccompanimentInfo.setOriSongAacUrl(cursor.getString(columnIndexOrThrow41));
            } else {
                homeAccompanimentInfo = null;
            }
            return homeAccompanimentInfo;
        } finally {
            // The cursor is closed and the query returned to Room's pool on every path. After
            // release the query object may be handed out again by acquire, so it must not be used
            // afterwards.
            cursor.close();
            query.release();
        }
    }
}
