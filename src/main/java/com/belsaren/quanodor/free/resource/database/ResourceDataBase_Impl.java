/*
 * Builds and opens the SQLite file behind ResourceDataBase. createOpenHelper wraps a
 * RoomOpenHelper whose delegate creates the resources table with its unique resource_id index,
 * checks the schema after a migration and passes create and open events on to the registered
 * callbacks. On each open, Room compares the hash stored in room_master_table with the one given
 * to the helper. createInvalidationTracker registers resources for change tracking, clearAllTables
 * empties it, and resourceDao hands every caller one lazily built ResourceDao_Impl.
 */
package com.belsaren.quanodor.free.resource.database;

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

/**
 * Room database for schema version 1 with the resources table, written as Room 2.1 generates it
 * (no annotation processor runs in this build). The CREATE statements, the validation map and the
 * identity hash must change together.
 */
public final class ResourceDataBase_Impl extends ResourceDataBase {
    private volatile ResourceDao _resourceDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) is the schema version. A stored file with a different version goes through
        // Room's migrations, and validateMigration then checks the resulting table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `resources` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `resource_id` TEXT NOT NULL)");
                // This unique index is what lets ResourceDao_Impl's INSERT OR IGNORE keep a single
                // row per resource_id.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_resources_resource_id` ON `resources` (`resource_id`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash argument given to RoomOpenHelper below;
                // otherwise opening the file fails Room's integrity check.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"3f8a2c1d9e7b4a6c8d0e1f2a3b4c5d6e\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only resources is dropped. room_master_table stays, and createAllTables
                // overwrites its row with INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `resources`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The open database is stored before the tracker starts and before any callback
                // runs, so each of them finds it set.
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
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Both columns are NOT NULL. id has primary-key position 1 and resource_id has 0.
                // These entries must agree with the CREATE statements above.
                final HashMap<String, TableInfo.Column> _columnsResources = new HashMap<String, TableInfo.Column>(2);
                _columnsResources.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsResources.put("resource_id", new TableInfo.Column("resource_id", "TEXT", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysResources = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesResources = new HashSet<TableInfo.Index>(1);
                _indicesResources.add(new TableInfo.Index("index_resources_resource_id", true, Arrays.asList("resource_id")));
                final TableInfo _infoResources = new TableInfo("resources", _columnsResources, _foreignKeysResources, _indicesResources);
                final TableInfo _existingResources = TableInfo.read(_db, "resources");
                // Any difference stops the open with an IllegalStateException that prints both
                // schemas, for example a nullable resource_id or a missing index.
                if (!_infoResources.equals(_existingResources)) {
                    throw new IllegalStateException("Migration didn't properly handle resources(com.belsaren.quanodor.free.resource.database.ResourceLockInfo).\n"
                            + " Expected:\n" + _infoResources + "\n"
                            + " Found:\n" + _existingResources);
                }
            }
        }, "3f8a2c1d9e7b4a6c8d0e1f2a3b4c5d6e", "a1b2c3d4e5f60718293a4b5c6d7e8f90");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps are empty and only resources is
        // tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "resources");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread. The delete runs inside a transaction, and the checkpoint and
        // VACUUM come only after that transaction ends.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `resources`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The WAL is checkpointed first. VACUUM runs only outside a transaction because SQLite
            // refuses it inside one, so a caller's open transaction skips it.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ResourceDao resourceDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check inside the lock keeps two threads from each building one.
        if (_resourceDao != null) {
            return _resourceDao;
        } else {
            synchronized (this) {
                if (_resourceDao == null) {
                    _resourceDao = new ResourceDao_Impl(this);
                }
                return _resourceDao;
            }
        }
    }
}
