/*
 * Room database implementation for two tables: community_publish_record, keyed by a text
 * UNIQUE_ID, and community_resource_upload_record, keyed by an auto-increment AUTO_ID.
 * createOpenHelper builds a RoomOpenHelper delegate that creates and drops the tables, checks the
 * on-disk schema after migrations and forwards create and open events to registered callbacks,
 * then hands it to the configured SQLite helper factory. The invalidation tracker watches both
 * tables, and clearAllTables empties them in one transaction. Each DAO getter lazily builds a
 * single instance per database, using double-checked locking on this object.
 */
package com.belsaren.quanodor.free.community.model.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import quanodor.PublishRecordDaoImpl;
import quanodor.ResourceUploadDaoImpl;
import quanodor.UploadRecordDao;
import quanodor.UploadTaskDao;

public final class CommunityDatabase_Impl extends CommunityDatabase {
  /**
   * Lazily created by getPublishRecordDao; volatile so a thread that sees it non-null also sees
   * the fully built DAO.
   */
  private volatile UploadTaskDao publishRecordDao;

  /**
   * Same lazy, volatile pattern as publishRecordDao, filled by getResourceUploadRecordDao.
   */
  private volatile UploadRecordDao resourceUploadRecordDao;

  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // Delegate version 1 is the schema version. The first string after the delegate equals the
    // identity hash written into room_master_table, so RoomOpenHelper can tell whether an existing
    // file has the schema this class expects.
    final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // Publish records: UNIQUE_ID text is the primary key; TYPE, PERMISSION, CAN_REMAKE and
        // PUBLISH_STATE are non-null integers; every other column is nullable text.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `community_publish_record` (`UNIQUE_ID` TEXT NOT NULL, `TYPE` INTEGER NOT NULL, `TEMP_IMAGE_LIST` TEXT, `IMAGE_LIST` TEXT, `NO_WATERMARK_IMAGE_PATH` TEXT, `TEMP_ZIP_PATH` TEXT, `ZIP_PATH` TEXT, `TEMP_VIDEO_PATH` TEXT, `VIDEO_PATH` TEXT, `CONTENT` TEXT, `TEMPLATE_ID` TEXT, `RESOURCE_ID` TEXT, `LOCATION` TEXT, `PERMISSION` INTEGER NOT NULL, `CAN_REMAKE` INTEGER NOT NULL, `PUBLISH_STATE` INTEGER NOT NULL, `USER_ID` TEXT, `REMARK` TEXT, PRIMARY KEY(`UNIQUE_ID`))");
        // Upload records get their own AUTOINCREMENT key. UNIQUE_ID here is a plain nullable
        // column with no foreign key or index, so nothing in the schema ties it to a publish
        // record row.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `community_resource_upload_record` (`AUTO_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `UNIQUE_ID` TEXT, `FILE_TEMP_PATH` TEXT, `FILE_ORIGIN_PATH` TEXT, `FILE_MD5` TEXT, `RESOURCE_TYPE` INTEGER NOT NULL, `RESULT_JSON` TEXT, `CREATE_TIME` INTEGER NOT NULL, `REMARK` TEXT)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        // INSERT OR REPLACE on a fixed row id keeps room_master_table at one row even if table
        // creation runs again.
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"64dc63bc81163e5b3664912225533778\")");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Only the two entity tables are dropped; room_master_table stays, and its single row is
        // overwritten the next time createAllTables runs.
        _db.execSQL("DROP TABLE IF EXISTS `community_publish_record`");
        _db.execSQL("DROP TABLE IF EXISTS `community_resource_upload_record`");
      }

      @Override
      protected void onCreate(SupportSQLiteDatabase _db) {
        // mCallbacks is null when no callbacks were registered; the callbacks run in registration
        // order.
        if (mCallbacks != null) {
          for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
            mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The database is stored and the invalidation tracker set up on this connection before
        // user callbacks run, so the callbacks see a fully initialised database object.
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
        // Removes FTS sync triggers before any migration runs; neither table here is an FTS table,
        // as the empty shadow-table map in createInvalidationTracker also shows.
        DBUtil.dropFtsSyncTriggers(_db);
      }

      @Override
      protected void validateMigration(SupportSQLiteDatabase _db) {
        // Each expected table is rebuilt as a TableInfo and compared with TableInfo.read of the
        // real file; map capacity 18 matches the 18 columns of the CREATE statement above.
        final HashMap<String, TableInfo.Column> _columnsCommunityPublishRecord = new HashMap<String, TableInfo.Column>(18);
        // Column arguments are name, affinity, not-null and primary-key position: 1 marks the
        // first (here the only) key column, and 0 marks a non-key column.
        _columnsCommunityPublishRecord.put("UNIQUE_ID", new TableInfo.Column("UNIQUE_ID", "TEXT", true, 1));
        _columnsCommunityPublishRecord.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", true, 0));
        _columnsCommunityPublishRecord.put("TEMP_IMAGE_LIST", new TableInfo.Column("TEMP_IMAGE_LIST", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("IMAGE_LIST", new TableInfo.Column("IMAGE_LIST", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("NO_WATERMARK_IMAGE_PATH", new TableInfo.Column("NO_WATERMARK_IMAGE_PATH", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("TEMP_ZIP_PATH", new TableInfo.Column("TEMP_ZIP_PATH", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("ZIP_PATH", new TableInfo.Column("ZIP_PATH", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("TEMP_VIDEO_PATH", new TableInfo.Column("TEMP_VIDEO_PATH", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("VIDEO_PATH", new TableInfo.Column("VIDEO_PATH", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("CONTENT", new TableInfo.Column("CONTENT", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("TEMPLATE_ID", new TableInfo.Column("TEMPLATE_ID", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("RESOURCE_ID", new TableInfo.Column("RESOURCE_ID", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("LOCATION", new TableInfo.Column("LOCATION", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("PERMISSION", new TableInfo.Column("PERMISSION", "INTEGER", true, 0));
        _columnsCommunityPublishRecord.put("CAN_REMAKE", new TableInfo.Column("CAN_REMAKE", "INTEGER", true, 0));
        _columnsCommunityPublishRecord.put("PUBLISH_STATE", new TableInfo.Column("PUBLISH_STATE", "INTEGER", true, 0));
        _columnsCommunityPublishRecord.put("USER_ID", new TableInfo.Column("USER_ID", "TEXT", false, 0));
        _columnsCommunityPublishRecord.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0));
        // Empty sets declare no foreign keys and no indices; these sets take part in the equality
        // check too.
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommunityPublishRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommunityPublishRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommunityPublishRecord = new TableInfo("community_publish_record", _columnsCommunityPublishRecord, _foreignKeysCommunityPublishRecord, _indicesCommunityPublishRecord);
        final TableInfo _existingCommunityPublishRecord = TableInfo.read(_db, "community_publish_record");
        // Any difference, such as a column a migration forgot to add, aborts the open with both
        // schemas in the message instead of running against a mismatched table.
        if (! _infoCommunityPublishRecord.equals(_existingCommunityPublishRecord)) {
          throw new IllegalStateException("Migration didn't properly handle community_publish_record(com.belsaren.quanodor.free.community.model.db.bean.CommunityPublishRecord).\n"
                  + " Expected:\n" + _infoCommunityPublishRecord + "\n"
                  + " Found:\n" + _existingCommunityPublishRecord);
        }
        // Capacity 9 matches the nine upload-record columns; the same build, read and compare
        // steps apply.
        final HashMap<String, TableInfo.Column> _columnsCommunityResourceUploadRecord = new HashMap<String, TableInfo.Column>(9);
        // AUTO_ID is the sole primary key column; RESOURCE_TYPE and CREATE_TIME are the other
        // non-null columns.
        _columnsCommunityResourceUploadRecord.put("AUTO_ID", new TableInfo.Column("AUTO_ID", "INTEGER", true, 1));
        _columnsCommunityResourceUploadRecord.put("UNIQUE_ID", new TableInfo.Column("UNIQUE_ID", "TEXT", false, 0));
        _columnsCommunityResourceUploadRecord.put("FILE_TEMP_PATH", new TableInfo.Column("FILE_TEMP_PATH", "TEXT", false, 0));
        _columnsCommunityResourceUploadRecord.put("FILE_ORIGIN_PATH", new TableInfo.Column("FILE_ORIGIN_PATH", "TEXT", false, 0));
        _columnsCommunityResourceUploadRecord.put("FILE_MD5", new TableInfo.Column("FILE_MD5", "TEXT", false, 0));
        _columnsCommunityResourceUploadRecord.put("RESOURCE_TYPE", new TableInfo.Column("RESOURCE_TYPE", "INTEGER", true, 0));
        _columnsCommunityResourceUploadRecord.put("RESULT_JSON", new TableInfo.Column("RESULT_JSON", "TEXT", false, 0));
        _columnsCommunityResourceUploadRecord.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", true, 0));
        _columnsCommunityResourceUploadRecord.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0));
        final HashSet<TableInfo.ForeignKey> _foreignKeysCommunityResourceUploadRecord = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesCommunityResourceUploadRecord = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoCommunityResourceUploadRecord = new TableInfo("community_resource_upload_record", _columnsCommunityResourceUploadRecord, _foreignKeysCommunityResourceUploadRecord, _indicesCommunityResourceUploadRecord);
        final TableInfo _existingCommunityResourceUploadRecord = TableInfo.read(_db, "community_resource_upload_record");
        if (! _infoCommunityResourceUploadRecord.equals(_existingCommunityResourceUploadRecord)) {
          throw new IllegalStateException("Migration didn't properly handle community_resource_upload_record(com.belsaren.quanodor.free.community.model.db.bean.CommunityResourceUploadRecord).\n"
                  + " Expected:\n" + _infoCommunityResourceUploadRecord + "\n"
                  + " Found:\n" + _existingCommunityResourceUploadRecord);
        }
      }

      // No work is needed after migration for these two tables.
      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }
    }, "64dc63bc81163e5b3664912225533778", "1e79246519bc546eaff5e4c4d8e2bf8a");
    // configuration.name names the database file; the callback ties the RoomOpenHelper logic above
    // to the helper's create, open and upgrade events.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
        .name(configuration.name)
        .callback(_openCallback)
        .build();
    // The factory from the configuration chooses the SQLite implementation; the helper it returns
    // is what getOpenHelper later hands back.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker createInvalidationTracker() {
    // There are no FTS shadow tables and no views, so the tracker only watches the two entity
    // table names given below.
    HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "community_publish_record","community_resource_upload_record");
  }

  @Override
  public void clearAllTables() {
    // Fails when called on the main thread unless the configuration allows main-thread queries.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables are emptied or, if a statement
      // throws, neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `community_publish_record`");
      _db.execSQL("DELETE FROM `community_resource_upload_record`");
      super.setTransactionSuccessful();
    } finally {
      // endTransaction runs even after a failure, committing or rolling back. The FULL WAL
      // checkpoint then moves logged changes into the main file, and its cursor is closed at once.
      super.endTransaction();
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      // SQLite rejects VACUUM inside a transaction, so when the caller holds an outer transaction
      // the space is not reclaimed here.
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public UploadTaskDao getPublishRecordDao() {
    // The fast path reads the volatile field without locking; only the first calls reach the
    // synchronized block.
    if (publishRecordDao != null) {
      return publishRecordDao;
    } else {
      synchronized(this) {
        // Re-checked under the lock, so two threads racing on the first call still create only one
        // PublishRecordDaoImpl.
        if(publishRecordDao == null) {
          publishRecordDao = new PublishRecordDaoImpl(this);
        }
        return publishRecordDao;
      }
    }
  }

  @Override
  public UploadRecordDao getResourceUploadRecordDao() {
    // Same double-checked locking as getPublishRecordDao, on the same monitor, so the two getters
    // also exclude each other while creating.
    if (resourceUploadRecordDao != null) {
      return resourceUploadRecordDao;
    } else {
      synchronized(this) {
        if(resourceUploadRecordDao == null) {
          resourceUploadRecordDao = new ResourceUploadDaoImpl(this);
        }
        return resourceUploadRecordDao;
      }
    }
  }
}
