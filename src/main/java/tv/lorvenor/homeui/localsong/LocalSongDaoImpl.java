/*
 * Stores LocalSongInfo records in the LocalSongInfo table of a Room database. Three statement
 * adapters built in the constructor turn an object into bound SQL parameters for insert, delete
 * and update, and each write method runs its adapter inside a transaction that commits only if the
 * adapter returns normally. The two reads map every column by name into new LocalSongInfo objects:
 * queryById returns one record or null, and queryAll returns a Flowable that re-runs its query
 * whenever Room reports the table changed.
 */
package tv.lorvenor.homeui.localsong;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.RxRoom;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tv.lorvenor.homeui.bean.LocalSongInfo;

public class LocalSongDaoImpl implements LocalSongDao {

    /**
     * Owns every statement, cursor and transaction used here; all three adapters are built from
     * it.
     */
    private final RoomDatabase __db;

    private final EntityInsertionAdapter __insertionAdapterOfLocalSongInfo;

    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfLocalSongInfo;

    private final EntityDeletionOrUpdateAdapter __updateAdapterOfLocalSongInfo;

    public LocalSongDaoImpl(RoomDatabase database) {
        this.__db = database;
        // Each adapter compiles the SQL from createQuery and reuses the compiled statement across
        // calls.
        this.__insertionAdapterOfLocalSongInfo = new EntityInsertionAdapter<LocalSongInfo>(database) {
            @Override
            public String createQuery() {
                // The 16 placeholders match the 16 columns in order, and bind must fill them in
                // that same order. nullif(?, 0) stores NULL for a song id of 0, which for an
                // INTEGER PRIMARY KEY lets SQLite assign a fresh id; OR ABORT makes a conflicting
                // row, such as an existing id, fail the statement with an exception.
                return "INSERT OR ABORT INTO `LocalSongInfo`(`id`,`user_id`,`music_id`,`accompaniment_id`,`music_name`,`music_singer`,`music_cover`,`record_score`,`save_time`,`mixed_file_path`,`local_size`,`record_state`,`publish_url`,`postId`,`duration`,`type`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalSongInfo info) {
                // Numbers are bound directly, while each String is checked first and bound as SQL
                // NULL when null, since bindString does not accept null.
                statement.bindLong(1, info.getSongId());
                statement.bindLong(2, info.getUserId());
                statement.bindLong(3, info.getMusicId());
                statement.bindLong(4, info.getAcpId());
                if (info.getMusicName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, info.getMusicName());
                }

                if (info.getMusicSinger() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, info.getMusicSinger());
                }

                if (info.getMusicCover() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, info.getMusicCover());
                }

                statement.bindLong(8, info.getScore());
                statement.bindLong(9, info.getSaveTime());
                if (info.getMixedFilePath() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, info.getMixedFilePath());
                }

                statement.bindLong(11, info.getSize());
                statement.bindLong(12, info.getState());
                if (info.getPublishUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, info.getPublishUrl());
                }

                statement.bindLong(14, info.getPostId());
                statement.bindLong(15, info.getDuration());
                statement.bindLong(16, info.getType());
            }
        };
        this.__deletionAdapterOfLocalSongInfo = new EntityDeletionOrUpdateAdapter<LocalSongInfo>(database) {
            @Override
            public String createQuery() {
                // Rows are matched only by id, so the object's other fields do not affect which
                // row is removed.
                return "DELETE FROM `LocalSongInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalSongInfo info) {
                statement.bindLong(1, info.getSongId());
            }
        };
        this.__updateAdapterOfLocalSongInfo = new EntityDeletionOrUpdateAdapter<LocalSongInfo>(database) {
            @Override
            public String createQuery() {
                // Parameters 1 to 16 set every column, id included, and parameter 17 selects the
                // row; both come from getSongId, so the id is unchanged and an object whose id
                // matches no row updates nothing.
                return "UPDATE OR ABORT `LocalSongInfo` SET `id` = ?,`user_id` = ?,`music_id` = ?,`accompaniment_id` = ?,`music_name` = ?,`music_singer` = ?,`music_cover` = ?,`record_score` = ?,`save_time` = ?,`mixed_file_path` = ?,`local_size` = ?,`record_state` = ?,`publish_url` = ?,`postId` = ?,`duration` = ?,`type` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement statement, LocalSongInfo info) {
                statement.bindLong(1, info.getSongId());
                statement.bindLong(2, info.getUserId());
                statement.bindLong(3, info.getMusicId());
                statement.bindLong(4, info.getAcpId());
                if (info.getMusicName() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindString(5, info.getMusicName());
                }

                if (info.getMusicSinger() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, info.getMusicSinger());
                }

                if (info.getMusicCover() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, info.getMusicCover());
                }

                statement.bindLong(8, info.getScore());
                statement.bindLong(9, info.getSaveTime());
                if (info.getMixedFilePath() == null) {
                    statement.bindNull(10);
                } else {
                    statement.bindString(10, info.getMixedFilePath());
                }

                statement.bindLong(11, info.getSize());
                statement.bindLong(12, info.getState());
                if (info.getPublishUrl() == null) {
                    statement.bindNull(13);
                } else {
                    statement.bindString(13, info.getPublishUrl());
                }

                statement.bindLong(14, info.getPostId());
                statement.bindLong(15, info.getDuration());
                statement.bindLong(16, info.getType());
                statement.bindLong(17, info.getSongId());
            }
        };
    }

    @Override
    public long insert(LocalSongInfo info) {
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction in finally
        // rolls the insert back; the exception still reaches the caller.
        this.__db.beginTransaction();

        long id;
        try {
            // Returns the rowid of the new row, such as the id SQLite picked when the song id was
            // 0.
            id = this.__insertionAdapterOfLocalSongInfo.insertAndReturnId(info);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

        return id;
    }

    @Override
    public void delete(LocalSongInfo info) {
        this.__db.beginTransaction();

        try {
            // The count of deleted rows is dropped, so deleting an object with no matching row is
            // not an error.
            this.__deletionAdapterOfLocalSongInfo.handle(info);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public void update(LocalSongInfo info) {
        this.__db.beginTransaction();

        try {
            // Same transaction pattern as insert; an OR ABORT conflict throws here and rolls the
            // update back.
            this.__updateAdapterOfLocalSongInfo.handle(info);
            this.__db.setTransactionSuccessful();
        } finally {
            this.__db.endTransaction();
        }

    }

    @Override
    public LocalSongInfo queryById(int songId) {
        // acquire takes a pooled query with room for one argument; the finally block below
        // releases it after the cursor is closed.
        RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM LocalSongInfo WHERE id = ?", 1);
        query.bindLong(1, songId);
        Cursor cursor = this.__db.query(query);

        LocalSongInfo localSongInfo;
        try {
            // Each column is resolved by name once before reading, and a missing column throws
            // instead of reading the wrong one.
            int idIndex = cursor.getColumnIndexOrThrow("id");
            int userIdIndex = cursor.getColumnIndexOrThrow("user_id");
            int musicIdIndex = cursor.getColumnIndexOrThrow("music_id");
            int accompanimentIdIndex = cursor.getColumnIndexOrThrow("accompaniment_id");
            int musicNameIndex = cursor.getColumnIndexOrThrow("music_name");
            int musicSingerIndex = cursor.getColumnIndexOrThrow("music_singer");
            int musicCoverIndex = cursor.getColumnIndexOrThrow("music_cover");
            int recordScoreIndex = cursor.getColumnIndexOrThrow("record_score");
            int saveTimeIndex = cursor.getColumnIndexOrThrow("save_time");
            int mixedFilePathIndex = cursor.getColumnIndexOrThrow("mixed_file_path");
            int localSizeIndex = cursor.getColumnIndexOrThrow("local_size");
            int recordStateIndex = cursor.getColumnIndexOrThrow("record_state");
            int publishUrlIndex = cursor.getColumnIndexOrThrow("publish_url");
            int postIdIndex = cursor.getColumnIndexOrThrow("postId");
            int durationIndex = cursor.getColumnIndexOrThrow("duration");
            int typeIndex = cursor.getColumnIndexOrThrow("type");
            // Only the first matching row is read; an empty result gives null.
            if (cursor.moveToFirst()) {
                localSongInfo = new LocalSongInfo();
                // Types follow the entity setters: id and music id are read as int, user and
                // accompaniment ids as long, and a NULL text column comes back as a null String.
                localSongInfo.setSongId(cursor.getInt(idIndex));
                localSongInfo.setUserId(cursor.getLong(userIdIndex));
                localSongInfo.setMusicId(cursor.getInt(musicIdIndex));
                localSongInfo.setAcpId(cursor.getLong(accompanimentIdIndex));
                localSongInfo.setMusicName(cursor.getString(musicNameIndex));
                localSongInfo.setMusicSinger(cursor.getString(musicSingerIndex));
                localSongInfo.setMusicCover(cursor.getString(musicCoverIndex));
                localSongInfo.setScore(cursor.getInt(recordScoreIndex));
                localSongInfo.setSaveTime(cursor.getLong(saveTimeIndex));
                localSongInfo.setMixedFilePath(cursor.getString(mixedFilePathIndex));
                localSongInfo.setSize(cursor.getLong(localSizeIndex));
                localSongInfo.setState(cursor.getInt(recordStateIndex));
                localSongInfo.setPublishUrl(cursor.getString(publishUrlIndex));
                localSongInfo.setPostId(cursor.getLong(postIdIndex));
                localSongInfo.setDuration(cursor.getLong(durationIndex));
                localSongInfo.setType(cursor.getInt(typeIndex));
            } else {
                localSongInfo = null;
            }
        } finally {
            // Both resources are returned even when reading a row throws.
            cursor.close();
            query.release();
        }

        return localSongInfo;
    }

    @Override
    public io.reactivex.Flowable<List<LocalSongInfo>> queryAll() {
        // One query object serves every emission of the Flowable, so it is released only when the
        // callable is finalized rather than after each run.
        final RoomSQLiteQuery query = RoomSQLiteQuery.acquire("SELECT * FROM LocalSongInfo ORDER BY save_time DESC", 0);
        // The table name tells Room what to watch; each change to LocalSongInfo re-runs call and
        // emits a fresh list.
        return RxRoom.createFlowable(this.__db, new String[]{"LocalSongInfo"}, new Callable<List<LocalSongInfo>>() {
            @Override
            protected void finalize() {
                query.release();
            }

            @Override
            public List<LocalSongInfo> call() throws Exception {
                Cursor cursor = LocalSongDaoImpl.this.__db.query(query);

                List<LocalSongInfo> result;
                try {
                    int idIndex = cursor.getColumnIndexOrThrow("id");
                    int userIdIndex = cursor.getColumnIndexOrThrow("user_id");
                    int musicIdIndex = cursor.getColumnIndexOrThrow("music_id");
                    int accompanimentIdIndex = cursor.getColumnIndexOrThrow("accompaniment_id");
                    int musicNameIndex = cursor.getColumnIndexOrThrow("music_name");
                    int musicSingerIndex = cursor.getColumnIndexOrThrow("music_singer");
                    int musicCoverIndex = cursor.getColumnIndexOrThrow("music_cover");
                    int recordScoreIndex = cursor.getColumnIndexOrThrow("record_score");
                    int saveTimeIndex = cursor.getColumnIndexOrThrow("save_time");
                    int mixedFilePathIndex = cursor.getColumnIndexOrThrow("mixed_file_path");
                    int localSizeIndex = cursor.getColumnIndexOrThrow("local_size");
                    int recordStateIndex = cursor.getColumnIndexOrThrow("record_state");
                    int publishUrlIndex = cursor.getColumnIndexOrThrow("publish_url");
                    int postIdIndex = cursor.getColumnIndexOrThrow("postId");
                    int durationIndex = cursor.getColumnIndexOrThrow("duration");
                    int typeIndex = cursor.getColumnIndexOrThrow("type");
                    // Sized to the row count; an empty table yields an empty list, never null.
                    ArrayList<LocalSongInfo> list = new ArrayList<>(cursor.getCount());

                    // moveToNext starts before the first row, so the loop visits every row in
                    // save_time descending order, newest first.
                    while (cursor.moveToNext()) {
                        LocalSongInfo info = new LocalSongInfo();
                        info.setSongId(cursor.getInt(idIndex));
                        info.setUserId(cursor.getLong(userIdIndex));
                        info.setMusicId(cursor.getInt(musicIdIndex));
                        info.setAcpId(cursor.getLong(accompanimentIdIndex));
                        info.setMusicName(cursor.getString(musicNameIndex));
                        info.setMusicSinger(cursor.getString(musicSingerIndex));
                        info.setMusicCover(cursor.getString(musicCoverIndex));
                        info.setScore(cursor.getInt(recordScoreIndex));
                        info.setSaveTime(cursor.getLong(saveTimeIndex));
                        info.setMixedFilePath(cursor.getString(mixedFilePathIndex));
                        info.setSize(cursor.getLong(localSizeIndex));
                        info.setState(cursor.getInt(recordStateIndex));
                        info.setPublishUrl(cursor.getString(publishUrlIndex));
                        info.setPostId(cursor.getLong(postIdIndex));
                        info.setDuration(cursor.getLong(durationIndex));
                        info.setType(cursor.getInt(typeIndex));
                        list.add(info);
                    }

                    result = list;
                } finally {
                    // Only the cursor is closed per run; the query stays open for later emissions.
                    cursor.close();
                }

                return result;
            }
        });
    }
}
