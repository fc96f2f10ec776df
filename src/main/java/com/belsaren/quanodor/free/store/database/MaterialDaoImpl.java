/*
 * Saves, finds and deletes SolidMaterialBean rows in solid_material, where the _resId text column
 * acts as the lookup key. The constructor prepares an INSERT OR REPLACE adapter and a reusable
 * delete statement. insert and deleteByResId each run inside a transaction. queryByResId reads at
 * most the first matching row and returns null when nothing matches. The unlock flag is stored as
 * integer 1 or 0 and read back as true for any nonzero value.
 */
package com.belsaren.quanodor.free.store.database;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

@SuppressWarnings("unchecked")
public final class MaterialDaoImpl implements MaterialDao {
  private final RoomDatabase __db;

  /**
   * Runs INSERT OR REPLACE. Because _resId has a unique index, inserting a bean whose resource id
   * already exists deletes the old row and inserts the new one, so insert acts as an upsert by
   * resource id.
   */
  private final EntityInsertionAdapter<SolidMaterialBean> __insertionAdapterOfSolidMaterialBean;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByResId;

  public MaterialDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfSolidMaterialBean = new EntityInsertionAdapter<SolidMaterialBean>(__db) {
      @Override
      public String createQuery() {
        // As in solid_category, nullif(?, 0) makes an id of 0 take a fresh AUTOINCREMENT key. A
        // replaced row given id 0 therefore ends up with a new id.
        return "INSERT OR REPLACE INTO `solid_material`(`id`,`_resId`,`name`,`type`,`desc`,`author`,`preview`,`banner`,`origin`,`sticker_type`,`local`,`topic_id`,`topic_name`,`time`,`isUnlock`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, SolidMaterialBean value) {
        stmt.bindLong(1, value.getId());
        // A null resource id is stored as NULL. SQLite's unique index allows many NULL rows, so
        // beans without a resource id never replace each other.
        if (value.getResourceId() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getResourceId());
        }
        if (value.getName() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getName());
        }
        stmt.bindLong(4, value.getType());
        if (value.getDesc() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getDesc());
        }
        if (value.getAuthor() == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindString(6, value.getAuthor());
        }
        if (value.getPreviewUrl() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindString(7, value.getPreviewUrl());
        }
        if (value.getBannerUrl() == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindString(8, value.getBannerUrl());
        }
        if (value.getOriginalUrl() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getOriginalUrl());
        }
        // sticker_type, topic_id and time are NOT NULL columns, so they are bound directly without
        // null checks.
        stmt.bindLong(10, value.getStickerType());
        if (value.getLocalPath() == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, value.getLocalPath());
        }
        stmt.bindLong(12, value.getTopicId());
        if (value.getTopicName() == null) {
          stmt.bindNull(13);
        } else {
          stmt.bindString(13, value.getTopicName());
        }
        stmt.bindLong(14, value.getUpdateTime());
        // SQLite has no boolean type, so the flag becomes 1 for true and 0 for false.
        final int _tmp;
        _tmp = value.isUnlock() ? 1 : 0;
        stmt.bindLong(15, _tmp);
      }
    };
    // SharedSQLiteStatement compiles the DELETE once and hands it out through acquire; release
    // returns it for reuse.
    this.__preparedStmtOfDeleteByResId = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "delete  from solid_material where _resId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final SolidMaterialBean item) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfSolidMaterialBean.insert(item);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void deleteByResId(String resId) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByResId.acquire();
    int _argIndex = 1;
    // A null resId binds NULL. In SQL, _resId = NULL is never true, so passing null deletes
    // nothing.
    if (resId == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, resId);
    }
    __db.beginTransaction();
    try {
      // Because _resId is unique, this removes at most one row with a non-null id; the returned
      // count is ignored.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released after the transaction ends, and inside finally, so the shared statement is
      // returned even when the delete fails.
      __preparedStmtOfDeleteByResId.release(_stmt);
    }
  }

  @Override
  public SolidMaterialBean queryByResId(String resId) {
    // The unique index on _resId means at most one row can match a non-null argument.
    final String _sql = "select * from solid_material where _resId = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // With null, the comparison _resId = NULL matches no row, so the method returns null.
    if (resId == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, resId);
    }
    __db.assertNotSuspendingTransaction();
    final Cursor _cursor = DBUtil.query(__db, _statement, false);
    try {
      final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
      final int _cursorIndexOfResourceId = CursorUtil.getColumnIndexOrThrow(_cursor, "_resId");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "type");
      final int _cursorIndexOfDesc = CursorUtil.getColumnIndexOrThrow(_cursor, "desc");
      final int _cursorIndexOfAuthor = CursorUtil.getColumnIndexOrThrow(_cursor, "author");
      final int _cursorIndexOfPreviewUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "preview");
      final int _cursorIndexOfBannerUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "banner");
      final int _cursorIndexOfOriginalUrl = CursorUtil.getColumnIndexOrThrow(_cursor, "origin");
      final int _cursorIndexOfStickerType = CursorUtil.getColumnIndexOrThrow(_cursor, "sticker_type");
      final int _cursorIndexOfLocalPath = CursorUtil.getColumnIndexOrThrow(_cursor, "local");
      final int _cursorIndexOfTopicId = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_id");
      final int _cursorIndexOfTopicName = CursorUtil.getColumnIndexOrThrow(_cursor, "topic_name");
      final int _cursorIndexOfUpdateTime = CursorUtil.getColumnIndexOrThrow(_cursor, "time");
      final int _cursorIndexOfUnlock = CursorUtil.getColumnIndexOrThrow(_cursor, "isUnlock");
      final SolidMaterialBean _result;
      // moveToFirst returns false on an empty result, which leads to a null return rather than an
      // exception.
      if(_cursor.moveToFirst()) {
        final long _tmpId;
        _tmpId = _cursor.getLong(_cursorIndexOfId);
        final String _tmpResourceId;
        _tmpResourceId = _cursor.getString(_cursorIndexOfResourceId);
        final String _tmpName;
        _tmpName = _cursor.getString(_cursorIndexOfName);
        // type is read as a long while sticker_type is read as an int, following the bean
        // constructor's parameter types.
        final long _tmpType;
        _tmpType = _cursor.getLong(_cursorIndexOfType);
        final String _tmpDesc;
        _tmpDesc = _cursor.getString(_cursorIndexOfDesc);
        final String _tmpAuthor;
        _tmpAuthor = _cursor.getString(_cursorIndexOfAuthor);
        final String _tmpPreviewUrl;
        _tmpPreviewUrl = _cursor.getString(_cursorIndexOfPreviewUrl);
        final String _tmpBannerUrl;
        _tmpBannerUrl = _cursor.getString(_cursorIndexOfBannerUrl);
        final String _tmpOriginalUrl;
        _tmpOriginalUrl = _cursor.getString(_cursorIndexOfOriginalUrl);
        final int _tmpStickerType;
        _tmpStickerType = _cursor.getInt(_cursorIndexOfStickerType);
        final String _tmpLocalPath;
        _tmpLocalPath = _cursor.getString(_cursorIndexOfLocalPath);
        final long _tmpTopicId;
        _tmpTopicId = _cursor.getLong(_cursorIndexOfTopicId);
        final String _tmpTopicName;
        _tmpTopicName = _cursor.getString(_cursorIndexOfTopicName);
        final long _tmpUpdateTime;
        _tmpUpdateTime = _cursor.getLong(_cursorIndexOfUpdateTime);
        final boolean _tmpUnlock;
        final int _tmp;
        // Any nonzero stored value reads as true. For example, 1 or 2 gives true and 0 gives
        // false.
        _tmp = _cursor.getInt(_cursorIndexOfUnlock);
        _tmpUnlock = _tmp != 0;
        _result = new SolidMaterialBean(_tmpId,_tmpResourceId,_tmpName,_tmpType,_tmpDesc,_tmpAuthor,_tmpPreviewUrl,_tmpBannerUrl,_tmpOriginalUrl,_tmpStickerType,_tmpLocalPath,_tmpTopicId,_tmpTopicName,_tmpUpdateTime,_tmpUnlock);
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
