/*
 * Implements ResourceDao over a RoomDatabase. insert writes one ResourceLockInfo inside a
 * transaction through an INSERT OR IGNORE adapter. findByResourceId runs a one-parameter SELECT
 * and maps at most the first row back. The column names here must match the resources table that
 * ResourceDataBase_Impl creates.
 */
package com.belsaren.quanodor.free.resource.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Room DAO for the resources table, written as Room 2.1 generates it (no annotation processor runs
 * in this build).
 */
public final class ResourceDao_Impl implements ResourceDao {
    private final RoomDatabase __db;

    private final EntityInsertionAdapter<ResourceLockInfo> __insertionAdapterOfResourceLockInfo;

    public ResourceDao_Impl(RoomDatabase __db) {
        this.__db = __db;
        this.__insertionAdapterOfResourceLockInfo = new EntityInsertionAdapter<ResourceLockInfo>(__db) {
            @Override
            public String createQuery() {
                // An id of 0 is bound as NULL so SQLite assigns the row id.
                return "INSERT OR IGNORE INTO `resources`(`id`,`resource_id`) VALUES (nullif(?, 0),?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, ResourceLockInfo value) {
                // Because of OR IGNORE, a resource_id that is already stored keeps its existing
                // row and id. The new row is dropped without an error.
                stmt.bindLong(1, value.getId());
                if (value.getResourceId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getResourceId());
                }
            }
        };
    }

    @Override
    public void insert(final ResourceLockInfo info) {
        __db.assertNotSuspendingTransaction();
        // If the adapter throws, setTransactionSuccessful is skipped and endTransaction rolls the
        // insert back.
        __db.beginTransaction();
        try {
            __insertionAdapterOfResourceLockInfo.insert(info);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public ResourceLockInfo findByResourceId(final String resourceId) {
        final String _sql = "SELECT * FROM resources WHERE resource_id = ? LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        // A null argument is bound as NULL. In SQL, resource_id = NULL is never true, so that
        // lookup returns null.
        if (resourceId == null) {
            _statement.bindNull(1);
        } else {
            _statement.bindString(1, resourceId);
        }
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "resource_id");
            // The unique index and LIMIT 1 allow at most one row. When there is no row, the method
            // returns null to mean not found.
            if (_cursor.moveToFirst()) {
                return new ResourceLockInfo(_cursor.getLong(_cursorIndexOfId), _cursor.getString(_cursorIndexOfResourceId));
            }
            return null;
        } finally {
            // Closed and released in finally, so the pooled query object goes back even when
            // mapping throws.
            _cursor.close();
            _statement.release();
        }
    }
}
