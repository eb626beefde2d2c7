/*
 * Stores MvInfo records in the MvInfo table of a Room database and reads them back. The
 * constructor builds three statement adapters, one each for insert, delete and update. Each
 * adapter's bind method copies an MvInfo's getters into numbered SQL parameters. insertAll,
 * deleteAll and updateAll wrap their adapter call in a transaction, so a batch is kept or dropped
 * as a whole. The reads turn each cursor row back into a new MvInfo through its setters, either
 * once (queryAll, queryById) or as a Flowable that runs the query again whenever the table changes
 * (observeAll). Every delete, update and lookup finds its rows by mv_id.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import tv.lorvenor.main.bean.MvInfo;

/**
 * Every public method overrides MvDao. The database field is also read directly by
 * MvInfoFirstLoader in this package.
 */
public class MvInfoDao implements MvDao {

    /**
     * Package-private rather than private so MvInfoFirstLoader can run queries on the same
     * database; every method here uses it for transactions or queries.
     */
    final RoomDatabase __db;
    /**
     * Each adapter is created once in the constructor and reused by every batch call, so its SQL
     * and bind order stay fixed for the life of this object.
     */
    private final EntityInsertionAdapter __insertionAdapterOfMvInfo;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfMvInfo;
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfMvInfo;

    public MvInfoDao(RoomDatabase db) {
        this.__db = db;
        // The column list in createQuery and the parameter numbers in bind must line up one for
        // one, 18 in all; a new MvInfo column means editing both places in the same order.
        this.__insertionAdapterOfMvInfo = new EntityInsertionAdapter<MvInfo>(db) {
            @Override
            public String createQuery() {
                // OR ABORT makes a constraint conflict throw and undo this statement, for example
                // a second row with an mv_id already stored if that column is unique; insertAll
                // then rolls back the whole batch.
                return "INSERT OR ABORT INTO `MvInfo`(`download_status`,`download_progress`,`video_path`,`video_md5`,`video_selected_url`,`acp_audio_path`,`acp_audio_md5`,`acp_audio_selected_url`,`ori_song_audio_path`,`ori_song_audio_md5`,`ori_song_audio_selected_url`,`insert_time`,`mv_id`,`song_name`,`cover_url`,`singer_name_list_string`,`upload_user_name`,`during`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MvInfo value) {
                // The numeric fields go straight to bindLong with no null check. Only the String
                // fields below are tested, because bindString does not accept null, so SQL NULL
                // has to be bound explicitly.
                stmt.bindLong(1, value.getDownloadStatus());
                stmt.bindLong(2, value.getDownloadProgress());
                // Each nullable String follows this pattern: a null getter result is stored as SQL
                // NULL in its slot. For example, a record without a video path leaves parameter 3
                // NULL while the other slots are still bound.
                if (value.getVideoPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getVideoPath());
                }
                if (value.getVideoMd5() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoMd5());
                }
                if (value.getVideoSelectedUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVideoSelectedUrl());
                }
                if (value.getAcpAudioPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAcpAudioPath());
                }
                if (value.getAcpAudioMd5() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAcpAudioMd5());
                }
                if (value.getAcpAudioSelectedUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAcpAudioSelectedUrl());
                }
                if (value.getOriSongAudioPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOriSongAudioPath());
                }
                if (value.getOriSongAudioMd5() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getOriSongAudioMd5());
                }
                if (value.getOriSongAudioSelectedUrl() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getOriSongAudioSelectedUrl());
                }
                // insert_time is the sort key that observeAll and queryAll order by, highest value
                // first.
                stmt.bindLong(12, value.getInsertTime());
                stmt.bindLong(13, value.getMvId());
                if (value.getSongName() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getSongName());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getCoverUrl());
                }
                if (value.getSingerNameListString() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSingerNameListString());
                }
                if (value.getUploadUserName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUploadUserName());
                }
                // Slot 18 fills the `during` column from getDuration, and the reads map it back
                // through setDuration; the column and property names differ, and both sides must
                // keep that pairing.
                stmt.bindLong(18, value.getDuration());
            }
        };
        // Binds only the mv_id, so the other fields of the passed MvInfo are ignored; any object
        // with the right id removes the row.
        this.__deletionAdapterOfMvInfo = new EntityDeletionOrUpdateAdapter<MvInfo>(db) {
            @Override
            public String createQuery() {
                return "DELETE FROM `MvInfo` WHERE `mv_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MvInfo value) {
                stmt.bindLong(1, value.getMvId());
            }
        };
        // Sets all 18 columns from the object and finds the row by mv_id. A partly filled MvInfo
        // therefore overwrites the stored values with whatever its getters return, nulls included.
        this.__updateAdapterOfMvInfo = new EntityDeletionOrUpdateAdapter<MvInfo>(db) {
            @Override
            public String createQuery() {
                // mv_id appears in SET and in WHERE with the same value, so an update keeps the
                // row's id. A record whose id is not stored changes nothing and is not inserted.
                return "UPDATE OR ABORT `MvInfo` SET `download_status` = ?,`download_progress` = ?,`video_path` = ?,`video_md5` = ?,`video_selected_url` = ?,`acp_audio_path` = ?,`acp_audio_md5` = ?,`acp_audio_selected_url` = ?,`ori_song_audio_path` = ?,`ori_song_audio_md5` = ?,`ori_song_audio_selected_url` = ?,`insert_time` = ?,`mv_id` = ?,`song_name` = ?,`cover_url` = ?,`singer_name_list_string` = ?,`upload_user_name` = ?,`during` = ? WHERE `mv_id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, MvInfo value) {
                stmt.bindLong(1, value.getDownloadStatus());
                stmt.bindLong(2, value.getDownloadProgress());
                if (value.getVideoPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getVideoPath());
                }
                if (value.getVideoMd5() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getVideoMd5());
                }
                if (value.getVideoSelectedUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getVideoSelectedUrl());
                }
                if (value.getAcpAudioPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getAcpAudioPath());
                }
                if (value.getAcpAudioMd5() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getAcpAudioMd5());
                }
                if (value.getAcpAudioSelectedUrl() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getAcpAudioSelectedUrl());
                }
                if (value.getOriSongAudioPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getOriSongAudioPath());
                }
                if (value.getOriSongAudioMd5() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getOriSongAudioMd5());
                }
                if (value.getOriSongAudioSelectedUrl() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getOriSongAudioSelectedUrl());
                }
                stmt.bindLong(12, value.getInsertTime());
                stmt.bindLong(13, value.getMvId());
                if (value.getSongName() == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindString(14, value.getSongName());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(15);
                } else {
                    stmt.bindString(15, value.getCoverUrl());
                }
                if (value.getSingerNameListString() == null) {
                    stmt.bindNull(16);
                } else {
                    stmt.bindString(16, value.getSingerNameListString());
                }
                if (value.getUploadUserName() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUploadUserName());
                }
                stmt.bindLong(18, value.getDuration());
                
                    // Parameter 19 is the WHERE key; it must stay last because it fills the final
                    // ? in the query above.
                    stmt.bindLong(19, value.getMvId());
            }
        };
    }

    /**
     * Inserts all records in one transaction and returns their SQLite row ids in argument order.
     * If any insert aborts, the exception skips setTransactionSuccessful, so endTransaction rolls
     * back the rows already written and nothing is returned.
     */
    @Override
    public List<Long> insertAll(MvInfo... mvInfos) {
        // beginTransaction comes before the try, so the finally block only ends a transaction that
        // actually started.
        __db.beginTransaction();
        try {
            List<Long> _result = __insertionAdapterOfMvInfo.insertAndReturnIdsList(mvInfos);
            // Marking success before returning is what makes endTransaction commit instead of
            // rolling back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Deletes each record by its mv_id and returns the total number of rows removed. Ids that are
     * not stored count zero, so three records of which one is absent return 2; an empty argument
     * deletes nothing and returns 0.
     */
    @Override
    public int deleteAll(MvInfo... mvInfos) {
        __db.beginTransaction();
        try {
            int _total = 0;
            _total += __deletionAdapterOfMvInfo.handleMultiple(mvInfos);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Rewrites each record's row in one transaction and returns how many rows changed. Records
     * with no stored mv_id add 0 to the count rather than being inserted.
     */
    @Override
    public int updateAll(MvInfo... mvInfos) {
        __db.beginTransaction();
        try {
            int _total = 0;
            
        _total += __updateAdapterOfMvInfo.handleMultiple(mvInfos);
            __db.setTransactionSuccessful();
            return _total;
        } finally {
            __db.endTransaction();
        }
    }

    /**
     * Emits the whole table ordered by insert_time, highest first, and emits again after writes
     * that invalidate MvInfo, such as insertAll, deleteAll or updateAll on this database.
     */
    @Override
    public Flowable<List<MvInfo>> observeAll() {
        // The query is acquired once and reused each time the callable below runs again, which is
        // why call closes only the cursor and leaves the statement unreleased.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from MvInfo order by insert_time desc", 0);
        // RxRoom watches the tables named in this array. A query that also read another table
        // would need that name here to emit again when that table changes.
        return RxRoom.createFlowable(__db, new String[]{"MvInfo"}, new Callable<List<MvInfo>>() {
            @Override
            public List<MvInfo> call() throws Exception {
                // Runs on each emission and builds a fresh cursor and list every time, so a list
                // already emitted is not changed by later ones.
                final Cursor _cursor = __db.query(_statement);
                try {
                    // Column positions are looked up by name once per query, not once per row.
                    // getColumnIndexOrThrow throws if a column is missing, which fails the query
                    // instead of reading the wrong field.
                    final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("download_status");
                    final int _cursorIndexOfDownloadProgress = _cursor.getColumnIndexOrThrow("download_progress");
                    final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
                    final int _cursorIndexOfVideoMd5 = _cursor.getColumnIndexOrThrow("video_md5");
                    final int _cursorIndexOfVideoSelectedUrl = _cursor.getColumnIndexOrThrow("video_selected_url");
                    final int _cursorIndexOfAcpAudioPath = _cursor.getColumnIndexOrThrow("acp_audio_path");
                    final int _cursorIndexOfAcpAudioMd5 = _cursor.getColumnIndexOrThrow("acp_audio_md5");
                    final int _cursorIndexOfAcpAudioSelectedUrl = _cursor.getColumnIndexOrThrow("acp_audio_selected_url");
                    final int _cursorIndexOfOriSongAudioPath = _cursor.getColumnIndexOrThrow("ori_song_audio_path");
                    final int _cursorIndexOfOriSongAudioMd5 = _cursor.getColumnIndexOrThrow("ori_song_audio_md5");
                    final int _cursorIndexOfOriSongAudioSelectedUrl = _cursor.getColumnIndexOrThrow("ori_song_audio_selected_url");
                    final int _cursorIndexOfInsertTime = _cursor.getColumnIndexOrThrow("insert_time");
                    final int _cursorIndexOfMvId = _cursor.getColumnIndexOrThrow("mv_id");
                    final int _cursorIndexOfSongName = _cursor.getColumnIndexOrThrow("song_name");
                    final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover_url");
                    final int _cursorIndexOfSingerNameListString = _cursor.getColumnIndexOrThrow("singer_name_list_string");
                    final int _cursorIndexOfUploadUserName = _cursor.getColumnIndexOrThrow("upload_user_name");
                    final int _cursorIndexOfDuring = _cursor.getColumnIndexOrThrow("during");
                    // Sized from the row count so the list does not grow while it fills. With no
                    // rows the loop never runs and an empty list is emitted, not null.
                    final List<MvInfo> _result = new ArrayList<MvInfo>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final MvInfo _item;
                        _item = new MvInfo();
                        // Each setter takes the column that the insert bound at the matching slot,
                        // for example download_status from slot 1 and during from slot 18.
                        _item.setDownloadStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
                        _item.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
                        _item.setVideoPath(_cursor.getString(_cursorIndexOfVideoPath));
                        _item.setVideoMd5(_cursor.getString(_cursorIndexOfVideoMd5));
                        _item.setVideoSelectedUrl(_cursor.getString(_cursorIndexOfVideoSelectedUrl));
                        _item.setAcpAudioPath(_cursor.getString(_cursorIndexOfAcpAudioPath));
                        _item.setAcpAudioMd5(_cursor.getString(_cursorIndexOfAcpAudioMd5));
                        _item.setAcpAudioSelectedUrl(_cursor.getString(_cursorIndexOfAcpAudioSelectedUrl));
                        _item.setOriSongAudioPath(_cursor.getString(_cursorIndexOfOriSongAudioPath));
                        _item.setOriSongAudioMd5(_cursor.getString(_cursorIndexOfOriSongAudioMd5));
                        _item.setOriSongAudioSelectedUrl(_cursor.getString(_cursorIndexOfOriSongAudioSelectedUrl));
                        _item.setInsertTime(_cursor.getLong(_cursorIndexOfInsertTime));
                        _item.setMvId(_cursor.getLong(_cursorIndexOfMvId));
                        _item.setSongName(_cursor.getString(_cursorIndexOfSongName));
                        _item.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
                        _item.setSingerNameListString(_cursor.getString(_cursorIndexOfSingerNameListString));
                        _item.setUploadUserName(_cursor.getString(_cursorIndexOfUploadUserName));
                        _item.setDuration(_cursor.getLong(_cursorIndexOfDuring));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    // Closing in finally frees the cursor even if a column lookup or a read
                    // throws.
                    _cursor.close();
                }
            }

            // The pooled query is released only once this callable is collected.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    /**
     * Blocking one-off read with the same order and mapping as observeAll; it returns an empty
     * list when the table is empty.
     */
    @Override
    public List<MvInfo> queryAll() {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from MvInfo order by insert_time desc", 0);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("download_status");
            final int _cursorIndexOfDownloadProgress = _cursor.getColumnIndexOrThrow("download_progress");
            final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
            final int _cursorIndexOfVideoMd5 = _cursor.getColumnIndexOrThrow("video_md5");
            final int _cursorIndexOfVideoSelectedUrl = _cursor.getColumnIndexOrThrow("video_selected_url");
            final int _cursorIndexOfAcpAudioPath = _cursor.getColumnIndexOrThrow("acp_audio_path");
            final int _cursorIndexOfAcpAudioMd5 = _cursor.getColumnIndexOrThrow("acp_audio_md5");
            final int _cursorIndexOfAcpAudioSelectedUrl = _cursor.getColumnIndexOrThrow("acp_audio_selected_url");
            final int _cursorIndexOfOriSongAudioPath = _cursor.getColumnIndexOrThrow("ori_song_audio_path");
            final int _cursorIndexOfOriSongAudioMd5 = _cursor.getColumnIndexOrThrow("ori_song_audio_md5");
            final int _cursorIndexOfOriSongAudioSelectedUrl = _cursor.getColumnIndexOrThrow("ori_song_audio_selected_url");
            final int _cursorIndexOfInsertTime = _cursor.getColumnIndexOrThrow("insert_time");
            final int _cursorIndexOfMvId = _cursor.getColumnIndexOrThrow("mv_id");
            final int _cursorIndexOfSongName = _cursor.getColumnIndexOrThrow("song_name");
            final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover_url");
            final int _cursorIndexOfSingerNameListString = _cursor.getColumnIndexOrThrow("singer_name_list_string");
            final int _cursorIndexOfUploadUserName = _cursor.getColumnIndexOrThrow("upload_user_name");
            final int _cursorIndexOfDuring = _cursor.getColumnIndexOrThrow("during");
            final List<MvInfo> _result = new ArrayList<MvInfo>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final MvInfo _item;
                _item = new MvInfo();
                _item.setDownloadStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
                _item.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
                _item.setVideoPath(_cursor.getString(_cursorIndexOfVideoPath));
                _item.setVideoMd5(_cursor.getString(_cursorIndexOfVideoMd5));
                _item.setVideoSelectedUrl(_cursor.getString(_cursorIndexOfVideoSelectedUrl));
                _item.setAcpAudioPath(_cursor.getString(_cursorIndexOfAcpAudioPath));
                _item.setAcpAudioMd5(_cursor.getString(_cursorIndexOfAcpAudioMd5));
                _item.setAcpAudioSelectedUrl(_cursor.getString(_cursorIndexOfAcpAudioSelectedUrl));
                _item.setOriSongAudioPath(_cursor.getString(_cursorIndexOfOriSongAudioPath));
                _item.setOriSongAudioMd5(_cursor.getString(_cursorIndexOfOriSongAudioMd5));
                _item.setOriSongAudioSelectedUrl(_cursor.getString(_cursorIndexOfOriSongAudioSelectedUrl));
                _item.setInsertTime(_cursor.getLong(_cursorIndexOfInsertTime));
                _item.setMvId(_cursor.getLong(_cursorIndexOfMvId));
                _item.setSongName(_cursor.getString(_cursorIndexOfSongName));
                _item.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
                _item.setSingerNameListString(_cursor.getString(_cursorIndexOfSingerNameListString));
                _item.setUploadUserName(_cursor.getString(_cursorIndexOfUploadUserName));
                _item.setDuration(_cursor.getLong(_cursorIndexOfDuring));
                _result.add(_item);
            }
            return _result;
        } finally {
            // Unlike in observeAll, the statement is used only once here, so it goes back to the
            // pool right after the cursor is closed.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Looks up one record by mv_id and returns null when no row matches.
     */
    @Override
    public MvInfo queryById(long id) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from MvInfo where mv_id = ?", 1);
        // Fills the single ? in the query; acquire was asked for 1 argument to match.
        _statement.bindLong(1, id);
        final Cursor _cursor = __db.query(_statement);
        try {
            final int _cursorIndexOfDownloadStatus = _cursor.getColumnIndexOrThrow("download_status");
            final int _cursorIndexOfDownloadProgress = _cursor.getColumnIndexOrThrow("download_progress");
            final int _cursorIndexOfVideoPath = _cursor.getColumnIndexOrThrow("video_path");
            final int _cursorIndexOfVideoMd5 = _cursor.getColumnIndexOrThrow("video_md5");
            final int _cursorIndexOfVideoSelectedUrl = _cursor.getColumnIndexOrThrow("video_selected_url");
            final int _cursorIndexOfAcpAudioPath = _cursor.getColumnIndexOrThrow("acp_audio_path");
            final int _cursorIndexOfAcpAudioMd5 = _cursor.getColumnIndexOrThrow("acp_audio_md5");
            final int _cursorIndexOfAcpAudioSelectedUrl = _cursor.getColumnIndexOrThrow("acp_audio_selected_url");
            final int _cursorIndexOfOriSongAudioPath = _cursor.getColumnIndexOrThrow("ori_song_audio_path");
            final int _cursorIndexOfOriSongAudioMd5 = _cursor.getColumnIndexOrThrow("ori_song_audio_md5");
            final int _cursorIndexOfOriSongAudioSelectedUrl = _cursor.getColumnIndexOrThrow("ori_song_audio_selected_url");
            final int _cursorIndexOfInsertTime = _cursor.getColumnIndexOrThrow("insert_time");
            final int _cursorIndexOfMvId = _cursor.getColumnIndexOrThrow("mv_id");
            final int _cursorIndexOfSongName = _cursor.getColumnIndexOrThrow("song_name");
            final int _cursorIndexOfCoverUrl = _cursor.getColumnIndexOrThrow("cover_url");
            final int _cursorIndexOfSingerNameListString = _cursor.getColumnIndexOrThrow("singer_name_list_string");
            final int _cursorIndexOfUploadUserName = _cursor.getColumnIndexOrThrow("upload_user_name");
            final int _cursorIndexOfDuring = _cursor.getColumnIndexOrThrow("during");
            final MvInfo _result;
            // moveToFirst reads only the first matching row; if several rows shared an mv_id, the
            // rest would be ignored.
            if (_cursor.moveToFirst()) {
                _result = new MvInfo();
                _result.setDownloadStatus(_cursor.getInt(_cursorIndexOfDownloadStatus));
                _result.setDownloadProgress(_cursor.getInt(_cursorIndexOfDownloadProgress));
                _result.setVideoPath(_cursor.getString(_cursorIndexOfVideoPath));
                _result.setVideoMd5(_cursor.getString(_cursorIndexOfVideoMd5));
                _result.setVideoSelectedUrl(_cursor.getString(_cursorIndexOfVideoSelectedUrl));
                _result.setAcpAudioPath(_cursor.getString(_cursorIndexOfAcpAudioPath));
                _result.setAcpAudioMd5(_cursor.getString(_cursorIndexOfAcpAudioMd5));
                _result.setAcpAudioSelectedUrl(_cursor.getString(_cursorIndexOfAcpAudioSelectedUrl));
                _result.setOriSongAudioPath(_cursor.getString(_cursorIndexOfOriSongAudioPath));
                _result.setOriSongAudioMd5(_cursor.getString(_cursorIndexOfOriSongAudioMd5));
                _result.setOriSongAudioSelectedUrl(_cursor.getString(_cursorIndexOfOriSongAudioSelectedUrl));
                _result.setInsertTime(_cursor.getLong(_cursorIndexOfInsertTime));
                _result.setMvId(_cursor.getLong(_cursorIndexOfMvId));
                _result.setSongName(_cursor.getString(_cursorIndexOfSongName));
                _result.setCoverUrl(_cursor.getString(_cursorIndexOfCoverUrl));
                _result.setSingerNameListString(_cursor.getString(_cursorIndexOfSingerNameListString));
                _result.setUploadUserName(_cursor.getString(_cursorIndexOfUploadUserName));
                _result.setDuration(_cursor.getLong(_cursorIndexOfDuring));
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
