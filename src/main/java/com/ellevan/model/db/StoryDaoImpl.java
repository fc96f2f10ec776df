/*
 * Gives data access to the my_story table. The constructor prepares statements bound to the given
 * database: an insert-or-replace, a delete keyed on AUTO_ID, and a delete-all. insert and delete
 * each wrap one adapter call in a transaction that commits only if that call returns without
 * throwing. getAll reads every row, newest UPDATE_TIME first, and maps the columns back onto Story
 * setters. The column list in the insert SQL and the bind indices 1 to 14 must stay in the same
 * order.
 */
package com.ellevan.model.db;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import com.ellevan.bean.Story;

import java.util.ArrayList;
import java.util.List;

public final class StoryDaoImpl implements StoryDao {

    private final RoomDatabase __db;
    private final EntityInsertionAdapter __insertionAdapterOfStory;
    private final EntityDeletionOrUpdateAdapter __deletionAdapterOfStory;
    private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

    public StoryDaoImpl(RoomDatabase __db) {
        this.__db = __db;
        //使用插入适配器,准备插入的语句
        this.__insertionAdapterOfStory = new EntityInsertionAdapter<Story>(__db) {
            @Override
            public String createQuery() {
                // nullif(?, 0) turns an AUTO_ID of 0 into NULL, so SQLite assigns a fresh
                // autoincrement key. Any other value is kept and, with OR REPLACE, overwrites the
                // row that has that key. For example, autoId 0 inserts a new row, while autoId 7
                // replaces row 7.
                return "INSERT OR REPLACE INTO `my_story`(`AUTO_ID`,`ID`,`NAME`,`STATIC_URL`,`DYNAMIC_URL`,`TEMPLATE_URL`,`NEED_PAY`,`PRICE`,`STATE`,`UPDATE_TIME`,`REMARK`,`TEMPLATE_JSON`,`HISTORY_IMAGE`,`IS_DYNAMIC_TEMPLATE`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Story value) {
                // Indices follow the column list in createQuery, from 1 for AUTO_ID to 14 for
                // IS_DYNAMIC_TEMPLATE. Changing one side without the other shifts every value into
                // the wrong column.
                stmt.bindLong(1, value.getAutoId());
                stmt.bindLong(2, value.getId());
                // Absent strings are stored as SQL NULL, matching the nullable TEXT columns, and
                // getAll reads them back as null.
                if (value.getName() == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindString(3, value.getName());
                }
                if (value.getStaticUrl() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getStaticUrl());
                }
                if (value.getDynamicUrl() == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindString(5, value.getDynamicUrl());
                }
                if (value.getTemplateUrl() == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindString(6, value.getTemplateUrl());
                }
                final int _tmp;
                // The boolean is stored as 1 or 0; getAll treats any nonzero NEED_PAY as true.
                _tmp = value.getNeedPay() ? 1 : 0;
                stmt.bindLong(7, _tmp);
                stmt.bindLong(8, value.getPrice());
                stmt.bindLong(9, value.getState());
                // lastNotifyTime fills the UPDATE_TIME column, which getAll sorts on.
                stmt.bindLong(10, value.getLastNotifyTime());
                if (value.getRemark() == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, value.getRemark());
                }
                if (value.getTemplateJson() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindString(12, value.getTemplateJson());
                }
                if (value.getHistoryCoverImage() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getHistoryCoverImage());
                }
                stmt.bindLong(14, value.getDynamicTemplate());
            }
        };

        //准备删除语句
        this.__deletionAdapterOfStory = new EntityDeletionOrUpdateAdapter<Story>(__db) {
            @Override
            public String createQuery() {
                // Only AUTO_ID identifies the row, so the other fields of the Story passed in play
                // no part.
                return "DELETE FROM `my_story` WHERE `AUTO_ID` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, Story value) {
                stmt.bindLong(1, value.getAutoId());
            }
        };

        //准备清除全部语句
        this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                final String _query = "delete from my_story ";
                return _query;
            }
        };
    }

    @Override
    public long insert(Story story) {
        // This Room check runs before the blocking transaction is opened.
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Returns the row id that SQLite reports; when autoId was 0, this is the newly
            // assigned AUTO_ID.
            long _result = __insertionAdapterOfStory.insertAndReturnId(story);
            // Success is marked only after the adapter returns; if it throws, this is skipped and
            // endTransaction rolls the work back.
            __db.setTransactionSuccessful();
            return _result;
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public void delete(List<Story> storylist) {
        __db.assertNotSuspendingTransaction();
        __db.beginTransaction();
        try {
            // Runs the delete once per Story in the list, inside one transaction, so a failure
            // partway through undoes the earlier deletes. An empty list deletes nothing.
            __deletionAdapterOfStory.handleMultiple(storylist);
            __db.setTransactionSuccessful();
        } finally {
            __db.endTransaction();
        }
    }

    @Override
    public List<Story> getAll() {
        final String _sql = "select * from my_story order by UPDATE_TIME desc ";
        final int _argCount = 0;
        // The query takes no arguments and comes from a shared pool, so it must be released in the
        // finally block below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, _argCount);
        __db.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(__db, _statement, false);
        try {
            // Column indices are looked up by name once before the loop; a missing column throws
            // instead of reading the wrong one.
            final int _cursorIndexOfAutoId = CursorUtil.getColumnIndexOrThrow(_cursor, "AUTO_ID");
            final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "ID");
            final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "NAME");
            final int _cursorIndexOfStaticUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "STATIC_URL");
            final int _cursorIndexOfDynamicUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "DYNAMIC_URL");
            final int _cursorIndexOfTemplateUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMPLATE_URL");
            final int _cursorIndexOfNeedPay = CursorUtil.getColumnIndexOrThrow(_cursor, "NEED_PAY");
            final int _cursorIndexOfPrice = CursorUtil.getColumnIndexOrThrow(_cursor, "PRICE");
            final int _cursorIndexOfState = CursorUtil.getColumnIndexOrThrow(_cursor, "STATE");
            // UPDATE_TIME maps to lastNotifyTime, the same pairing insert uses.
            final int _cursorIndexOfLastNotifyTime = CursorUtil.getColumnIndexOrThrow(_cursor, "UPDATE_TIME");
            final int _cursorIndexOfRemark = CursorUtil.getColumnIndexOrThrow(_cursor, "REMARK");
            final int _cursorIndexOfTemplateJson = CursorUtil.getColumnIndexOrThrow(_cursor, "TEMPLATE_JSON");
            final int _cursorIndexOfHistoryCoverImage = CursorUtil.getColumnIndexOrThrow(_cursor, "HISTORY_IMAGE");
            final int _cursorIndexOfDynamicTemplate = CursorUtil.getColumnIndexOrThrow(_cursor, "IS_DYNAMIC_TEMPLATE");
            // Sized to the row count; an empty table gives an empty list, never null.
            final List<Story> _result = new ArrayList<Story>(_cursor.getCount());
            while (_cursor.moveToNext()) {
                //根据索引准备一个story对象
                final Story _item;
                _item = new Story();
                _item.setAutoId(_cursor.getLong(_cursorIndexOfAutoId));
                _item.setId(_cursor.getLong(_cursorIndexOfId));
                _item.setName(_cursor.getString(_cursorIndexOfName));
                _item.setStaticUrl(_cursor.getString(_cursorIndexOfStaticUrl));
                _item.setDynamicUrl(_cursor.getString(_cursorIndexOfDynamicUrl));
                _item.setTemplateUrl(_cursor.getString(_cursorIndexOfTemplateUrl));
                final int _tmp;
                _tmp = _cursor.getInt(_cursorIndexOfNeedPay);
                // Any nonzero stored value reads back as true.
                _item.setNeedPay(_tmp != 0);
                _item.setPrice(_cursor.getInt(_cursorIndexOfPrice));
                _item.setState(_cursor.getInt(_cursorIndexOfState));
                _item.setLastNotifyTime(_cursor.getLong(_cursorIndexOfLastNotifyTime));
                _item.setRemark(_cursor.getString(_cursorIndexOfRemark));
                _item.setTemplateJson(_cursor.getString(_cursorIndexOfTemplateJson));
                _item.setHistoryCoverImage(_cursor.getString(_cursorIndexOfHistoryCoverImage));
                _item.setDynamicTemplate(_cursor.getInt(_cursorIndexOfDynamicTemplate));
                _result.add(_item);
            }
            return _result;
        } finally {
            // The cursor is closed and the pooled query released even if mapping a row throws.
            _cursor.close();
            _statement.release();
        }
    }
}
