/*
 * Stores search keywords in the Room table search_history and reads them back newest first. The
 * constructor builds insertion and deletion adapters and shared delete statements once, against
 * one database, and the write methods reuse them. insert replaces a conflicting row. delete and
 * deleteAll remove the rows matching each object's keyword, and refreshAll empties the table.
 * query pages through rows ordered by update_time descending and builds one SearchHistory per row
 * from a pooled query that it releases afterwards.
 */
package tv.lorvenor.main.dao;

import android.arch.persistence.db.SupportSQLiteStatement;
import android.arch.persistence.room.EntityDeletionOrUpdateAdapter;
import android.arch.persistence.room.EntityInsertionAdapter;
import android.arch.persistence.room.RoomDatabase;
import android.arch.persistence.room.RoomSQLiteQuery;
import android.arch.persistence.room.SharedSQLiteStatement;
import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;

import tv.lorvenor.main.bean.SearchHistory;

/**
 * Each write below calls db.beginTransaction(), then the adapter, then db.setTransactionSuccessful(), and always ends with db.endTransaction() in
 * finally. If the adapter throws, db.setTransactionSuccessful() is skipped but db.endTransaction() still runs.
 */
public class SearchHistoryDaoImpl implements ClipDao {
    /**
     * Database that every adapter and shared statement was created against; the transactions
     * opened on it enclose the adapter calls.
     */
    private final RoomDatabase db;

    private final EntityInsertionAdapter insertionAdapterOfSearchHistory;

    private final EntityDeletionOrUpdateAdapter deletionAdapterOfSearchHistory;

    private final EntityDeletionOrUpdateAdapter updateAdapterOfSearchHistory;

    /**
     * Reusable compiled statement: acquire and release must be paired so the same statement can be
     * handed out again.
     */
    private final SharedSQLiteStatement deleteAllStatement;

    private final SharedSQLiteStatement deleteOlderStatement;

    public SearchHistoryDaoImpl(RoomDatabase database) {
        this.db = database;
        this.insertionAdapterOfSearchHistory = new EntityInsertionAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // OR REPLACE means that when an insert collides with an existing row on a primary
                // key or unique constraint, that row is deleted and the new one written, instead
                // of the insert throwing.
                return "INSERT OR REPLACE INTO `search_history`(`keyword`,`id`,`type`,`update_time`) VALUES (?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                // bindString does not accept null, so a missing keyword is bound as SQL NULL;
                // positions 1 to 4 follow the column list keyword, id, type, update_time.
                if (value.getKeyword() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKeyword());
                }
                // id and update time come from primitive getters, so they are bound directly with
                // no null branch.
                stmt.bindLong(2, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getType());
                }
                stmt.bindLong(4, value.getUpdateTime());
            }
        };
        this.deletionAdapterOfSearchHistory = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // Only the keyword identifies the row and the object's other fields are ignored. A
                // null keyword binds NULL, and keyword = NULL matches no row in SQL, so such a
                // delete removes nothing.
                return "DELETE FROM `search_history` WHERE `keyword` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                if (value.getKeyword() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKeyword());
                }
            }
        };
        this.updateAdapterOfSearchHistory = new EntityDeletionOrUpdateAdapter<SearchHistory>(database) {
            @Override
            public String createQuery() {
                // The keyword is bound twice: at position 1 as the new value and at position 5 in
                // the WHERE clause, so the row is found by the keyword it already has.
                return "UPDATE OR ABORT `search_history` SET `keyword` = ?,`id` = ?,`type` = ?,`update_time` = ? WHERE `keyword` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, SearchHistory value) {
                if (value.getKeyword() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getKeyword());
                }
                stmt.bindLong(2, value.getId());
                if (value.getType() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getType());
                }
                stmt.bindLong(4, value.getUpdateTime());
                if (value.getKeyword() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getKeyword());
                }
            }
        };
        this.deleteAllStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                return "delete from search_history";
            }
        };
        this.deleteOlderStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Removes rows whose update_time is strictly below the bound value; a row equal to
                // it is kept.
                return "delete from search_history where update_time < ?";
            }
        };
    }

    @Override
    public void insert(SearchHistory search) {
        this.db.beginTransaction();
        try {
            this.insertionAdapterOfSearchHistory.insert(search);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void delete(SearchHistory search) {
        this.db.beginTransaction();
        try {
            // handle returns the number of rows removed, and that count is dropped here, so
            // callers cannot tell whether the keyword existed.
            this.deletionAdapterOfSearchHistory.handle(search);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void deleteAll(List<SearchHistory> searchHistorys) {
        this.db.beginTransaction();
        try {
            // handleMultiple runs the keyword delete for every list element inside this one
            // transaction, so a failure part way through commits none of them; an empty list
            // commits an empty transaction.
            this.deletionAdapterOfSearchHistory.handleMultiple(searchHistorys);
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
        }
    }

    @Override
    public void refreshAll() {
        // The shared statement is taken before the transaction begins and given back only after
        // endTransaction, so it is released even when the delete throws.
        final SupportSQLiteStatement stmt = this.deleteAllStatement.acquire();
        this.db.beginTransaction();
        try {
            // No WHERE clause, so every row of search_history is removed.
            stmt.executeUpdateDelete();
            this.db.setTransactionSuccessful();
        } finally {
            this.db.endTransaction();
            this.deleteAllStatement.release(stmt);
        }
    }

    @Override
    public List<SearchHistory> query(int limit, int offset) {
        // Pooled query with two arguments: limit binds to position 1 and offset to position 2.
        // With limit 10 and offset 20 the result holds the 21st to 30th most recent rows, or fewer
        // if the table is shorter.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire("select * from search_history order by update_time desc limit ? offset ?", 2);
        int _argIndex = 1;
        _statement.bindLong(_argIndex, limit);
        _argIndex = 2;
        _statement.bindLong(_argIndex, offset);
        final Cursor _cursor = this.db.query(_statement);
        try {
            // Column positions are looked up once before the loop; getColumnIndexOrThrow throws
            // IllegalArgumentException if a column is absent from the result.
            final int _cursorIndexOfKeyword = _cursor.getColumnIndexOrThrow("keyword");
            final int _cursorIndexOfId = _cursor.getColumnIndexOrThrow("id");
            final int _cursorIndexOfType = _cursor.getColumnIndexOrThrow("type");
            final int _cursorIndexOfUpdateTime = _cursor.getColumnIndexOrThrow("update_time");
            // The row count sizes the list up front; an empty result gives an empty list, not
            // null.
            final List<SearchHistory> _result = new ArrayList<SearchHistory>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final SearchHistory _item;
                final String _tmpKeyword;
                _tmpKeyword = _cursor.getString(_cursorIndexOfKeyword);
                final long _tmpId;
                _tmpId = _cursor.getLong(_cursorIndexOfId);
                final String _tmpType;
                _tmpType = _cursor.getString(_cursorIndexOfType);
                final long _tmpUpdateTime;
                _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
                // One new SearchHistory per row, built with its four-argument constructor in the
                // order keyword, id, type, update time.
                _item = new SearchHistory(_tmpKeyword, _tmpId, _tmpType, _tmpUpdateTime);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed before the pooled query is released, and both steps run even if
            // reading a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
