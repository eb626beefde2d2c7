/*
 * Loads every row that a prepared RoomSQLiteQuery returns from the RecordInfo table and builds a
 * list of RecordInfo, so the load can run as a Callable. The caller must set query and dao before
 * call(). load runs the query on dao.database and maps each row the same way
 * RecordDaoImpl.queryAll does. It closes the cursor but keeps the query, so the same callable can
 * be called again; the query is released only in finalize.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.lorvenor.main.bean.RecordInfo;

/**
 * Raw Callable, so call() is typed to return Object, though the value it returns is the
 * List<RecordInfo> from load.
 */
class RecordListCallable implements Callable {
    /**
     * Not set in this class; if it is still null, load throws NullPointerException. The callable
     * owns this query and releases it only when it is collected.
     */
    RoomSQLiteQuery query;
    /**
     * Used only to reach its package-private database field.
     */
    RecordDaoImpl dao;

    @Override
    public Object call() throws Exception {
        return load();
    }

    // The query is reused across calls, so it is only released once this callable is collected.
    @Override
    protected void finalize() {
        // Once the callable is unreachable, no further call() can run on the query, so handing it
        // back to Room's pool here cannot disturb a load.
        this.query.release();
    }

    public List<RecordInfo> load() throws Exception {
        // Each call opens a new cursor on the same query, so repeated calls see the table's
        // current rows.
        Cursor _cursor = this.dao.database.query(this.query);

        List<RecordInfo> records;
        try {
            // All 22 column indexes are looked up by name before rows are read; a missing column
            // throws, and the finally still closes the cursor.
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
            // Pre-sized to the row count; a query that matches nothing gives an empty list, never
            // null.
            List<RecordInfo> _result = new ArrayList<>(_cursor.getCount());

            while(_cursor.moveToNext()) {
                RecordInfo _item;
                int _tmpId = _cursor.getInt(_cursorIndexOfRecordId);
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
                // Uses the same positional argument order as RecordDaoImpl, followed by the two
                // setter-only columns.
                _item = new RecordInfo(_tmpId, _tmpUserId, _tmpMusicId, _tmpMusicName, _tmpMusicSinger1, _tmpRecordDuring,
                        _tmpMusicCover, _tmpSingerAvatar,
                        _tmpUnzipDirPath, _tmpMusicEffectKey,
                        _tmpMixedFilePath, _tmpScore, _tmpState,
                        _tmpSaveTime, _tmpAcpId, _tmpGenre,
                        _tmpOriUserName, _tmpDefaultSoundEffect,
                        _tmpRecordDir, _tmpRecordInstrumentalFilePath);
                _item.setDenoiseFilePath(_cursor.getString(_cursorIndexOfDenoiseFilePath));
                _item.setRecordFileType(_cursor.getInt(_cursorIndexOfRecordFileType));
                _result.add(_item);
            }

            records = _result;
        } finally {
            // Only the cursor is closed here; releasing the query as well would break the next
            // call on this callable.
            _cursor.close();
        }

        return records;
    }

}
