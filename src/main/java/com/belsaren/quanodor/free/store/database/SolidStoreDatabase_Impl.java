/*
 * Concrete SolidStoreDatabase that tells Room how to create, open and verify the two-table schema,
 * and lazily hands out one DAO of each kind. createOpenHelper wires a RoomOpenHelper delegate for
 * schema version 1 into the open-helper factory from the configuration. The delegate creates the
 * tables, forwards create and open events to registered callbacks, and after a migration checks
 * that the on-disk tables match the expected shape. createInvalidationTracker registers both
 * tables for change tracking. clearAllTables empties both tables in one transaction, then
 * checkpoints and vacuums the file.
 */
package com.belsaren.quanodor.free.store.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unchecked")
public final class SolidStoreDatabase_Impl extends SolidStoreDatabase {
  /**
   * volatile lets the double-checked locking in categoryDao publish a fully built instance to
   * other threads.
   */
  private volatile CategoryDao _categoryDao;

  private volatile MaterialDao _materialDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The first string after the delegate equals the value written into room_master_table in
    // createAllTables. RoomOpenHelper compares the stored value with it on open, so the two must
    // change together.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // AUTOINCREMENT stops SQLite from reusing ids of deleted rows, and the nullif(?, 0) in the
        // DAO inserts relies on it to assign fresh keys.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `solid_category` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `child_id` INTEGER NOT NULL, `parent_id` INTEGER NOT NULL, `child_name` TEXT, `icon` TEXT, `banner` TEXT, `topic_author` TEXT, `time` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `solid_material` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `_resId` TEXT, `name` TEXT, `type` INTEGER NOT NULL, `desc` TEXT, `author` TEXT, `preview` TEXT, `banner` TEXT, `origin` TEXT, `sticker_type` INTEGER NOT NULL, `local` TEXT, `topic_id` INTEGER NOT NULL, `topic_name` TEXT, `time` INTEGER NOT NULL, `isUnlock` INTEGER NOT NULL)");
        // This unique index makes MaterialDaoImpl's INSERT OR REPLACE act per resource id.
        // Dropping solid_material also drops the index, so a rebuild recreates it cleanly.
        _db.execSQL("CREATE UNIQUE INDEX `index_solid_material__resId` ON `solid_material` (`_resId`)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3de93c81d4a1ada88baef2fd46111343\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the entity tables are dropped; room_master_table stays and is rewritten by
        // createAllTables.
        _db.execSQL("DROP TABLE IF EXISTS `solid_category`");
        _db.execSQL("DROP TABLE IF EXISTS `solid_material`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered, so the loop is skipped in that
        // case.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // mDatabase is set and the invalidation tracker initialised before user callbacks run, so
        // those callbacks see a ready database.
        mDatabase = _db;
        internalInitInvalidationTracker(_db);
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        // Removes any FTS sync triggers before migrations alter tables.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Builds the expected shape column by column. In each Column, the boolean means NOT NULL
        // and the integer is the primary-key position: 1 for id, 0 for every other column.
        final HashMap<String, TableInfo.Column> _columnsSolidCategory = new HashMap<String, TableInfo.Column>(8);
        _columnsSolidCategory.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSolidCategory.put("child_id", new TableInfo.Column("child_id", "INTEGER", true, 0));
        _columnsSolidCategory.put("parent_id", new TableInfo.Column("parent_id", "INTEGER", true, 0));
        _columnsSolidCategory.put("child_name", new TableInfo.Column("child_name", "TEXT", false, 0));
        _columnsSolidCategory.put("icon", new TableInfo.Column("icon", "TEXT", false, 0));
        _columnsSolidCategory.put("banner", new TableInfo.Column("banner", "TEXT", false, 0));
        _columnsSolidCategory.put("topic_author", new TableInfo.Column("topic_author", "TEXT", false, 0));
        _columnsSolidCategory.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSolidCategory = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSolidCategory = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoSolidCategory = new TableInfo("solid_category", _columnsSolidCategory, _foreignKeysSolidCategory, _indicesSolidCategory);
        // TableInfo.read inspects the real table. Any difference in columns, types, nullability or
        // indices throws, so the open fails instead of letting the DAOs run against a mismatched
        // table.
        final TableInfo _existingSolidCategory = TableInfo.read(_db, "solid_category");
        if (!_infoSolidCategory.equals(_existingSolidCategory)) {
          throw new IllegalStateException("Migration didn't properly handle solid_category(com.belsaren.quanodor.free.store.database.SolidCategoryBean).\n"
                  + " Expected:\n" + _infoSolidCategory + "\n"
                  + " Found:\n" + _existingSolidCategory);
        }
        final HashMap<String, TableInfo.Column> _columnsSolidMaterial = new HashMap<String, TableInfo.Column>(15);
        _columnsSolidMaterial.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
        _columnsSolidMaterial.put("_resId", new TableInfo.Column("_resId", "TEXT", false, 0));
        _columnsSolidMaterial.put("name", new TableInfo.Column("name", "TEXT", false, 0));
        _columnsSolidMaterial.put("type", new TableInfo.Column("type", "INTEGER", true, 0));
        _columnsSolidMaterial.put("desc", new TableInfo.Column("desc", "TEXT", false, 0));
        _columnsSolidMaterial.put("author", new TableInfo.Column("author", "TEXT", false, 0));
        _columnsSolidMaterial.put("preview", new TableInfo.Column("preview", "TEXT", false, 0));
        _columnsSolidMaterial.put("banner", new TableInfo.Column("banner", "TEXT", false, 0));
        _columnsSolidMaterial.put("origin", new TableInfo.Column("origin", "TEXT", false, 0));
        _columnsSolidMaterial.put("sticker_type", new TableInfo.Column("sticker_type", "INTEGER", true, 0));
        _columnsSolidMaterial.put("local", new TableInfo.Column("local", "TEXT", false, 0));
        _columnsSolidMaterial.put("topic_id", new TableInfo.Column("topic_id", "INTEGER", true, 0));
        _columnsSolidMaterial.put("topic_name", new TableInfo.Column("topic_name", "TEXT", false, 0));
        _columnsSolidMaterial.put("time", new TableInfo.Column("time", "INTEGER", true, 0));
        _columnsSolidMaterial.put("isUnlock", new TableInfo.Column("isUnlock", "INTEGER", true, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysSolidMaterial = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesSolidMaterial = new HashSet<TableInfo.Index>(1);
        // The check also requires the _resId index to exist and be unique, matching
        // createAllTables.
        _indicesSolidMaterial.add(new TableInfo.Index("index_solid_material__resId", true, Arrays.asList("_resId")));
        final TableInfo _infoSolidMaterial = new TableInfo("solid_material", _columnsSolidMaterial, _foreignKeysSolidMaterial, _indicesSolidMaterial);
        final TableInfo _existingSolidMaterial = TableInfo.read(_db, "solid_material");
        if (!_infoSolidMaterial.equals(_existingSolidMaterial)) {
          throw new IllegalStateException("Migration didn't properly handle solid_material(com.belsaren.quanodor.free.store.database.SolidMaterialBean).\n"
                  + " Expected:\n" + _infoSolidMaterial + "\n"
                  + " Found:\n" + _existingSolidMaterial);
        }
      }
    }, "3de93c81d4a1ada88baef2fd46111343", "845b997dbb08482a54673a46f63188c7");
    // The database file name comes from the configuration, and the callback built above receives
    // the helper's create, open and upgrade events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // The schema has no FTS shadow tables and no views, so both maps stay empty and only the two
    // real tables are tracked.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "solid_category","solid_material");
  }

  @Override
  public void clearAllTables() {
    // Throws if called on the main thread, since the deletes and VACUUM block.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both deletes share one transaction, so either both tables are emptied or, on failure,
      // neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `solid_category`");
      _db.execSQL("DELETE FROM `solid_material`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // The WAL checkpoint runs after the transaction ends so the deletions reach the main file.
      // VACUUM cannot run inside a transaction, so it is skipped when the caller still holds an
      // outer one.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public CategoryDao categoryDao() {
    // Fast path reads the volatile field without locking. The synchronized block checks again, so
    // two threads racing here create only one CategoryDaoImpl.
    if (_categoryDao != null) {
      return _categoryDao;
    } else {
      synchronized(this) {
        if(_categoryDao == null) {
          _categoryDao = new CategoryDaoImpl(this);
        }
        return _categoryDao;
      }
    }
  }

  @Override
  public MaterialDao materialDao() {
    // Same double-checked pattern as categoryDao, giving one MaterialDaoImpl per database
    // instance.
    if (_materialDao != null) {
      return _materialDao;
    } else {
      synchronized(this) {
        if(_materialDao == null) {
          _materialDao = new MaterialDaoImpl(this);
        }
        return _materialDao;
      }
    }
  }
}
