/*
 * Implements TemplateDao over Room. One insert adapter and one update adapter bind the twelve
 * columns of a TemplateUseRecord in the same order as their SQL, and the two reads share a query
 * helper that turns rows back into records. Each write runs inside its own transaction, and each
 * call first checks that no suspending transaction is open. Reads return records newest first by
 * CREATE_TIME, at most count of them.
 */
package quanodor;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.List;

/**
 * Room DAO for the template_use_record table (TemplateDatabase_Impl creates it). A record with a
 * finished file is a finished work; the used templates are each template's latest record.
 */
public final class TemplateDaoImpl implements TemplateDao {
    /**
     * The database the adapters compile their statements against and whose transactions wrap each
     * write.
     */
    private final RoomDatabase database;

    private final EntityInsertionAdapter<TemplateUseRecord> insertionAdapter;

    private final EntityDeletionOrUpdateAdapter<TemplateUseRecord> updateAdapter;

    public TemplateDaoImpl(final RoomDatabase database) {
        this.database = database;
        // INSERT OR ABORT makes a clash with an existing row fail the statement and throw, and the
        // surrounding transaction is then rolled back instead of replacing that row.
        this.insertionAdapter = new EntityInsertionAdapter<TemplateUseRecord>(database) {
            @Override
            public String createQuery() {
                // AUTO_ID 0 is bound as NULL, so SQLite assigns the next id.
                return "INSERT OR ABORT INTO `template_use_record`(`AUTO_ID`,`TEMPLATE_ID`,`TEMPLATE_NAME`,`CATEGORY_ID`,`CATEGORY_NAME`,`ZIP_URL`,`COVER_URL`,`FINISH_FILE_PATH`,`TEMPLATE_WIDTH`,`TEMPLATE_HEIGHT`,`CREATE_TIME`,`REMARK`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TemplateUseRecord value) {
                // Parameters follow the column list: 1 is AUTO_ID, 2 to 8 the text columns, 9 to
                // 11 the numbers and 12 REMARK; a null string binds NULL, not an empty string.
                stmt.bindLong(1, value.getAutoId());
                if (value.getTemplateId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTemplateId());
                }
                if (value.getTemplateName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTemplateName());
                }
                if (value.getCategoryId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCategoryId());
                }
                if (value.getCategoryName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCategoryName());
                }
                if (value.getZipUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getZipUrl());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCoverUrl());
                }
                if (value.getFinishFilePath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFinishFilePath());
                }
                // Width, height and create time have no null case and are always bound as numbers.
                stmt.bindLong(9, value.getTemplateWidth());
                stmt.bindLong(10, value.getTemplateHeight());
                stmt.bindLong(11, value.getCreateTime());
                if (value.getRemark() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getRemark());
                }
            }
        };
        // The update finds the row by AUTO_ID, parameter 13, and rewrites every column, AUTO_ID
        // included; OR REPLACE makes a clash with another row's unique key replace that row
        // instead of failing.
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<TemplateUseRecord>(database) {
            @Override
            public String createQuery() {
                return "UPDATE OR REPLACE `template_use_record` SET `AUTO_ID` = ?,`TEMPLATE_ID` = ?,`TEMPLATE_NAME` = ?,`CATEGORY_ID` = ?,`CATEGORY_NAME` = ?,`ZIP_URL` = ?,`COVER_URL` = ?,`FINISH_FILE_PATH` = ?,`TEMPLATE_WIDTH` = ?,`TEMPLATE_HEIGHT` = ?,`CREATE_TIME` = ?,`REMARK` = ? WHERE `AUTO_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, TemplateUseRecord value) {
                // Bound in the same order as the insert's twelve columns, then AUTO_ID again as
                // parameter 13 for the WHERE clause.
                stmt.bindLong(1, value.getAutoId());
                if (value.getTemplateId() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getTemplateId());
                }
                if (value.getTemplateName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getTemplateName());
                }
                if (value.getCategoryId() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCategoryId());
                }
                if (value.getCategoryName() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getCategoryName());
                }
                if (value.getZipUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getZipUrl());
                }
                if (value.getCoverUrl() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindString(7, value.getCoverUrl());
                }
                if (value.getFinishFilePath() == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindString(8, value.getFinishFilePath());
                }
                stmt.bindLong(9, value.getTemplateWidth());
                stmt.bindLong(10, value.getTemplateHeight());
                stmt.bindLong(11, value.getCreateTime());
                if (value.getRemark() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getRemark());
                }
                stmt.bindLong(13, value.getAutoId());
            }
        };
    }

    @Override
    public void insert(TemplateUseRecord record) {
        // Fails fast when called inside a suspending Room transaction, where this blocking call is
        // not allowed.
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            insertionAdapter.insert(record);
            // Reached only when the insert did not throw; otherwise endTransaction rolls the
            // insert back.
            database.setTransactionSuccessful();
        } finally {
            // In finally, so the transaction always ends, committed or rolled back, even when the
            // insert throws.
            database.endTransaction();
        }
    }

    @Override
    public void update(TemplateUseRecord record) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            // Runs the update once for this record; a record whose AUTO_ID matches no row changes
            // nothing and raises no error.
            updateAdapter.handle(record);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public List<TemplateUseRecord> getFinishWorks(int count) {
        // Both NULL and empty finish paths are left out. With count 0 the list is empty, and in
        // SQLite a negative LIMIT means no limit.
        return query("SELECT * FROM template_use_record WHERE FINISH_FILE_PATH IS NOT NULL AND FINISH_FILE_PATH != ''"
                + " ORDER BY CREATE_TIME DESC LIMIT ?", count);
    }

    @Override
    public List<TemplateUseRecord> getUseTemplate(int count) {
        // The inner query keeps the highest AUTO_ID per TEMPLATE_ID, so each template appears
        // once, as its latest record; e.g. rows 3, 7 and 9 for template A leave only row 9.
        // Records whose TEMPLATE_ID is NULL form one group of their own.
        return query("SELECT * FROM template_use_record WHERE AUTO_ID IN"
                + " (SELECT MAX(AUTO_ID) FROM template_use_record GROUP BY TEMPLATE_ID)"
                + " ORDER BY CREATE_TIME DESC LIMIT ?", count);
    }

    private List<TemplateUseRecord> query(String sql, int count) {
        // The SQL has one parameter, the row limit, bound as parameter 1.
        final RoomSQLiteQuery statement = RoomSQLiteQuery.acquire(sql, 1);
        statement.bindLong(1, count);
        database.assertNotSuspendingTransaction();
        final Cursor cursor = DBUtil.query(database, statement, false);
        try {
            // Column indexes are looked up once by name before the loop; a missing column throws
            // IllegalArgumentException rather than reading the wrong field.
            final int idxAutoId = CursorUtil.getColumnIndexOrThrow(cursor, "AUTO_ID");
            final int idxTemplateId = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_ID");
            final int idxTemplateName = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_NAME");
            final int idxCategoryId = CursorUtil.getColumnIndexOrThrow(cursor, "CATEGORY_ID");
            final int idxCategoryName = CursorUtil.getColumnIndexOrThrow(cursor, "CATEGORY_NAME");
            final int idxZipUrl = CursorUtil.getColumnIndexOrThrow(cursor, "ZIP_URL");
            final int idxCoverUrl = CursorUtil.getColumnIndexOrThrow(cursor, "COVER_URL");
            final int idxFinishFilePath = CursorUtil.getColumnIndexOrThrow(cursor, "FINISH_FILE_PATH");
            final int idxTemplateWidth = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_WIDTH");
            final int idxTemplateHeight = CursorUtil.getColumnIndexOrThrow(cursor, "TEMPLATE_HEIGHT");
            final int idxCreateTime = CursorUtil.getColumnIndexOrThrow(cursor, "CREATE_TIME");
            final int idxRemark = CursorUtil.getColumnIndexOrThrow(cursor, "REMARK");
            // Sized to the row count; with no rows the result is an empty list, never null.
            final List<TemplateUseRecord> result = new ArrayList<>(cursor.getCount());
            while (cursor.moveToNext()) {
                // Arguments follow the record constructor's order; text columns keep NULL as null,
                // while numeric columns are read directly.
                result.add(new TemplateUseRecord(
                        cursor.getLong(idxAutoId),
                        cursor.isNull(idxTemplateId) ? null : cursor.getString(idxTemplateId),
                        cursor.isNull(idxTemplateName) ? null : cursor.getString(idxTemplateName),
                        cursor.isNull(idxCategoryId) ? null : cursor.getString(idxCategoryId),
                        cursor.isNull(idxCategoryName) ? null : cursor.getString(idxCategoryName),
                        cursor.isNull(idxZipUrl) ? null : cursor.getString(idxZipUrl),
                        cursor.isNull(idxCoverUrl) ? null : cursor.getString(idxCoverUrl),
                        cursor.isNull(idxFinishFilePath) ? null : cursor.getString(idxFinishFilePath),
                        cursor.getInt(idxTemplateWidth),
                        cursor.getInt(idxTemplateHeight),
                        cursor.getLong(idxCreateTime),
                        cursor.isNull(idxRemark) ? null : cursor.getString(idxRemark)));
            }
            return result;
        } finally {
            // Closes the cursor and returns the statement to Room's pool in every case, also when
            // a column lookup throws.
            cursor.close();
            statement.release();
        }
    }
}
