/*
 * Reads a single MvInfo, using the query held in _statement and the database of the MvInfoDao held
 * in dao, and exposes this as a Callable. Both fields are package-private and there is no
 * constructor, so dao and _statement must be set before call runs. loadFirst closes its cursor but
 * leaves the statement acquired so it can run again, and finalize returns the statement to the
 * pool.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.concurrent.Callable;

import tv.lorvenor.main.bean.MvInfo;

/**
 * Raw Callable, so call returns an MvInfo or null typed as Object.
 */
class MvInfoFirstLoader implements Callable {

    MvInfoDao dao;

    @Override
    public Object call() throws Exception {
        return loadFirst();
    }

    /**
     * Maps the first row of the query to a new MvInfo, or returns null when the query yields no
     * rows; any later rows are ignored.
     */
    public MvInfo loadFirst() throws Exception {
        // Reads the package-private database field of MvInfoDao, so this class must stay in the
        // same package.
        final Cursor _cursor = dao.__db.query(_statement);
        try {
            // Each lookup throws if the query does not return that column, so _statement must
            // select every MvInfo column, as a select * on the MvInfo table does.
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
            // Only the cursor is closed; the statement stays acquired so that call can run again.
            _cursor.close();
        }
    }

    /**
     * Must be acquired and bound before call runs; this loader holds it until finalize releases
     * it.
     */
    RoomSQLiteQuery _statement;

    // The pooled query is released only once this callable is collected.
    @Override
    protected void finalize() {
        _statement.release();
    }

}
