/*
 * Backs the square database with SQLite through Room. It creates the artifact and mission tables,
 * checks their shape against the expected schema, tracks changes to both, and hands out one DAO
 * instance of each kind. createOpenHelper wires a RoomOpenHelper delegate into the configured
 * SQLite helper factory, and Room then calls that delegate to create, open or validate the schema.
 * The identity hash written into room_master_table when the tables are created is the same one
 * passed to RoomOpenHelper, and Room compares the two when the database opens. clearAllTables and
 * the DAO getters work on the helper that createOpenHelper returns.
 */
package com.belsaren.quanodor.free.square.database;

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

import quanodor.ArtifactFeedView;
import quanodor.ArtifactDaoImpl;
import quanodor.MissionListView;
import quanodor.MissionDaoImpl;

public final class SquareDatabase_Impl extends SquareDatabase {
    /**
     * volatile, so the double-checked creation in squareDao publishes a fully built instance to
     * other threads.
     */
    private volatile ArtifactFeedView squareDao;

    private volatile MissionListView squareTopicDao;

    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        // Delegate(1) declares schema version 1. The two strings after the delegate are the
        // identity hash and the legacy hash that Room checks against the stored value.
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // The columns marked NOT NULL match the not-null flags used in validateMigration.
                // Changing either side without the other makes validation throw.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `artifact` (`AUTO_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ID` INTEGER NOT NULL, `NAME` TEXT, `DESC` TEXT, `THUMBNAIL_URL` TEXT, `HIGH_DENSITY_URL` TEXT, `W_H_RATIO` REAL NOT NULL, `LIKE_TIMES` INTEGER NOT NULL, `AUTHOR_JSON` TEXT, `MISSION_JSON` TEXT, `I_LIKE` INTEGER, `MINE` INTEGER NOT NULL, `WIN_RANK` INTEGER NOT NULL, `AWARD_ID` INTEGER NOT NULL, `LIKE_PEOPLES_JSON` TEXT, `TAG_JSON` TEXT, `REF_ARTIFACT_ID` TEXT, `ALLOW_REUSABLE` INTEGER NOT NULL, `IS_REUSABLE` INTEGER NOT NULL, `REUSE_DATA` TEXT)");
                // A unique index on AUTO_ID, which is already the primary key. validateMigration
                // expects this index by its name.
                _db.execSQL("CREATE UNIQUE INDEX `idx_art_r_id` ON `artifact` (`AUTO_ID`)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS `mission` (`AUTO_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ID` INTEGER NOT NULL, `NAME` TEXT, `DESC` TEXT, `BEGIN_TIME` INTEGER NOT NULL, `END_TIME` INTEGER NOT NULL, `STATE` INTEGER NOT NULL, `TYPE` INTEGER NOT NULL, `EXT_TYPE` INTEGER NOT NULL, `THUMBNAIL_URL` TEXT, `HIGH_DENSITY_URL` TEXT, `W_H_RATIO` REAL NOT NULL, `SHARE_URL` TEXT, `TUTORIAL_LINK` TEXT, `JOIN_NUM` INTEGER NOT NULL, `JOIN_AFTER_END` INTEGER NOT NULL, `MATERIAL_MAIN_CLASS` INTEGER NOT NULL, `MATERIAL_SUB_CLASS` INTEGER NOT NULL, `MATERIAL_SPECIAL_SUBJECT` INTEGER NOT NULL, `MATERIAL_SS_NAME` TEXT, `MATERIAL_DESC` TEXT, `MATERIALS_JSON` TEXT, `AWARD_TITLE` TEXT, `AWARD_DESC` TEXT, `AWARDS_JSON` TEXT, `WIN_ARTS_JSON` TEXT)");
                _db.execSQL("CREATE UNIQUE INDEX `idx_mission_id` ON `mission` (`AUTO_ID`)");
                // Room's bookkeeping table. The row with id 42 holds the schema identity hash
                // written when the tables are first created.
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"4fdb90c6a8faf435ba0b9fc2121a33fc\")");
            }

            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Drops only the two entity tables and leaves room_master_table in place.
                _db.execSQL("DROP TABLE IF EXISTS `artifact`");
                _db.execSQL("DROP TABLE IF EXISTS `mission`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // Runs each registered callback's onCreate after the tables exist.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // mDatabase is set and the invalidation tracker is initialised before the user
                // callbacks run, so those callbacks can already query and observe the tables.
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
                // Removes the sync triggers of full-text tables before a migration. This schema
                // declares none.
                DBUtil.dropFtsSyncTriggers(_db);
            }

            @Override
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Builds the expected artifact schema. Each Column gives its name, type affinity,
                // not-null flag and primary-key position, with AUTO_ID the only key, at position
                // 1. TableInfo.read reads the actual table, and any difference throws
                // IllegalStateException listing both versions, which stops the database from
                // opening after a migration that left the table in another shape.
                final HashMap<String, TableInfo.Column> _columnsArtifact = new HashMap<String, TableInfo.Column>(20);
                _columnsArtifact.put("AUTO_ID", new TableInfo.Column("AUTO_ID", "INTEGER", true, 1));
                _columnsArtifact.put("ID", new TableInfo.Column("ID", "INTEGER", true, 0));
                _columnsArtifact.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0));
                _columnsArtifact.put("DESC", new TableInfo.Column("DESC", "TEXT", false, 0));
                _columnsArtifact.put("THUMBNAIL_URL", new TableInfo.Column("THUMBNAIL_URL", "TEXT", false, 0));
                _columnsArtifact.put("HIGH_DENSITY_URL", new TableInfo.Column("HIGH_DENSITY_URL", "TEXT", false, 0));
                _columnsArtifact.put("W_H_RATIO", new TableInfo.Column("W_H_RATIO", "REAL", true, 0));
                _columnsArtifact.put("LIKE_TIMES", new TableInfo.Column("LIKE_TIMES", "INTEGER", true, 0));
                _columnsArtifact.put("AUTHOR_JSON", new TableInfo.Column("AUTHOR_JSON", "TEXT", false, 0));
                _columnsArtifact.put("MISSION_JSON", new TableInfo.Column("MISSION_JSON", "TEXT", false, 0));
                _columnsArtifact.put("I_LIKE", new TableInfo.Column("I_LIKE", "INTEGER", false, 0));
                _columnsArtifact.put("MINE", new TableInfo.Column("MINE", "INTEGER", true, 0));
                _columnsArtifact.put("WIN_RANK", new TableInfo.Column("WIN_RANK", "INTEGER", true, 0));
                _columnsArtifact.put("AWARD_ID", new TableInfo.Column("AWARD_ID", "INTEGER", true, 0));
                _columnsArtifact.put("LIKE_PEOPLES_JSON", new TableInfo.Column("LIKE_PEOPLES_JSON", "TEXT", false, 0));
                _columnsArtifact.put("TAG_JSON", new TableInfo.Column("TAG_JSON", "TEXT", false, 0));
                _columnsArtifact.put("REF_ARTIFACT_ID", new TableInfo.Column("REF_ARTIFACT_ID", "TEXT", false, 0));
                _columnsArtifact.put("ALLOW_REUSABLE", new TableInfo.Column("ALLOW_REUSABLE", "INTEGER", true, 0));
                _columnsArtifact.put("IS_REUSABLE", new TableInfo.Column("IS_REUSABLE", "INTEGER", true, 0));
                _columnsArtifact.put("REUSE_DATA", new TableInfo.Column("REUSE_DATA", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysArtifact = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesArtifact = new HashSet<TableInfo.Index>(1);
                _indicesArtifact.add(new TableInfo.Index("idx_art_r_id", true, Arrays.asList("AUTO_ID")));
                final TableInfo _infoArtifact = new TableInfo("artifact", _columnsArtifact, _foreignKeysArtifact, _indicesArtifact);
                final TableInfo _existingArtifact = TableInfo.read(_db, "artifact");
                if (!_infoArtifact.equals(_existingArtifact)) {
                    throw new IllegalStateException("Migration didn't properly handle artifact(com.belsaren.quanodor.free.square.bean.Artifact).\n"
                            + " Expected:\n" + _infoArtifact + "\n"
                            + " Found:\n" + _existingArtifact);
                }
                // The same check for mission, with 26 columns. The map capacity matches the column
                // count.
                final HashMap<String, TableInfo.Column> _columnsMission = new HashMap<String, TableInfo.Column>(26);
                _columnsMission.put("AUTO_ID", new TableInfo.Column("AUTO_ID", "INTEGER", true, 1));
                _columnsMission.put("ID", new TableInfo.Column("ID", "INTEGER", true, 0));
                _columnsMission.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0));
                _columnsMission.put("DESC", new TableInfo.Column("DESC", "TEXT", false, 0));
                _columnsMission.put("BEGIN_TIME", new TableInfo.Column("BEGIN_TIME", "INTEGER", true, 0));
                _columnsMission.put("END_TIME", new TableInfo.Column("END_TIME", "INTEGER", true, 0));
                _columnsMission.put("STATE", new TableInfo.Column("STATE", "INTEGER", true, 0));
                _columnsMission.put("TYPE", new TableInfo.Column("TYPE", "INTEGER", true, 0));
                _columnsMission.put("EXT_TYPE", new TableInfo.Column("EXT_TYPE", "INTEGER", true, 0));
                _columnsMission.put("THUMBNAIL_URL", new TableInfo.Column("THUMBNAIL_URL", "TEXT", false, 0));
                _columnsMission.put("HIGH_DENSITY_URL", new TableInfo.Column("HIGH_DENSITY_URL", "TEXT", false, 0));
                _columnsMission.put("W_H_RATIO", new TableInfo.Column("W_H_RATIO", "REAL", true, 0));
                _columnsMission.put("SHARE_URL", new TableInfo.Column("SHARE_URL", "TEXT", false, 0));
                _columnsMission.put("TUTORIAL_LINK", new TableInfo.Column("TUTORIAL_LINK", "TEXT", false, 0));
                _columnsMission.put("JOIN_NUM", new TableInfo.Column("JOIN_NUM", "INTEGER", true, 0));
                _columnsMission.put("JOIN_AFTER_END", new TableInfo.Column("JOIN_AFTER_END", "INTEGER", true, 0));
                _columnsMission.put("MATERIAL_MAIN_CLASS", new TableInfo.Column("MATERIAL_MAIN_CLASS", "INTEGER", true, 0));
                _columnsMission.put("MATERIAL_SUB_CLASS", new TableInfo.Column("MATERIAL_SUB_CLASS", "INTEGER", true, 0));
                _columnsMission.put("MATERIAL_SPECIAL_SUBJECT", new TableInfo.Column("MATERIAL_SPECIAL_SUBJECT", "INTEGER", true, 0));
                _columnsMission.put("MATERIAL_SS_NAME", new TableInfo.Column("MATERIAL_SS_NAME", "TEXT", false, 0));
                _columnsMission.put("MATERIAL_DESC", new TableInfo.Column("MATERIAL_DESC", "TEXT", false, 0));
                _columnsMission.put("MATERIALS_JSON", new TableInfo.Column("MATERIALS_JSON", "TEXT", false, 0));
                _columnsMission.put("AWARD_TITLE", new TableInfo.Column("AWARD_TITLE", "TEXT", false, 0));
                _columnsMission.put("AWARD_DESC", new TableInfo.Column("AWARD_DESC", "TEXT", false, 0));
                _columnsMission.put("AWARDS_JSON", new TableInfo.Column("AWARDS_JSON", "TEXT", false, 0));
                _columnsMission.put("WIN_ARTS_JSON", new TableInfo.Column("WIN_ARTS_JSON", "TEXT", false, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMission = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMission = new HashSet<TableInfo.Index>(1);
                _indicesMission.add(new TableInfo.Index("idx_mission_id", true, Arrays.asList("AUTO_ID")));
                final TableInfo _infoMission = new TableInfo("mission", _columnsMission, _foreignKeysMission, _indicesMission);
                final TableInfo _existingMission = TableInfo.read(_db, "mission");
                if (!_infoMission.equals(_existingMission)) {
                    throw new IllegalStateException("Migration didn't properly handle mission(com.belsaren.quanodor.free.square.bean.Mission).\n"
                            + " Expected:\n" + _infoMission + "\n"
                            + " Found:\n" + _existingMission);
                }
            }

            // Nothing to do after a migration.
            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {
            }
        }, "4fdb90c6a8faf435ba0b9fc2121a33fc", "9db33db121c88cf5ff48429d8d0e3235");
        // The file name comes from the configuration, and the open callback built above drives
        // table creation and validation.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();
        // The factory taken from the configuration decides which concrete helper is built.
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }

    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no full-text shadow tables and no views, so change tracking covers only the
        // two named tables.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "artifact","mission");
    }

    @Override
    public void clearAllTables() {
        // Throws when called on the main thread, since the deletes, the checkpoint and VACUUM can
        // block.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            // Both deletes share one transaction, so either both tables are emptied or neither is.
            super.beginTransaction();
            _db.execSQL("DELETE FROM `artifact`");
            _db.execSQL("DELETE FROM `mission`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // The FULL checkpoint writes the write-ahead log back into the main database file
            // before VACUUM runs. The returned cursor is closed at once because only the side
            // effect matters.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // SQLite refuses VACUUM inside a transaction. So when a caller's outer transaction is
            // still open, the freed space is not reclaimed here.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public ArtifactFeedView squareDao() {
        // Double-checked locking. The unsynchronised read returns the instance quickly once it is
        // built, and the second null check inside the lock stops two threads from each creating an
        // ArtifactDaoImpl.
        if (squareDao != null) {
            return squareDao;
        } else {
            synchronized(this) {
                if(squareDao == null) {
                    squareDao = new ArtifactDaoImpl(this);
                }
                return squareDao;
            }
        }
    }

    @Override
    public MissionListView squareTopicDao() {
        // The same lazy pattern, creating a single MissionDaoImpl bound to this database.
        if (squareTopicDao != null) {
            return squareTopicDao;
        } else {
            synchronized(this) {
                if(squareTopicDao == null) {
                    squareTopicDao = new MissionDaoImpl(this);
                }
                return squareTopicDao;
            }
        }
    }
}
