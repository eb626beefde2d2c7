/*
 * Maps RecordInfo objects to and from the RecordInfo table of a Room database, implementing
 * RecordDao. The constructor builds three statement adapters once: an insert, a delete keyed on
 * id, and an update that rewrites every column and matches on id. insert, delete and update each
 * run their adapter inside a transaction that is marked successful only if the adapter returns
 * without throwing. queryAll and queryById read rows through a cursor, build each RecordInfo from
 * twenty columns passed to its constructor, then set denoise_file_path and record_file_type
 * through setters. The database field is package-visible so RecordListCallable can run its own
 * queries on it.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.lorvenor.main.bean.RecordInfo;

/**
 * Unchecked warnings are suppressed because the three adapter fields are declared with raw types,
 * so passing a RecordInfo to them is an unchecked call.
 */
@SuppressWarnings("unchecked")
public class RecordDaoImpl implements RecordDao {
    /**
     * Package-private rather than private because RecordListCallable reads dao.database to run its
     * query; every adapter and query in this class goes through this one database.
     */
    final RoomDatabase database;
    /**
     * Built once in the constructor, so its statement text and bind order stay fixed for the life
     * of the DAO.
     */
    private final android.arch.persistence.room.EntityInsertionAdapter insertAdapter;
    /**
     * Binds only the id, so every other field of the record passed to delete is ignored.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter deleteAdapter;
    /**
     * Rebinds all columns of the record plus its id for the WHERE clause, so a partially filled
     * RecordInfo overwrites the stored columns with its empty or zero values.
     */
    private final android.arch.persistence.room.EntityDeletionOrUpdateAdapter updateAdapter;

    public RecordDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new android.arch.persistence.room.EntityInsertionAdapter<RecordInfo>(database) {
            @Override
            public String createQuery() {
                // Placeholders follow the column list order, and bind must match it one for one:
                // denoise_file_path is 1, record_file_type 2, id 3, and so on up to
                // record_instrumental_path at 22. nullif(?, 0) turns a bound id of 0 into NULL, so
                // a new record whose getRecordId() is 0 is stored with NULL for id, which SQLite
                // replaces with a fresh rowid if id is an INTEGER PRIMARY KEY. OR ABORT makes a
                // constraint conflict throw instead of replacing the existing row.
                return "INSERT OR ABORT INTO `RecordInfo`(`denoise_file_path`,`record_file_type`,`id`,`user_id`,`music_id`,`music_name`,`music_singer`,`music_during`,`music_cover`,`singer_avatar`,`unzip_dir`,`music_effect_key`,`mixed_file_path`,`record_score`,`record_state`,`save_time`,`accompaniment_id`,`genre`,`ori_user_name`,`default_sound_effect`,`record_dir_path`,`record_instrumental_path`) VALUES (?,?,nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, RecordInfo value) {
                // Nullable text fields go through bindNull when null, because Android's SQLite
                // binding throws on a null string; numeric getters are passed straight to
                // bindLong, widening int values to long.
                if (value.getDenoiseFilePath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDenoiseFilePath());
                }

                stmt.bindLong(2, value.getRecordFileType());
                // Slot 3 is the id wrapped by nullif in the insert text, so binding 0 here stores
                // NULL.
                stmt.bindLong(3, value.getRecordId());
                stmt.bindLong(4, value.getUserId());
                stmt.bindLong(5, value.getMusicId());
                if (value.getMusicName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMusicName());
                }

                if (value.getMusicSinger() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMusicSinger());
                }

                // Slot 8 is the music_during column, filled from getRecordDuring.
                stmt.bindLong(8, value.getRecordDuring());
                if (value.getMusicCover() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getMusicCover());
                }

                if (value.getSingerAvatar() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSingerAvatar());
                }

                if (value.getUnzipDirPath() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUnzipDirPath());
                }

                if (value.getMusicEffectKey() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getMusicEffectKey());
                }

                if (value.getMixedFilePath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getMixedFilePath());
                }

                // Slots 14 to 18 are record_score, record_state, save_time, accompaniment_id and
                // genre, in that order.
                stmt.bindLong(14, value.getScore());
                stmt.bindLong(15, value.getState());
                stmt.bindLong(16, value.getSaveTime());
                stmt.bindLong(17, value.getAcpId());
                stmt.bindLong(18, value.getGenre());
                if (value.getOriUserName() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getOriUserName());
                }

                if (value.getDefaultSoundEffect() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getDefaultSoundEffect());
                }

                if (value.getRecordDir() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getRecordDir());
                }

                if (value.getRecordInstrumentalFilePath() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getRecordInstrumentalFilePath());
                }

            }
        };
        this.deleteAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<RecordInfo>(database) {
            @Override
            public String createQuery() {
                // Matches only by id; if no row has that id, nothing is deleted and no error is
                // raised.
                return "DELETE FROM `RecordInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, RecordInfo value) {
                stmt.bindLong(1, value.getRecordId());
            }
        };
        this.updateAdapter = new android.arch.persistence.room.EntityDeletionOrUpdateAdapter<RecordInfo>(database) {
            @Override
            public String createQuery() {
                // Writes all 22 columns, including id itself, at placeholders 1 to 22 in the same
                // order as the insert, then uses a 23rd placeholder for the WHERE clause. OR ABORT
                // makes a constraint conflict throw rather than silently skip the row.
                return "UPDATE OR ABORT `RecordInfo` SET `denoise_file_path` = ?,`record_file_type` = ?,`id` = ?,`user_id` = ?,`music_id` = ?,`music_name` = ?,`music_singer` = ?,`music_during` = ?,`music_cover` = ?,`singer_avatar` = ?,`unzip_dir` = ?,`music_effect_key` = ?,`mixed_file_path` = ?,`record_score` = ?,`record_state` = ?,`save_time` = ?,`accompaniment_id` = ?,`genre` = ?,`ori_user_name` = ?,`default_sound_effect` = ?,`record_dir_path` = ?,`record_instrumental_path` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(android.arch.persistence.db.SupportSQLiteStatement stmt, RecordInfo value) {
                if (value.getDenoiseFilePath() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getDenoiseFilePath());
                }

                stmt.bindLong(2, value.getRecordFileType());
                // The id is set to its own value, because slot 23 below binds the same
                // getRecordId().
                stmt.bindLong(3, value.getRecordId());
                stmt.bindLong(4, value.getUserId());
                stmt.bindLong(5, value.getMusicId());
                if (value.getMusicName() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getMusicName());
                }

                if (value.getMusicSinger() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getMusicSinger());
                }

                stmt.bindLong(8, value.getRecordDuring());
                if (value.getMusicCover() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getMusicCover());
                }

                if (value.getSingerAvatar() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getSingerAvatar());
                }

                if (value.getUnzipDirPath() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getUnzipDirPath());
                }

                if (value.getMusicEffectKey() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getMusicEffectKey());
                }

                if (value.getMixedFilePath() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getMixedFilePath());
                }

                stmt.bindLong(14, value.getScore());
                stmt.bindLong(15, value.getState());
                stmt.bindLong(16, value.getSaveTime());
                stmt.bindLong(17, value.getAcpId());
                stmt.bindLong(18, value.getGenre());
                if (value.getOriUserName() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getOriUserName());
                }

                if (value.getDefaultSoundEffect() == null) {
                    stmt.bindNull(20);
                } else {
                    stmt.bindString(20, value.getDefaultSoundEffect());
                }

                if (value.getRecordDir() == null) {
                    stmt.bindNull(21);
                } else {
                    stmt.bindString(21, value.getRecordDir());
                }

                if (value.getRecordInstrumentalFilePath() == null) {
                    stmt.bindNull(22);
                } else {
                    stmt.bindString(22, value.getRecordInstrumentalFilePath());
                }

                // Binds the WHERE id. For example, a record with id 7 binds 7 to both slot 3 and
                // slot 23, so only row 7 is rewritten and its id stays 7.
                stmt.bindLong(23, value.getRecordId());
            }
        };
    }

    @Override
    public long insert(RecordInfo t) {
        // The transaction starts before the try and ends in finally. If insertAndReturnId throws,
        // setTransactionSuccessful is skipped, endTransaction rolls the insert back, and the
        // exception propagates.
        this.database.beginTransaction();

        long rowId;
        try {
            // Returns the SQLite rowid of the new row, which is also the assigned id when id is an
            // INTEGER PRIMARY KEY and 0 was bound.
            rowId = this.insertAdapter.insertAndReturnId(t);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

        return rowId;
    }

    @Override
    public void delete(RecordInfo t) {
        this.database.beginTransaction();

        try {
            // handle runs the DELETE for this one record and returns an affected-row count that is
            // discarded here, so callers cannot tell whether any row matched.
            this.deleteAdapter.handle(t);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public void update(RecordInfo t) {
        this.database.beginTransaction();

        try {
            // As with delete, the number of rows changed is not returned, so updating a record
            // whose id is not stored does nothing and reports nothing.
            this.updateAdapter.handle(t);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }

    }

    @Override
    public List<RecordInfo> queryAll() {
        // acquire takes a query with zero arguments from Room's shared pool; it must be released
        // exactly once, which the finally below does.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from RecordInfo", 0);
        Cursor _cursor = this.database.query(_statement);

        List<RecordInfo> records;
        try {
            // Column indexes are looked up by name once, before the loop. getColumnIndexOrThrow
            // throws if the table lacks a column, and the finally still closes the cursor in that
            // case.
            int _cursorIndexOfDenoiseFilePath = _cursor.getColumnIndexOrThrow("denoise_file_path");
            int _cursorIndexOfRecordFileType = _cursor.getColumnIndexOrThrow("record_file_type");
            int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfMusicId = _cursor.getColumnIndexOrThrow("music_id");
            int _cursorIndexOfMusicName = _cursor.getColumnIndexOrThrow("music_name");
            int _cursorIndexOfMusicSinger = _cursor.getColumnIndexOrThrow("music_singer");
            int _cursorIndexOfRecordDuring = _cursor.getColumnIndexOrThrow("music_during");
            int _cursorIndexOfMusicCover = _cursor.getColumnIndexOrThrow("music_cover");
            int _cursorIndexOfSingerAvatar = _cursor.getColumnIndexOrThrow("singer_avatar");
            int _cursorIndexOfUnzipDirPath = _cursor.getColumnIndexOrThrow("unzip_dir");
            int _cursorIndexOfMusicEffectKey = _cursor.getColumnIndexOrThrow("music_effect_key");
            int _cursorIndexOfMixedFilePath = _cursor.getColumnIndexOrThrow("mixed_file_path");
            int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("record_score");
            int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("record_state");
            int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("save_time");
            int _cursorIndexOfAcpId = _cursor.getColumnIndexOrThrow("accompaniment_id");
            int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
            int _cursorIndexOfOriUserName = _cursor.getColumnIndexOrThrow("ori_user_name");
            int _cursorIndexOfDefaultSoundEffect = _cursor.getColumnIndexOrThrow("default_sound_effect");
            int _cursorIndexOfRecordDir = _cursor.getColumnIndexOrThrow("record_dir_path");
            int _cursorIndexOfRecordInstrumentalFilePath = _cursor.getColumnIndexOrThrow("record_instrumental_path");
            // Sized to the row count so the list does not grow during the loop; an empty table
            // gives an empty list, never null.
            List<RecordInfo> _result = new ArrayList<>(_cursor.getCount());

            // The cursor starts before the first row, so moveToNext visits each row exactly once.
            while (_cursor.moveToNext()) {
                RecordInfo _item;
                // id is read as int and user_id as long to match the constructor's parameter
                // types.
                int _tmpId = _cursor.getInt(_cursorIndexOfId);
                long _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                int _tmpMusicId = _cursor.getInt(_cursorIndexOfMusicId);
                String _tmpMusicName = _cursor.getString(_cursorIndexOfMusicName);
                String _tmpMusicSinger1 = _cursor.getString(_cursorIndexOfMusicSinger);
                long _tmpRecordDuring = _cursor.getLong(_cursorIndexOfRecordDuring);
                String _tmpMusicCover = _cursor.getString(_cursorIndexOfMusicCover);
                String _tmpSingerAvatar = _cursor.getString(_cursorIndexOfSingerAvatar);
                String _tmpUnzipDirPath = _cursor.getString(_cursorIndexOfUnzipDirPath);
                String _tmpMusicEffectKey = _cursor.getString(_cursorIndexOfMusicEffectKey);
                String _tmpMixedFilePath = _cursor.getString(_cursorIndexOfMixedFilePath);
                int _tmpScore = _cursor.getInt(_cursorIndexOfScore);
                int _tmpState = _cursor.getInt(_cursorIndexOfState);
                long _tmpSaveTime = _cursor.getLong(_cursorIndexOfSaveTime);
                long _tmpAcpId = _cursor.getLong(_cursorIndexOfAcpId);
                int _tmpGenre = _cursor.getInt(_cursorIndexOfGenre);
                String _tmpOriUserName = _cursor.getString(_cursorIndexOfOriUserName);
                String _tmpDefaultSoundEffect = _cursor.getString(_cursorIndexOfDefaultSoundEffect);
                String _tmpRecordDir = _cursor.getString(_cursorIndexOfRecordDir);
                String _tmpRecordInstrumentalFilePath = _cursor.getString(_cursorIndexOfRecordInstrumentalFilePath);
                // The constructor takes twenty values in a fixed positional order that differs
                // from the table's column order. Swapping two arguments of the same type would
                // still compile but would store values in the wrong fields.
                _item = new RecordInfo(_tmpId, _tmpUserId, _tmpMusicId, _tmpMusicName, _tmpMusicSinger1, _tmpRecordDuring, _tmpMusicCover,
                        _tmpSingerAvatar, _tmpUnzipDirPath, _tmpMusicEffectKey, _tmpMixedFilePath, _tmpScore, _tmpState,
                        _tmpSaveTime, _tmpAcpId, _tmpGenre, _tmpOriUserName, _tmpDefaultSoundEffect, _tmpRecordDir, _tmpRecordInstrumentalFilePath);
                // The two columns the constructor does not take are applied afterwards through
                // setters.
                _item.setDenoiseFilePath(_cursor.getString(_cursorIndexOfDenoiseFilePath));
                _item.setRecordFileType(_cursor.getInt(_cursorIndexOfRecordFileType));
                _result.add(_item);
            }

            records = _result;
        } finally {
            // The cursor is closed and the pooled statement is released on every exit path,
            // including a thrown exception.
            _cursor.close();
            _statement.release();
        }

        return records;
    }

    @Override
    public RecordInfo queryById(int recordId) {
        // Has one argument slot; the record id is bound at index 1.
        RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from RecordInfo where id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, recordId);
        Cursor _cursor = this.database.query(_statement);

        RecordInfo record;
        try {
            int _cursorIndexOfDenoiseFilePath = _cursor.getColumnIndexOrThrow("denoise_file_path");
            int _cursorIndexOfRecordFileType = _cursor.getColumnIndexOrThrow("record_file_type");
            int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("id");
            int _cursorIndexOfUserId = _cursor.getColumnIndexOrThrow("user_id");
            int _cursorIndexOfMusicId = _cursor.getColumnIndexOrThrow("music_id");
            int _cursorIndexOfMusicName = _cursor.getColumnIndexOrThrow("music_name");
            int _cursorIndexOfMusicSinger = _cursor.getColumnIndexOrThrow("music_singer");
            int _cursorIndexOfRecordDuring = _cursor.getColumnIndexOrThrow("music_during");
            int _cursorIndexOfMusicCover = _cursor.getColumnIndexOrThrow("music_cover");
            int _cursorIndexOfSingerAvatar = _cursor.getColumnIndexOrThrow("singer_avatar");
            int _cursorIndexOfUnzipDirPath = _cursor.getColumnIndexOrThrow("unzip_dir");
            int _cursorIndexOfMusicEffectKey = _cursor.getColumnIndexOrThrow("music_effect_key");
            int _cursorIndexOfMixedFilePath = _cursor.getColumnIndexOrThrow("mixed_file_path");
            int _cursorIndexOfScore = _cursor.getColumnIndexOrThrow("record_score");
            int _cursorIndexOfState = _cursor.getColumnIndexOrThrow("record_state");
            int _cursorIndexOfSaveTime = _cursor.getColumnIndexOrThrow("save_time");
            int _cursorIndexOfAcpId = _cursor.getColumnIndexOrThrow("accompaniment_id");
            int _cursorIndexOfGenre = _cursor.getColumnIndexOrThrow("genre");
            int _cursorIndexOfOriUserName = _cursor.getColumnIndexOrThrow("ori_user_name");
            int _cursorIndexOfDefaultSoundEffect = _cursor.getColumnIndexOrThrow("default_sound_effect");
            int _cursorIndexOfRecordDir = _cursor.getColumnIndexOrThrow("record_dir_path");
            int _cursorIndexOfRecordInstrumentalFilePath = _cursor.getColumnIndexOrThrow("record_instrumental_path");
            RecordInfo _result;
            // Only the first row is read. When no row has the id, moveToFirst is false and the
            // method returns null rather than throwing.
            if (_cursor.moveToFirst()) {
                String _tmpOriUserName1;
                String _tmpSingerAvatar1;
                String _tmpMixedFilePath1;
                String _tmpMusicCover1;
                String _tmpUnzipDirPath1;
                String _tmpDefaultSoundEffect1;
                int _tmpState1;
                int _tmpGenre1;
                String _tmpMusicEffectKey1;
                int _tmpId;
                long _tmpUserId;
                String _tmpRecordInstrumentalFilePath1;
                long _tmpAcpId1;
                String _tmpMusicName1;
                long _tmpSaveTime1;
                String _tmpMusicSinger2;
                String _tmpRecordDir1;
                long _tmpDuring;
                int _tmpScore1;
                _tmpId = _cursor.getInt(_cursorIndexOfRecordId);
                _tmpUserId = _cursor.getLong(_cursorIndexOfUserId);
                int _tmpMusicId = _cursor.getInt(_cursorIndexOfMusicId);
                _tmpMusicName1 = _cursor.getString(_cursorIndexOfMusicName);
                _tmpMusicSinger2 = _cursor.getString(_cursorIndexOfMusicSinger);
                _tmpDuring = _cursor.getLong(_cursorIndexOfRecordDuring);
                _tmpMusicCover1 = _cursor.getString(_cursorIndexOfMusicCover);
                _tmpSingerAvatar1 = _cursor.getString(_cursorIndexOfSingerAvatar);
                _tmpUnzipDirPath1 = _cursor.getString(_cursorIndexOfUnzipDirPath);
                _tmpMusicEffectKey1 = _cursor.getString(_cursorIndexOfMusicEffectKey);
                _tmpMixedFilePath1 = _cursor.getString(_cursorIndexOfMixedFilePath);
                _tmpScore1 = _cursor.getInt(_cursorIndexOfScore);
                _tmpState1 = _cursor.getInt(_cursorIndexOfState);
                _tmpSaveTime1 = _cursor.getLong(_cursorIndexOfSaveTime);
                _tmpAcpId1 = _cursor.getLong(_cursorIndexOfAcpId);
                _tmpGenre1 = _cursor.getInt(_cursorIndexOfGenre);
                _tmpOriUserName1 = _cursor.getString(_cursorIndexOfOriUserName);
                _tmpDefaultSoundEffect1 = _cursor.getString(_cursorIndexOfDefaultSoundEffect);
                _tmpRecordDir1 = _cursor.getString(_cursorIndexOfRecordDir);
                _tmpRecordInstrumentalFilePath1 = _cursor.getString(_cursorIndexOfRecordInstrumentalFilePath);
                // Same positional constructor order as queryAll, followed by the same two setters.
                _result = new RecordInfo(_tmpId, _tmpUserId, _tmpMusicId, _tmpMusicName1, _tmpMusicSinger2, _tmpDuring, _tmpMusicCover1, _tmpSingerAvatar1,
                        _tmpUnzipDirPath1, _tmpMusicEffectKey1, _tmpMixedFilePath1, _tmpScore1, _tmpState1, _tmpSaveTime1, _tmpAcpId1, _tmpGenre1,
                        _tmpOriUserName1, _tmpDefaultSoundEffect1, _tmpRecordDir1, _tmpRecordInstrumentalFilePath1);
                _result.setDenoiseFilePath(_cursor.getString(_cursorIndexOfDenoiseFilePath));
                _result.setRecordFileType(_cursor.getInt(_cursorIndexOfRecordFileType));
            } else {
                _result = null;
            }

            record = _result;
        } finally {
            _cursor.close();
            _statement.release();
        }

        return record;
    }
}
