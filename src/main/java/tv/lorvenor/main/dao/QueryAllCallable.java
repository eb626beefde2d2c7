/*
 * Runs a stored Room query against the DAO's database and returns the rows, in cursor order, as a
 * list of HomeAccompanimentInfo. It repeats the list mapping used inside HomeAccompanimentDaoImpl,
 * so both must change together when a column is added. All its state is in the query and dao
 * fields, which must both be assigned before call runs; the SQL in query decides which rows come
 * back and in what order. Each call opens and closes its own cursor, while the query stays
 * acquired until finalize, so the same instance can run many times.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.lorvenor.main.bean.HomeAccompanimentInfo;

/**
 * Declared as a raw Callable, so call returns Object; a caller receives a List of
 * HomeAccompanimentInfo and has to cast it.
 */
class QueryAllCallable implements Callable {
    /**
     * The SQL and bound arguments are fixed before call and reused unchanged on every call;
     * nothing here rebinds them.
     */
    RoomSQLiteQuery query;
    /**
     * Used only to reach its package-private db field for running the query.
     */
    HomeAccompanimentDaoImpl dao;

    /**
     * Delegates so that the typed queryAll can also be called directly without a cast.
     */
    @Override
    public Object call() throws Exception {
        return queryAll();
    }

    // Releases the pooled query once this callable is garbage-collected.
    @Override
    protected void finalize() {
        this.query.release();
    }

    /**
     * Opens one cursor per call. A column name missing from the result throws
     * IllegalArgumentException before any row is read, and an empty result yields an empty list,
     * not null.
     */
    public List<HomeAccompanimentInfo> queryAll() throws Exception {
        Cursor cursor = dao.db.query(query);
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
            // Presized to the row count, so adding rows never grows the list.
            List arrayList = new ArrayList(cursor.getCount());
            while (cursor.moveToNext()) {
                boolean shouldAddToDownloadQueue;
                HomeAccompanimentInfo homeAccompanimentInfo = new HomeAccompanimentInfo();
                // Any nonzero stored value maps to true, so stored 1 and 2 both read as true and
                // only 0 reads false.
                if (cursor.getInt(columnIndexOrThrow) != 0) {
                    shouldAddToDownloadQueue = true;
                } else {
                    shouldAddToDownloadQueue = false;
                }
                homeAccompanimentInfo.setShouldAddToDownloadQueue(shouldAddToDownloadQueue);
                homeAccompanimentInfo.setDownloadStatus(cursor.getInt(columnIndexOrThrow2));
                homeAccompanimentInfo.setDownloadProgress(cursor.getInt(columnIndexOrThrow3));
                // Columns stored as SQL NULL come back as null from getString, so nullable strings
                // round-trip unchanged.
                homeAccompanimentInfo.setZipPath(cursor.getString(columnIndexOrThrow4));
                homeAccompanimentInfo.setUnzipPath(cursor.getString(columnIndexOrThrow5));
                // insert_time, accompaniment_id, size, publishYear, accompaniment_file_size and
                // original_user_uid are read with getLong to match their setters; the other
                // numeric columns use getInt.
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
                arrayList.add(homeAccompanimentInfo);
            }
            return arrayList;
        } finally {
            // The cursor is closed on every path, including a mapping exception. The query is kept
            // so later calls can run it again.
            cursor.close();
        }
    }
}
