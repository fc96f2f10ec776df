/*
 * Implements PortraitDao over a RoomDatabase. The constructor builds one insertion adapter whose
 * SQL and bind order fix the column mapping. insertAll runs that adapter for the whole list inside
 * a single transaction, and getAll reads every row back through a cursor into PortraitBean
 * objects. Both methods call assertNotSuspendingTransaction first, and the column names used here
 * must match the table PortraitDatabase_Impl creates, or getColumnIndexOrThrow fails.
 */
package com.belsaren.quanodor.free.portrait.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the portrait table, written as Room 2.1 generates it (no annotation processor runs
 * in this build).
 */
public final class PortraitDao_Impl implements PortraitDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<PortraitBean> __insertionAdapterOfPortraitBean;

    public PortraitDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfPortraitBean = new EntityInsertionAdapter<PortraitBean>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 is bound as NULL so SQLite assigns the row id.
                return "INSERT OR REPLACE INTO `portrait`(`id`,`PICTURE_ID`,`picture_path`,`has_face`) VALUES (nullif(?, 0),?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, PortraitBean value) {
                // Parameter positions 1 to 4 follow the column list in createQuery, so reordering
                // one without the other writes values into the wrong columns.
                stmt.bindLong(1, value.getId());
                stmt.bindLong(2, value.getPictureId());
                // A null path is written as NULL, which the nullable picture_path column accepts.
                if (value.getPicturePath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getPicturePath());
                }
                // has_face is stored as 1 or 0, and getAll turns any nonzero value back into true.
                stmt.bindLong(4, value.getHasFace() ? 1 : 0);
            }
        };
    }

    @Override
    public void insertAll(final List<PortraitBean> beans) {
        __db.assertNotSuspendingTransaction();
        // One transaction covers the whole list, so a throw partway through rolls back every row.
        // With REPLACE, a bean whose PICTURE_ID or picture_path is already stored first deletes
        // that older row.
        __db.beginTransaction();
        try {
            __insertionAdapterOfPortraitBean.insert(beans);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<PortraitBean> getAll() {
        final String _sql = "SELECT * FROM portrait";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Indices are looked up once by name before the loop, and a missing column throws
            // instead of reading the wrong one.
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfPictureId = CursorUtil.getColumnIndexOrThrow(_cursor, "PICTURE_ID");
            final int _cursorIndexOfPicturePath = CursorUtil.getColumnIndexOrThrow(_cursor, "picture_path");
            final int _cursorIndexOfHasFace = CursorUtil.getColumnIndexOrThrow(_cursor, "has_face");
            // Sized to the row count, so an empty table gives an empty list, never null.
            final List<PortraitBean> _result = new ArrayList<PortraitBean>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                final PortraitBean _item = new PortraitBean(_cursor.getLong(_cursorIndexOfId),
                        _cursor.getLong(_cursorIndexOfPictureId),
                        _cursor.getString(_cursorIndexOfPicturePath),
                        _cursor.getInt(_cursorIndexOfHasFace) != 0);
                _result.add(_item);
            }
            return _result;
        } finally {
            // Closed and released in finally, so the pooled query object goes back even if
            // building a bean throws.
            _cursor.close();
            _statement.release();
        }
    }
}
