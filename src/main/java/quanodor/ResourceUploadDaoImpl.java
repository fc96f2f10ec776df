/*
 * Stores and looks up records of uploaded resources in the community_resource_upload_record table
 * through Room. insertRecord writes a whole CommunityResourceUploadRecord with insert-or-replace.
 * deleteRecord removes rows by UNIQUE_ID through a shared statement. getRecord finds an earlier
 * record by original file path, MD5, resource type and a creation time later than the given one.
 * Each write runs in its own transaction that commits only when the statement returns. The read
 * maps at most one row and always closes its cursor and releases its pooled query.
 */
package quanodor;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

/**
 * Implements UploadRecordDao over the community_resource_upload_record table.
 */
public final class ResourceUploadDaoImpl implements UploadRecordDao {
    private final RoomDatabase database;

    /**
     * Prepared insert for a full CommunityResourceUploadRecord, built once and reused by
     * insertRecord.
     */
    private final EntityInsertionAdapter __insertionAdapterOfCommunityResourceUploadRecord;

    /**
     * Shared statement that deletes rows by UNIQUE_ID. Each acquire is matched by a release in
     * deleteRecord.
     */
    private final SharedSQLiteStatement deleteStatement;

    public ResourceUploadDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfCommunityResourceUploadRecord = new EntityInsertionAdapter<CommunityResourceUploadRecord>(database) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an autoId of 0 into NULL for AUTO_ID, while any other value
                // is stored as given. For example, autoId 0 stores NULL and autoId 7 stores 7.
                // INSERT OR REPLACE overwrites a row that conflicts on a unique constraint.
                return "INSERT OR REPLACE INTO `community_resource_upload_record`(`AUTO_ID`,`UNIQUE_ID`,`FILE_TEMP_PATH`,`FILE_ORIGIN_PATH`,`FILE_MD5`,`RESOURCE_TYPE`,`RESULT_JSON`,`CREATE_TIME`,`REMARK`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, CommunityResourceUploadRecord value) {
                // autoId is bound as a long with no null branch. The zero-to-NULL change happens
                // in the SQL, not here.
                stmt.bindLong(1, value.getAutoId());
                if (value.getUniqueId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getUniqueId());
                }
                if (value.getFileTempPath() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getFileTempPath());
                }
                if (value.getFileOriginPath() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getFileOriginPath());
                }
                if (value.getFileMd5() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getFileMd5());
                }
                // The uploadResourceType field is written to the RESOURCE_TYPE column, which
                // getRecord filters on and reads back into the same field.
                stmt.bindLong(6, value.getUploadResourceType());
                if (value.getResultJson() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getResultJson());
                }
                // createTime is stored as a long and compared by getRecord with a strict
                // greater-than.
                stmt.bindLong(8, value.getCreateTime());
                if (value.getRemark() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getRemark());
                }
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                final String _query = "DELETE FROM community_resource_upload_record WHERE UNIQUE_ID = ?";
                return _query;
            }
        };
    }

    /**
     * The insert runs in a transaction that is marked successful only if the adapter returns.
     * Otherwise endTransaction rolls it back.
     */
    @Override
    public void insertRecord(CommunityResourceUploadRecord record) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.__insertionAdapterOfCommunityResourceUploadRecord.insert(record);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * Deletes every row with the given UNIQUE_ID. A null id binds NULL and deletes nothing. The
     * statement is released after endTransaction in the finally block, even if the delete throws.
     */
    @Override
    public void deleteRecord(String uniqueId) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.deleteStatement.acquire();
        int _argIndex = 1;
        if (uniqueId == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindString(_argIndex, uniqueId);
        }
        this.database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
            this.deleteStatement.release(_stmt);
        }
    }

    /**
     * All four conditions must hold, and CREATE_TIME must be strictly greater than time. With time
     * 1000, a row created at 1000 is skipped and one created at 1001 matches. A null filePath or
     * fileMd5 binds NULL, which no row equals, so the result is null.
     */
    @Override
    public CommunityResourceUploadRecord getRecord(String filePath, String fileMd5,
                                                   int type, long time) {
        final String _sql = "SELECT * FROM community_resource_upload_record WHERE FILE_ORIGIN_PATH = ? AND FILE_MD5 = ? AND RESOURCE_TYPE = ? AND CREATE_TIME > ? ";
        // Four bind slots, filled in the order path, MD5, type, time.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 4);
        int _argIndex = 1;
        if (filePath == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, filePath);
        }
        _argIndex = 2;
        if (fileMd5 == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, fileMd5);
        }
        _argIndex = 3;
        _statement.bindLong(_argIndex, type);
        _argIndex = 4;
        _statement.bindLong(_argIndex, time);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfAutoId = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTO_ID");
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "UNIQUE_ID");
            final int _cursorIndexOfFileTempPath = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_TEMP_PATH");
            final int _cursorIndexOfFileOriginPath = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_ORIGIN_PATH");
            final int _cursorIndexOfFileMd5 = CursorUtil.getColumnIndexOrThrow(_cursor, "FILE_MD5");
            final int _cursorIndexOfUploadResourceType = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOURCE_TYPE");
            final int _cursorIndexOfResultJson = CursorUtil.getColumnIndexOrThrow(_cursor, "RESULT_JSON");
            final int _cursorIndexOfCreateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "CREATE_TIME");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "REMARK");
            final CommunityResourceUploadRecord _result;
            // Only the first matching row is mapped. With no ORDER BY, which row that is among
            // several matches is not fixed. No match returns null.
            if(_cursor.moveToFirst()) {
                final long _tmpAutoId;
                _tmpAutoId = _cursor.getLong(_cursorIndexOfAutoId);
                final String _tmpUniqueId;
                _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                final String _tmpFileTempPath;
                _tmpFileTempPath = _cursor.getString(_cursorIndexOfFileTempPath);
                final String _tmpFileOriginPath;
                _tmpFileOriginPath = _cursor.getString(_cursorIndexOfFileOriginPath);
                final String _tmpFileMd5;
                _tmpFileMd5 = _cursor.getString(_cursorIndexOfFileMd5);
                final int _tmpUploadResourceType;
                _tmpUploadResourceType = _cursor.getInt(_cursorIndexOfUploadResourceType);
                final String _tmpResultJson;
                _tmpResultJson = _cursor.getString(_cursorIndexOfResultJson);
                final long _tmpCreateTime;
                _tmpCreateTime = _cursor.getLong(_cursorIndexOfCreateTime);
                final String _tmpRemark;
                _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                _result = new CommunityResourceUploadRecord(_tmpAutoId,_tmpUniqueId,_tmpFileTempPath,_tmpFileOriginPath,_tmpFileMd5,_tmpUploadResourceType,_tmpResultJson,_tmpCreateTime,_tmpRemark);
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
