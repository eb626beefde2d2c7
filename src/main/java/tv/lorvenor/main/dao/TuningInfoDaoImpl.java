/*
 * Persists per-recording settings in the Room table TuningInfo, one RecordTuningInfo per row:
 * volumes, pitch, an effect key, a denoise flag, tempo and timbre. The constructor builds an
 * insertion adapter plus delete-by-id and update-by-id adapters against the database. insert and
 * update each run their adapter inside a transaction on that database, and insert returns the row
 * id SQLite assigns. queryById reads the first row whose record_id matches into a new
 * RecordTuningInfo, or returns null when none matches. The boolean denoise field is written as 1
 * or 0 and turned back into a boolean on read.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.database.Cursor;

import tv.lorvenor.main.bean.RecordTuningInfo;

public class TuningInfoDaoImpl implements ConfigDao {
    /**
     * Database the adapters were created against and on which insert and update open their
     * transactions.
     */
    private final RoomDatabase db;

    private final EntityInsertionAdapter insertionAdapterOfTuningInfo;

    private final EntityDeletionOrUpdateAdapter deletionAdapterOfTuningInfo;

    private final EntityDeletionOrUpdateAdapter updateAdapterOfTuningInfo;

    public TuningInfoDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfTuningInfo = new EntityInsertionAdapter<RecordTuningInfo>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an id of 0 into NULL, which lets SQLite pick the next row id
                // when id is an integer primary key; any other id is inserted as given. OR ABORT
                // makes a duplicate id raise a constraint exception instead of replacing the row.
                // Example: id 0 inserts with a fresh id, while id 7 fails if row 7 exists.
                return "INSERT OR ABORT INTO `TuningInfo`(`id`,`record_id`,`record_volume`,`instrumental_volume`,`pitch`,`effect_key`,`denoise`,`tempo`,`timbre`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordTuningInfo value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRecordId());
                stmt.bindLong(3, value.getRecordVolume());
                stmt.bindLong(4, value.getInstrumentalVolume());
                stmt.bindLong(5, value.getPitch());
                // effect_key is the only nullable text column, so it alone needs a bindNull
                // branch.
                if (value.getEffectKey() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEffectKey());
                }
                final int _tmp;
                // denoise is written as 1 for true and 0 for false; queryById reverses this.
                _tmp = value.getDenoise() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                stmt.bindLong(8, value.getTempo());
                stmt.bindLong(9, value.getTimbre());
            }
        };
        this.deletionAdapterOfTuningInfo = new EntityDeletionOrUpdateAdapter<RecordTuningInfo>(database) {
            @Override
            public String createQuery() {
                return "DELETE FROM `TuningInfo` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordTuningInfo value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapterOfTuningInfo = new EntityDeletionOrUpdateAdapter<RecordTuningInfo>(database) {
            @Override
            public String createQuery() {
                // Every column, id included, is rewritten. id is bound at position 1 as the new
                // value and again at 10 in the WHERE clause, so the row keeps its id.
                return "UPDATE OR ABORT `TuningInfo` SET `id` = ?,`record_id` = ?,`record_volume` = ?,`instrumental_volume` = ?,`pitch` = ?,`effect_key` = ?,`denoise` = ?,`tempo` = ?,`timbre` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, RecordTuningInfo value) {
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getRecordId());
                stmt.bindLong(3, value.getRecordVolume());
                stmt.bindLong(4, value.getInstrumentalVolume());
                stmt.bindLong(5, value.getPitch());
                if (value.getEffectKey() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getEffectKey());
                }
                final int _tmp;
                _tmp = value.getDenoise() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                stmt.bindLong(8, value.getTempo());
                stmt.bindLong(9, value.getTimbre());
                stmt.bindLong(10, value.getId());
            }
        };
    }

    @Override
    public long insert(RecordTuningInfo info) {
        long __result;
        this.db.beginTransaction();
        try {
            // insertAndReturnId returns the row id of the new row. The value is assigned inside
            // the try and returned only after endTransaction; if an exception is thrown it
            // propagates and nothing is returned.
            __result = this.insertionAdapterOfTuningInfo.insertAndReturnId(info);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
        return __result;
    }

    @Override
    public void update(RecordTuningInfo info) {
        this.db.beginTransaction();
        try {
            // handle updates the row whose id equals info's id. If no row has that id, nothing
            // changes and no error is raised; the count it returns is discarded.
            this.updateAdapterOfTuningInfo.handle(info);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    /**
     * The argument is matched against record_id, not id. There is no ORDER BY and only the first
     * row is read, so when several rows share a record_id one of them is returned with no set
     * order.
     */
    @Override
    public RecordTuningInfo queryById(int recordId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from TuningInfo WHERE record_id = ?", 1);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, recordId);
        final Cursor _cursor = this.db.query(_statement);
        try {
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfRecordId = _cursor.getColumnIndexOrThrow("record_id");
            final int _cursorIndexOfRecordVolume = _cursor.getColumnIndexOrThrow("record_volume");
            final int _cursorIndexOfInstrumentalVolume = _cursor.getColumnIndexOrThrow("instrumental_volume");
            final int _cursorIndexOfPitch = _cursor.getColumnIndexOrThrow("pitch");
            final int _cursorIndexOfEffectKey = _cursor.getColumnIndexOrThrow("effect_key");
            final int _cursorIndexOfDenoise = _cursor.getColumnIndexOrThrow("denoise");
            final int _cursorIndexOfTempo = _cursor.getColumnIndexOrThrow("tempo");
            final int _cursorIndexOfTimbre = _cursor.getColumnIndexOrThrow("timbre");
            final RecordTuningInfo _result;
            // An empty result skips this branch and leaves _result null, which the method returns.
            if (_cursor.moveToFirst()) {
                _result = new RecordTuningInfo();
                final int _tmpId;
                _tmpId = _cursor.getInt(_cursorIndexOfId);
                _result.setId(_tmpId);
                final int _tmpRecordId;
                _tmpRecordId = _cursor.getInt(_cursorIndexOfRecordId);
                _result.setRecordId(_tmpRecordId);
                final int _tmpRecordVolume;
                _tmpRecordVolume = _cursor.getInt(_cursorIndexOfRecordVolume);
                _result.setRecordVolume(_tmpRecordVolume);
                final int _tmpInstrumentalVolume;
                _tmpInstrumentalVolume = _cursor.getInt(_cursorIndexOfInstrumentalVolume);
                _result.setInstrumentalVolume(_tmpInstrumentalVolume);
                final int _tmpPitch;
                _tmpPitch = _cursor.getInt(_cursorIndexOfPitch);
                _result.setPitch(_tmpPitch);
                final String _tmpEffectKey;
                _tmpEffectKey = _cursor.getString(_cursorIndexOfEffectKey);
                _result.setEffectKey(_tmpEffectKey);
                final boolean _tmpDenoise;
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfDenoise);
                // Any nonzero stored value reads as true, so 1 maps back to true and 0 to false.
                _tmpDenoise = _tmp != 0;
                _result.setDenoise(_tmpDenoise);
                final int _tmpTempo;
                _tmpTempo = _cursor.getInt(_cursorIndexOfTempo);
                _result.setTempo(_tmpTempo);
                final int _tmpTimbre;
                _tmpTimbre = _cursor.getInt(_cursorIndexOfTimbre);
                _result.setTimbre(_tmpTimbre);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if reading a column throws.
            _cursor.close();
            _statement.release();
        }
    }
}
