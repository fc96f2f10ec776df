/*
 * Builds and opens the SQLite file behind PortraitDatabase. createOpenHelper wraps a
 * RoomOpenHelper whose delegate creates the portrait table and its two unique indices, checks the
 * schema after a migration and passes create and open events on to the registered callbacks. On
 * each open, Room compares the hash stored in room_master_table with the one given to the helper.
 * createInvalidationTracker registers portrait for change tracking, clearAllTables empties it, and
 * portraitDao hands every caller one lazily built PortraitDao_Impl.
 */
package com.belsaren.quanodor.free.portrait.database;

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
 * Room database for schema version 1 with the portrait table, written as Room 2.1 generates it
 * (no annotation processor runs in this build). The CREATE statements, the validation map and the
 * identity hash must change together.
 */
public final class PortraitDatabase_Impl extends PortraitDatabase {
    private volatile PortraitDao _portraitDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) is the schema version. A stored file with a different version goes through
        // Room's migrations, and validateMigration then checks the resulting table.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                _db.execSQL("CREATE TABLE IF NOT EXISTS `portrait` (`id` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `PICTURE_ID` INTEGER NOT NULL, `picture_path` TEXT, `has_face` INTEGER NOT NULL)");
                // These unique indices turn a second row with the same PICTURE_ID or picture_path
                // into a conflict, which the DAO's INSERT OR REPLACE settles by removing the older
                // row. SQLite still allows several rows with a NULL picture_path.
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_portrait_PICTURE_ID` ON `portrait` (`PICTURE_ID`)");
                _db.execSQL("CREATE UNIQUE INDEX IF NOT EXISTS `index_portrait_picture_path` ON `portrait` (`picture_path`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // This hash must equal the first hash argument given to RoomOpenHelper below;
                // otherwise opening the file fails Room's integrity check.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"6c1f0d7e2b9a4c35a8e4f1d2c3b4a596\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only portrait is dropped. room_master_table stays, and createAllTables
                // overwrites its row with INSERT OR REPLACE.
                _db.execSQL("DROP TABLE IF EXISTS `portrait`");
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
                // Each column gives its name, type, NOT NULL flag and primary-key position: 1 for
                // id, 0 for the rest. These must agree with the CREATE statements above.
                final HashMap<String, TableInfo.Column> _columnsPortrait = new HashMap<String, TableInfo.Column>(4);
                _columnsPortrait.put("id", new TableInfo.Column("id", "INTEGER", true, 1));
                _columnsPortrait.put("PICTURE_ID", new TableInfo.Column("PICTURE_ID", "INTEGER", true, 0));
                _columnsPortrait.put("picture_path", new TableInfo.Column("picture_path", "TEXT", false, 0));
                _columnsPortrait.put("has_face", new TableInfo.Column("has_face", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysPortrait = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesPortrait = new HashSet<TableInfo.Index>(2);
                _indicesPortrait.add(new TableInfo.Index("index_portrait_PICTURE_ID", true, Arrays.asList("PICTURE_ID")));
                _indicesPortrait.add(new TableInfo.Index("index_portrait_picture_path", true, Arrays.asList("picture_path")));
                final TableInfo _infoPortrait = new TableInfo("portrait", _columnsPortrait, _foreignKeysPortrait, _indicesPortrait);
                final TableInfo _existingPortrait = TableInfo.read(_db, "portrait");
                // Any difference stops the open with an IllegalStateException that prints both
                // schemas, for example a nullable has_face or a missing index.
                if (!_infoPortrait.equals(_existingPortrait)) {
                    throw new IllegalStateException("Migration didn't properly handle portrait(com.belsaren.quanodor.free.portrait.database.PortraitBean).\n"
                            + " Expected:\n" + _infoPortrait + "\n"
                            + " Found:\n" + _existingPortrait);
                }
            }
        }, "6c1f0d7e2b9a4c35a8e4f1d2c3b4a596", "d3e0c2a5b7f64e1890c1b2a3d4e5f607");
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        return configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so both maps are empty and only portrait is
        // tracked.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        HashMap<String, java.util.Set<String>> _viewTables = new HashMap<String, java.util.Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "portrait");
    }

    @Override
    public void clearAllTables() {
        // Throws on the main thread. The delete runs inside a transaction, and the checkpoint and
        // VACUUM come only after that transaction ends.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            _db.execSQL("DELETE FROM `portrait`");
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
    public PortraitDao portraitDao() {
        // Double-checked locking: the volatile read skips the lock once the DAO exists, and the
        // second check inside the lock keeps two threads from each building one.
        if (_portraitDao != null) {
            return _portraitDao;
        } else {
            synchronized (this) {
                if (_portraitDao == null) {
                    _portraitDao = new PortraitDao_Impl(this);
                }
                return _portraitDao;
            }
        }
    }
}
