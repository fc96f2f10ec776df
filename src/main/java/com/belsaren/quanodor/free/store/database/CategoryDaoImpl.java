/*
 * Stores and reads SolidCategoryBean rows in the solid_category table through the RoomDatabase
 * passed to the constructor. The constructor builds reusable statement adapters once. insert and
 * update each wrap a single adapter call in a transaction. findByParentId runs a fresh query and
 * maps each cursor row back into a bean. Every method first asserts that the caller is not inside
 * a suspending transaction.
 */
package com.belsaren.quanodor.free.store.database;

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

@SuppressWarnings("unchecked")
public final class CategoryDaoImpl implements CategoryDao {
  private final RoomDatabase __db;

  /**
   * Runs INSERT OR IGNORE, so a bean whose id already exists in the table is skipped silently
   * rather than overwriting the stored row.
   */
  private final EntityInsertionAdapter<SolidCategoryBean> __insertionAdapterOfSolidCategoryBean;

  private final EntityDeletionOrUpdateAdapter<SolidCategoryBean> __deletionAdapterOfSolidCategoryBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteAll;

  public CategoryDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSolidCategoryBean = new EntityInsertionAdapter<SolidCategoryBean>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so SQLite assigns the next AUTOINCREMENT key.
        // For example, a bean with id 0 gets a fresh id, while a bean with id 7 is stored as 7, or
        // ignored if row 7 exists.
        return "INSERT OR IGNORE INTO `solid_category`(`id`,`child_id`,`parent_id`,`child_name`,`icon`,`banner`,`topic_author`,`time`) VALUES (nullif(?, 0),?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SolidCategoryBean value) {
        // Bind positions 1 to 8 follow the column order in createQuery; changing one side without
        // the other puts values into the wrong columns.
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChildId());
        stmt.bindLong(3, value.getParentId());
        // Each nullable text field is bound with bindNull when its getter returns null, so the
        // column stores SQL NULL rather than passing a null string to bindString.
        if (value.getChildName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChildName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
        if (value.getBannerUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBannerUrl());
        }
        if (value.getTopicAuthor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTopicAuthor());
        }
        stmt.bindLong(8, value.getUpdateTime());
      }
    };
    this.__deletionAdapterOfSolidCategoryBean = new EntityDeletionOrUpdateAdapter<SolidCategoryBean>(__db) {
      @Override
      public String createQuery() {
        // Matches the row by its current id and rewrites every column. OR REPLACE means a
        // uniqueness conflict caused by the new values deletes the conflicting row instead of
        // failing.
        return "UPDATE OR REPLACE `solid_category` SET `id` = ?,`child_id` = ?,`parent_id` = ?,`child_name` = ?,`icon` = ?,`banner` = ?,`topic_author` = ?,`time` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SolidCategoryBean value) {
        stmt.bindLong(1, value.getId());
        stmt.bindLong(2, value.getChildId());
        stmt.bindLong(3, value.getParentId());
        if (value.getChildName() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getChildName());
        }
        if (value.getIconUrl() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getIconUrl());
        }
        if (value.getBannerUrl() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getBannerUrl());
        }
        if (value.getTopicAuthor() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getTopicAuthor());
        }
        stmt.bindLong(8, value.getUpdateTime());
        // Parameter 9 feeds the WHERE clause with the same id, so the key is rewritten to itself.
        // A bean whose id has no stored row updates nothing.
        stmt.bindLong(9, value.getId());
      }
    };
    this.__preparedStmtOfDeleteAll = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete from solid_category where id like ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SolidCategoryBean item) {
    // Refuses to run this blocking call from inside a suspending transaction.
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSolidCategoryBean.insert(item);
      // The commit is marked only after the insert returns. If the insert throws, the finally
      // block ends the transaction unmarked and it rolls back.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final SolidCategoryBean item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle binds the bean and runs the UPDATE; the affected-row count it reports is discarded
      // here.
      __deletionAdapterOfSolidCategoryBean.handle(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<SolidCategoryBean> findByParentId(long parentId) {
    // The bound value carries no wildcard, so LIKE compares the text forms of parent_id and
    // parentId. For example, parentId 3 matches rows with parent_id 3 but not 30.
    final String _sql = "select * from solid_category where parent_id like ?";
    // Takes a pooled query object sized for one argument; the finally block returns it with
    // release.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, parentId);
    __db.assertNotSuspendingTransaction();
    // The false flag makes DBUtil.query return the live cursor instead of copying its rows into
    // memory first.
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      // Column indexes are looked up by name once before the loop. getColumnIndexOrThrow throws if
      // the table lacks a column.
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfChildId = CursorUtil.getColumnIndexOrThrow(_cursor, "child_id");
      final int _cursorIndexOfParentId = CursorUtil.getColumnIndexOrThrow(_cursor, "parent_id");
      final int _cursorIndexOfChildName = CursorUtil.getColumnIndexOrThrow(_cursor, "child_name");
      final int _cursorIndexOfIconUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
      final int _cursorIndexOfBannerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
      final int _cursorIndexOfTopicAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_author");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      // The list is presized to the row count, so no matches yields an empty list, never null.
      final List<SolidCategoryBean> _result = new ArrayList<SolidCategoryBean>(_cursor.getCount());
      while(_cursor.moveToNext()) {
        final SolidCategoryBean _item;
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final long _tmpChildId;
        _tmpChildId = _cursor.getLong(_cursorIndexOfChildId);
        final long _tmpParentId;
        _tmpParentId = _cursor.getLong(_cursorIndexOfParentId);
        final String _tmpChildName;
        // getString returns null for SQL NULL, so nullable fields come back as null just as they
        // were stored.
        _tmpChildName = _cursor.getString(_cursorIndexOfChildName);
        final String _tmpIconUrl;
        _tmpIconUrl = _cursor.getString(_cursorIndexOfIconUrl);
        final String _tmpBannerUrl;
        _tmpBannerUrl = _cursor.getString(_cursorIndexOfBannerUrl);
        final String _tmpTopicAuthor;
        _tmpTopicAuthor = _cursor.getString(_cursorIndexOfTopicAuthor);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        // The argument order must match the order of SolidCategoryBean's constructor parameters.
        _item = new SolidCategoryBean(_tmpId,_tmpChildId,_tmpParentId,_tmpChildName,_tmpIconUrl,_tmpBannerUrl,_tmpTopicAuthor,_tmpUpdateTime);
        _result.add(_item);
      }
      return _result;
    } finally {
      // The cursor is closed and the pooled statement released even if mapping a row throws.
      _cursor.close();
      _statement.release();
    }
  }
}
