/*
 * Maps PublishRecord objects to and from the community_publish_record table using Room's low-level
 * helpers. Whole-record writes go through two entity adapters: an insert-or-replace, and an
 * update-or-replace keyed on UNIQUE_ID. Single-column updates and deletes use shared statements
 * that are acquired, bound, executed and released. Each write runs in its own transaction, which
 * is marked successful only after the statement returns. Reads acquire a pooled RoomSQLiteQuery,
 * run it through DBUtil.query and copy each cursor row field by field into a new PublishRecord.
 * Every public method first asserts that it is not inside a suspending transaction.
 */
package quanodor;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Although it implements UploadTaskDao, every statement and query in this class targets the
 * community_publish_record table and maps rows to PublishRecord.
 */
public final class PublishRecordDaoImpl implements UploadTaskDao {
    /**
     * Room database that the adapters and shared statements are created against; every method
     * opens its transactions and queries on it.
     */
    private final RoomDatabase database;

    /**
     * Holds the prepared insert for a full PublishRecord. It is built once in the constructor and
     * reused by every call to insert.
     */
    private final EntityInsertionAdapter __insertionAdapterOfPublishRecord;

    /**
     * Holds the prepared update for a full PublishRecord, matched on UNIQUE_ID. It is reused by
     * every call to update.
     */
    private final EntityDeletionOrUpdateAdapter __updateAdapterOfPublishRecord;

    /**
     * Shared statement that sets PUBLISH_STATE on one UNIQUE_ID. Each acquire must be paired with
     * a release, which updateResourceType does in its finally block.
     */
    private final SharedSQLiteStatement updatePublishStateStatement;

    /**
     * Shared statement whose SQL changes PUBLISH_STATE on many rows at once, selected by USER_ID.
     */
    private final SharedSQLiteStatement updateStateByUserStatement;

    /**
     * Shared statement that deletes rows by UNIQUE_ID, used by deleteByUniqueId.
     */
    private final SharedSQLiteStatement deleteStatement;

    /**
     * The constructor only creates the adapter and statement objects and supplies their SQL
     * strings. Room compiles each statement when it is first acquired, so construction runs no
     * SQL.
     */
    public PublishRecordDaoImpl(final RoomDatabase database) {
        this.database = database;
        this.__insertionAdapterOfPublishRecord = new EntityInsertionAdapter<PublishRecord>(database) {
            @Override
            public String createQuery() {
                // With INSERT OR REPLACE, a new row that conflicts with a unique constraint makes
                // SQLite delete the conflicting row and insert this one, so insert also
                // overwrites. The 18 placeholders are filled by position in bind, so this column
                // list and the bind indexes must stay in the same order.
                return "INSERT OR REPLACE INTO `community_publish_record`(`UNIQUE_ID`,`TYPE`,`TEMP_IMAGE_LIST`,`IMAGE_LIST`,`NO_WATERMARK_IMAGE_PATH`,`TEMP_ZIP_PATH`,`ZIP_PATH`,`TEMP_VIDEO_PATH`,`VIDEO_PATH`,`CONTENT`,`TEMPLATE_ID`,`RESOURCE_ID`,`LOCATION`,`PERMISSION`,`CAN_REMAKE`,`PUBLISH_STATE`,`USER_ID`,`REMARK`) VALUES (?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            // Each nullable String getter binds SQL NULL when it is null, because bindString on
            // Android rejects a null value. TYPE, PERMISSION, CAN_REMAKE and PUBLISH_STATE come
            // from int getters, are widened to long and have no null branch.
            @Override
            public void bind(SupportSQLiteStatement stmt, PublishRecord value) {
                if (value.getUniqueId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUniqueId());
                }
                stmt.bindLong(2, value.getType());
                if (value.getTempImageList() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTempImageList());
                }
                if (value.getImageList() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImageList());
                }
                if (value.getNoWatermarkImagePath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNoWatermarkImagePath());
                }
                if (value.getTempZipPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTempZipPath());
                }
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }
                if (value.getTempVideoPath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTempVideoPath());
                }
                if (value.getVideoPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVideoPath());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getContent());
                }
                if (value.getTemplateId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTemplateId());
                }
                if (value.getResourceId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getResourceId());
                }
                if (value.getLocation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getLocation());
                }
                stmt.bindLong(14, value.getPermission());
                stmt.bindLong(15, value.getCanRemake());
                stmt.bindLong(16, value.getPublishState());
                if (value.getUserId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUserId());
                }
                if (value.getRemark() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getRemark());
                }
            }
        };
        this.__updateAdapterOfPublishRecord = new EntityDeletionOrUpdateAdapter<PublishRecord>(database) {
            @Override
            public String createQuery() {
                // Sets all 18 columns, UNIQUE_ID included, on the row whose UNIQUE_ID equals the
                // 19th placeholder. Because of OR REPLACE, if the new values clash with a unique
                // constraint held by another row, SQLite deletes that other row instead of failing
                // the update.
                return "UPDATE OR REPLACE `community_publish_record` SET `UNIQUE_ID` = ?,`TYPE` = ?,`TEMP_IMAGE_LIST` = ?,`IMAGE_LIST` = ?,`NO_WATERMARK_IMAGE_PATH` = ?,`TEMP_ZIP_PATH` = ?,`ZIP_PATH` = ?,`TEMP_VIDEO_PATH` = ?,`VIDEO_PATH` = ?,`CONTENT` = ?,`TEMPLATE_ID` = ?,`RESOURCE_ID` = ?,`LOCATION` = ?,`PERMISSION` = ?,`CAN_REMAKE` = ?,`PUBLISH_STATE` = ?,`USER_ID` = ?,`REMARK` = ? WHERE `UNIQUE_ID` = ?";
            }

            // Binds indexes 1 to 18 the same way as the insert adapter, then adds a 19th index for
            // the WHERE clause.
            @Override
            public void bind(SupportSQLiteStatement stmt, PublishRecord value) {
                if (value.getUniqueId() == null) {
                    stmt.bindNull(1);
                } else {
                    stmt.bindString(1, value.getUniqueId());
                }
                stmt.bindLong(2, value.getType());
                if (value.getTempImageList() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTempImageList());
                }
                if (value.getImageList() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getImageList());
                }
                if (value.getNoWatermarkImagePath() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getNoWatermarkImagePath());
                }
                if (value.getTempZipPath() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTempZipPath());
                }
                if (value.getZipPath() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getZipPath());
                }
                if (value.getTempVideoPath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getTempVideoPath());
                }
                if (value.getVideoPath() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getVideoPath());
                }
                if (value.getContent() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindString(10, value.getContent());
                }
                if (value.getTemplateId() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getTemplateId());
                }
                if (value.getResourceId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getResourceId());
                }
                if (value.getLocation() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getLocation());
                }
                stmt.bindLong(14, value.getPermission());
                stmt.bindLong(15, value.getCanRemake());
                stmt.bindLong(16, value.getPublishState());
                if (value.getUserId() == null) {
                    stmt.bindNull(17);
                } else {
                    stmt.bindString(17, value.getUserId());
                }
                if (value.getRemark() == null) {
                    stmt.bindNull(18);
                } else {
                    stmt.bindString(18, value.getRemark());
                }
                // The unique id is bound a second time, so the update targets the row that already
                // has this id. A null id binds NULL, and UNIQUE_ID = NULL matches no row, so
                // nothing changes.
                if (value.getUniqueId() == null) {
                    stmt.bindNull(19);
                } else {
                    stmt.bindString(19, value.getUniqueId());
                }
            }
        };
        this.updatePublishStateStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // Placeholder 1 is the new state and placeholder 2 the row's unique id;
                // updateResourceType binds them in that order.
                final String _query = "UPDATE community_publish_record SET PUBLISH_STATE = ? WHERE UNIQUE_ID = ?";
                return _query;
            }
        };
        this.updateStateByUserStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // The literals -1 and 2 are fixed in the SQL. In one statement, every row of the
                // given USER_ID whose PUBLISH_STATE is not 2 gets -1. For example, rows with
                // states 0, 1 and 2 end up as -1, -1 and 2. A row whose PUBLISH_STATE is NULL
                // stays unchanged, because NULL != 2 is not true in SQL.
                final String _query = "UPDATE community_publish_record SET PUBLISH_STATE = -1 WHERE PUBLISH_STATE !=2 AND USER_ID = ?";
                return _query;
            }
        };
        this.deleteStatement = new SharedSQLiteStatement(database) {
            @Override
            public String createQuery() {
                // A null id bound here matches no row, because UNIQUE_ID = NULL is never true.
                final String _query = "DELETE FROM community_publish_record WHERE UNIQUE_ID = ?";
                return _query;
            }
        };
    }

    /**
     * setTransactionSuccessful is reached only if the adapter's insert returns. If insert throws,
     * endTransaction in the finally block rolls the write back. The assert runs before
     * beginTransaction, so a call from inside a suspending transaction fails before any
     * transaction opens.
     */
    @Override
    public void insert(PublishRecord publishRecord) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.__insertionAdapterOfPublishRecord.insert(publishRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * handle runs the UPDATE OR REPLACE for this record's unique id. If no row has that id,
     * nothing changes and no error is raised. The transaction commits or rolls back the same way
     * as in insert.
     */
    @Override
    public void update(PublishRecord publishRecord) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.__updateAdapterOfPublishRecord.handle(publishRecord);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    /**
     * The type argument is written into PUBLISH_STATE as placeholder 1, on the row whose UNIQUE_ID
     * matches placeholder 2. Values are bound before the transaction begins. The statement is
     * released after endTransaction inside the finally block, so it returns to the shared slot
     * even when executeUpdateDelete throws.
     */
    @Override
    public void updateResourceType(String uniqueId, int type) {
        this.database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = this.updatePublishStateStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, type);
        _argIndex = 2;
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
            this.updatePublishStateStatement.release(_stmt);
        }
    }

    /**
     * Deletes every row carrying the given UNIQUE_ID inside a transaction, then releases the
     * shared statement in the finally block. A null id deletes nothing.
     */
    @Override
    public void deleteByUniqueId(String uniqueId) {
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
     * Returns only rows whose VIDEO_PATH is not NULL. Without an ORDER BY the order is whatever
     * SQLite yields. An empty table or no matching row gives an empty list, never null.
     */
    @Override
    public List<PublishRecord> getAll() {
        final String _sql = "SELECT * FROM community_publish_record WHERE VIDEO_PATH is not NULL";
        // The query takes zero bind arguments. The pooled query object is given back by release in
        // the finally block.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        this.database.assertNotSuspendingTransaction();
        // The false argument is DBUtil's maybeCopy flag, so the cursor is used as returned rather
        // than copied first.
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            // Column indexes are resolved once, before the loop. getColumnIndexOrThrow throws if a
            // name is absent from the result, so a table missing any of these 18 columns fails
            // here instead of producing partly filled records.
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "UNIQUE_ID");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfTempImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMP_IMAGE_LIST");
            final int _cursorIndexOfImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "IMAGE_LIST");
            final int _cursorIndexOfNoWatermarkImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "NO_WATERMARK_IMAGE_PATH");
            final int _cursorIndexOfTempZipPath = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMP_ZIP_PATH");
            final int _cursorIndexOfZipPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ZIP_PATH");
            final int _cursorIndexOfTempVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMP_VIDEO_PATH");
            final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_PATH");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMPLATE_ID");
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOURCE_ID");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATION");
            final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "PERMISSION");
            final int _cursorIndexOfCanRemake = CursorUtil.getColumnIndexOrThrow(_cursor, "CAN_REMAKE");
            final int _cursorIndexOfPublishState = CursorUtil.getColumnIndexOrThrow(_cursor, "PUBLISH_STATE");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "REMARK");
            // The list is given the row count as its initial capacity, so it does not regrow while
            // rows are added.
            final List<PublishRecord> _result = new ArrayList<PublishRecord>(_cursor.getCount());
            while(_cursor.moveToNext()) {
                final PublishRecord _item;
                final String _tmpUniqueId;
                _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTempImageList;
                _tmpTempImageList = _cursor.getString(_cursorIndexOfTempImageList);
                final String _tmpImageList;
                _tmpImageList = _cursor.getString(_cursorIndexOfImageList);
                final String _tmpNoWatermarkImagePath;
                _tmpNoWatermarkImagePath = _cursor.getString(_cursorIndexOfNoWatermarkImagePath);
                final String _tmpTempZipPath;
                _tmpTempZipPath = _cursor.getString(_cursorIndexOfTempZipPath);
                final String _tmpZipPath;
                _tmpZipPath = _cursor.getString(_cursorIndexOfZipPath);
                final String _tmpTempVideoPath;
                _tmpTempVideoPath = _cursor.getString(_cursorIndexOfTempVideoPath);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpTemplateId;
                _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
                final String _tmpResourceId;
                _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                final int _tmpPermission;
                _tmpPermission = _cursor.getInt(_cursorIndexOfPermission);
                final int _tmpCanRemake;
                _tmpCanRemake = _cursor.getInt(_cursorIndexOfCanRemake);
                final int _tmpPublishState;
                _tmpPublishState = _cursor.getInt(_cursorIndexOfPublishState);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpRemark;
                _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                // Arguments follow the table's column order. Swapping two String arguments would
                // still compile but would put values into the wrong fields.
                _item = new PublishRecord(_tmpUniqueId,_tmpType,_tmpTempImageList,_tmpImageList,_tmpNoWatermarkImagePath,_tmpTempZipPath,_tmpZipPath,_tmpTempVideoPath,_tmpVideoPath,_tmpContent,_tmpTemplateId,_tmpResourceId,_tmpLocation,_tmpPermission,_tmpCanRemake,_tmpPublishState,_tmpUserId,_tmpRemark);
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even when mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }

    /**
     * Returns the first row with the given UNIQUE_ID, or null when there is none. If several rows
     * share the id, only the first one the cursor yields is mapped. A null id binds NULL, matches
     * nothing and returns null.
     */
    @Override
    public PublishRecord getByUniqueId(String uniqueId) {
        final String _sql = "SELECT * FROM community_publish_record WHERE UNIQUE_ID = ?";
        // One argument slot is reserved, for the UNIQUE_ID placeholder.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        if (uniqueId == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, uniqueId);
        }
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false);
        try {
            final int _cursorIndexOfUniqueId = CursorUtil.getColumnIndexOrThrow(_cursor, "UNIQUE_ID");
            final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "TYPE");
            final int _cursorIndexOfTempImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMP_IMAGE_LIST");
            final int _cursorIndexOfImageList = CursorUtil.getColumnIndexOrThrow(_cursor, "IMAGE_LIST");
            final int _cursorIndexOfNoWatermarkImagePath = CursorUtil.getColumnIndexOrThrow(_cursor, "NO_WATERMARK_IMAGE_PATH");
            final int _cursorIndexOfTempZipPath = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMP_ZIP_PATH");
            final int _cursorIndexOfZipPath = CursorUtil.getColumnIndexOrThrow(_cursor, "ZIP_PATH");
            final int _cursorIndexOfTempVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMP_VIDEO_PATH");
            final int _cursorIndexOfVideoPath = CursorUtil.getColumnIndexOrThrow(_cursor, "VIDEO_PATH");
            final int _cursorIndexOfContent = CursorUtil.getColumnIndexOrThrow(_cursor, "CONTENT");
            final int _cursorIndexOfTemplateId = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMPLATE_ID");
            final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "RESOURCE_ID");
            final int _cursorIndexOfLocation = CursorUtil.getColumnIndexOrThrow(_cursor, "LOCATION");
            final int _cursorIndexOfPermission = CursorUtil.getColumnIndexOrThrow(_cursor, "PERMISSION");
            final int _cursorIndexOfCanRemake = CursorUtil.getColumnIndexOrThrow(_cursor, "CAN_REMAKE");
            final int _cursorIndexOfPublishState = CursorUtil.getColumnIndexOrThrow(_cursor, "PUBLISH_STATE");
            final int _cursorIndexOfUserId = CursorUtil.getColumnIndexOrThrow(_cursor, "USER_ID");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "REMARK");
            final PublishRecord _result;
            // moveToFirst returns false on an empty cursor, which leads to the null result below.
            if(_cursor.moveToFirst()) {
                final String _tmpUniqueId;
                _tmpUniqueId = _cursor.getString(_cursorIndexOfUniqueId);
                final int _tmpType;
                _tmpType = _cursor.getInt(_cursorIndexOfType);
                final String _tmpTempImageList;
                _tmpTempImageList = _cursor.getString(_cursorIndexOfTempImageList);
                final String _tmpImageList;
                _tmpImageList = _cursor.getString(_cursorIndexOfImageList);
                final String _tmpNoWatermarkImagePath;
                _tmpNoWatermarkImagePath = _cursor.getString(_cursorIndexOfNoWatermarkImagePath);
                final String _tmpTempZipPath;
                _tmpTempZipPath = _cursor.getString(_cursorIndexOfTempZipPath);
                final String _tmpZipPath;
                _tmpZipPath = _cursor.getString(_cursorIndexOfZipPath);
                final String _tmpTempVideoPath;
                _tmpTempVideoPath = _cursor.getString(_cursorIndexOfTempVideoPath);
                final String _tmpVideoPath;
                _tmpVideoPath = _cursor.getString(_cursorIndexOfVideoPath);
                final String _tmpContent;
                _tmpContent = _cursor.getString(_cursorIndexOfContent);
                final String _tmpTemplateId;
                _tmpTemplateId = _cursor.getString(_cursorIndexOfTemplateId);
                final String _tmpResourceId;
                _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
                final String _tmpLocation;
                _tmpLocation = _cursor.getString(_cursorIndexOfLocation);
                final int _tmpPermission;
                _tmpPermission = _cursor.getInt(_cursorIndexOfPermission);
                final int _tmpCanRemake;
                _tmpCanRemake = _cursor.getInt(_cursorIndexOfCanRemake);
                final int _tmpPublishState;
                _tmpPublishState = _cursor.getInt(_cursorIndexOfPublishState);
                final String _tmpUserId;
                _tmpUserId = _cursor.getString(_cursorIndexOfUserId);
                final String _tmpRemark;
                _tmpRemark = _cursor.getString(_cursorIndexOfRemark);
                _result = new PublishRecord(_tmpUniqueId,_tmpType,_tmpTempImageList,_tmpImageList,_tmpNoWatermarkImagePath,_tmpTempZipPath,_tmpZipPath,_tmpTempVideoPath,_tmpVideoPath,_tmpContent,_tmpTemplateId,_tmpResourceId,_tmpLocation,_tmpPermission,_tmpCanRemake,_tmpPublishState,_tmpUserId,_tmpRemark);
            } else {
                _result = null;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
    /**
     * Returns the given user's rows whose PUBLISH_STATE is not 2, which is the same row selection
     * that updateStateByUserStatement's SQL uses. A row whose PUBLISH_STATE is NULL is excluded,
     * because NULL != 2 is not true.
     */
    @Override
    public List<PublishRecord> getByUser(String userId) {
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(
                "SELECT * FROM community_publish_record WHERE USER_ID = ? AND PUBLISH_STATE != 2", 1);
        _statement.bindString(1, userId);
        this.database.assertNotSuspendingTransaction();
        // As in getAll, the false maybeCopy flag makes the cursor be used as returned.
        final Cursor c = DBUtil.query(this.database, _statement, false);
        try {
            final List<PublishRecord> result = new ArrayList<PublishRecord>(c.getCount());
            while (c.moveToNext()) {
                // Each text and number call looks up its column index by name, so every row does
                // 18 lookups rather than reusing indexes fixed before the loop. The arguments must
                // stay in the same order as the PublishRecord constructor call in getAll.
                result.add(new PublishRecord(text(c, "UNIQUE_ID"), number(c, "TYPE"), text(c, "TEMP_IMAGE_LIST"),
                        text(c, "IMAGE_LIST"), text(c, "NO_WATERMARK_IMAGE_PATH"), text(c, "TEMP_ZIP_PATH"),
                        text(c, "ZIP_PATH"), text(c, "TEMP_VIDEO_PATH"), text(c, "VIDEO_PATH"), text(c, "CONTENT"),
                        text(c, "TEMPLATE_ID"), text(c, "RESOURCE_ID"), text(c, "LOCATION"), number(c, "PERMISSION"),
                        number(c, "CAN_REMAKE"), number(c, "PUBLISH_STATE"), text(c, "USER_ID"), text(c, "REMARK")));
            }
            return result;
        } finally {
            c.close();
            _statement.release();
        }
    }

    /**
     * Resolves the column by name on each call and reads it as a String. It throws if the cursor
     * has no column with that name.
     */
    private static String text(Cursor c, String column) {
        return c.getString(CursorUtil.getColumnIndexOrThrow(c, column));
    }

    /**
     * Resolves the column by name on each call and reads it as an int. It throws if the cursor has
     * no column with that name.
     */
    private static int number(Cursor c, String column) {
        return c.getInt(CursorUtil.getColumnIndexOrThrow(c, column));
    }
}
