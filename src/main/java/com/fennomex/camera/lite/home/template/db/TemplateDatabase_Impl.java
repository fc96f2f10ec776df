/*
 * Room implementation of TemplateDatabase with a single table, template_use_record, at schema
 * version 1. createOpenHelper wires a RoomOpenHelper delegate into the SQLite open helper factory
 * taken from the DatabaseConfiguration. That delegate creates, drops, validates and opens the
 * schema, and on open it starts invalidation tracking before user callbacks run.
 * createInvalidationTracker watches that one table, clearAllTables empties it off the main thread,
 * and getUseRecordDao hands out one lazily built TemplateDaoImpl shared by every caller of this
 * instance.
 */
package com.fennomex.camera.lite.home.template.db;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.RoomOpenHelper;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

import quanodor.TemplateDao;
import quanodor.TemplateDaoImpl;

public final class TemplateDatabase_Impl extends TemplateDatabase {
    /**
     * Volatile, so a DAO published by one thread inside the synchronized block in getUseRecordDao
     * is fully visible to threads that read it without locking.
     */
    private volatile TemplateDao templateDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. RoomOpenHelper compares the identity hash stored
        // in room_master_table with the first hash string passed after this delegate, accepts the
        // second string as a legacy hash, and throws IllegalStateException when neither matches.
        SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // This CREATE TABLE must match the columns checked in validateMigration. Changing one without the
                // other makes the check throw IllegalStateException.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `template_use_record` (`AUTO_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `TEMPLATE_ID` TEXT, `TEMPLATE_NAME` TEXT, `CATEGORY_ID` TEXT, `CATEGORY_NAME` TEXT, `ZIP_URL` TEXT, `COVER_URL` TEXT, `FINISH_FILE_PATH` TEXT, `TEMPLATE_WIDTH` INTEGER NOT NULL, `TEMPLATE_HEIGHT` INTEGER NOT NULL, `CREATE_TIME` INTEGER NOT NULL, `REMARK` TEXT)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // INSERT OR REPLACE keeps a single row at this id even if the statement runs
                // again, and the hash written here must stay equal to the identity hash passed to
                // RoomOpenHelper.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"846f6ca1e7cce8903ddc21af300ac2f7\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops the only table created in createAllTables; any table added there must be dropped here
                // too.
                _db.execSQL("DROP TABLE IF EXISTS `template_use_record`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Each registered RoomDatabase.Callback in mCallbacks gets onCreate, in list order; a null
                // list is skipped.
                if (TemplateDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = TemplateDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) TemplateDatabase_Impl.this.mCallbacks.get(_i)).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored in mDatabase before the tracker init runs and before the callbacks get
                // onOpen.
                TemplateDatabase_Impl.this.mDatabase = _db;
                TemplateDatabase_Impl.this.internalInitInvalidationTracker(_db);
                if (TemplateDatabase_Impl.this.mCallbacks != null) {
                    for (int _i = 0, _size = TemplateDatabase_Impl.this.mCallbacks.size(); _i < _size; _i++) {
                        ((RoomDatabase.Callback) TemplateDatabase_Impl.this.mCallbacks.get(_i)).onOpen(_db);
                    }
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            public void onPreMigrate(SupportSQLiteDatabase _db) {
                // Room calls this before migrations run; it removes any FTS sync triggers Room
                // created in the database.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Initial capacity 12 matches the twelve columns put below.
                final HashMap<String, TableInfo.Column> _columnsTemplateUseRecord = new HashMap<String, TableInfo.Column>(12);
                // Each TableInfo.Column takes name, type, notNull and primary key position;
                // AUTO_ID is key position 1. Every entry mirrors the CREATE TABLE in createAllTables.
                _columnsTemplateUseRecord.put("AUTO_ID", new TableInfo.Column("AUTO_ID", "INTEGER", true, 1));
                _columnsTemplateUseRecord.put("TEMPLATE_ID", new TableInfo.Column("TEMPLATE_ID", "TEXT", false, 0));
                _columnsTemplateUseRecord.put("TEMPLATE_NAME", new TableInfo.Column("TEMPLATE_NAME", "TEXT", false, 0));
                _columnsTemplateUseRecord.put("CATEGORY_ID", new TableInfo.Column("CATEGORY_ID", "TEXT", false, 0));
                _columnsTemplateUseRecord.put("CATEGORY_NAME", new TableInfo.Column("CATEGORY_NAME", "TEXT", false, 0));
                _columnsTemplateUseRecord.put("ZIP_URL", new TableInfo.Column("ZIP_URL", "TEXT", false, 0));
                _columnsTemplateUseRecord.put("COVER_URL", new TableInfo.Column("COVER_URL", "TEXT", false, 0));
                _columnsTemplateUseRecord.put("FINISH_FILE_PATH", new TableInfo.Column("FINISH_FILE_PATH", "TEXT", false, 0));
                // notNull is true here to match INTEGER NOT NULL, so width, height and create time
                // can never be stored as null.
                _columnsTemplateUseRecord.put("TEMPLATE_WIDTH", new TableInfo.Column("TEMPLATE_WIDTH", "INTEGER", true, 0));
                _columnsTemplateUseRecord.put("TEMPLATE_HEIGHT", new TableInfo.Column("TEMPLATE_HEIGHT", "INTEGER", true, 0));
                _columnsTemplateUseRecord.put("CREATE_TIME", new TableInfo.Column("CREATE_TIME", "INTEGER", true, 0));
                _columnsTemplateUseRecord.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0));
                // Both sets are empty: the expected table has no foreign keys and no indices, so
                // adding either to the real table without listing it here fails the comparison.
                final HashSet<TableInfo.ForeignKey> _foreignKeysTemplateUseRecord = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesTemplateUseRecord = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoTemplateUseRecord = new TableInfo("template_use_record", _columnsTemplateUseRecord, _foreignKeysTemplateUseRecord, _indicesTemplateUseRecord);
                // TableInfo.read inspects the table as it exists in the opened database, so the
                // comparison reflects whatever the migration produced.
                final TableInfo _existingTemplateUseRecord = TableInfo.read(_db, "template_use_record");
                // Any difference in table name, columns, foreign keys or indices aborts opening,
                // and the message shows the expected and the found schema.
                if (!_infoTemplateUseRecord.equals(_existingTemplateUseRecord)) {
                    throw new IllegalStateException("Migration didn't properly handle template_use_record(com.fennomex.camera.lite.home.template.db.bean.TemplateUseRecord).\n"
                            + " Expected:\n" + _infoTemplateUseRecord + "\n"
                            + " Found:\n" + _existingTemplateUseRecord);
                }
            }
        }, "846f6ca1e7cce8903ddc21af300ac2f7", "22950018023bdad5ae444e71270ff9a1");
        // The SQLite configuration carries only context, file name and the Room callback; the
        // factory from the Room configuration decides which concrete helper is built.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // No FTS shadow tables and no views, so the tracker observes only template_use_record, and
        // queries observing it are notified when it changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "template_use_record");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, unless the database was built to allow main
        // thread queries.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // The DELETE runs inside a Room transaction, so the invalidation tracker sees the
            // table change when it commits.
            _db.execSQL("DELETE FROM `template_use_record`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // Checkpointing the write-ahead log moves the deletions into the main file before
            // VACUUM; the cursor is closed at once because only the side effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite cannot VACUUM inside a transaction, so it is skipped when the caller still
            // holds an outer transaction after endTransaction.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public TemplateDao getUseRecordDao() {
        // Fast path without locking; the synchronized block below checks again, so two threads
        // racing here still end up with one TemplateDaoImpl.
        if (templateDao != null) {
            return templateDao;
        } else {
            synchronized(this) {
                if(templateDao == null) {
                    templateDao = new TemplateDaoImpl(this);
                }
                return templateDao;
            }
        }
    }
}
