/*
 * Builds the SQLite open helper for the story database at schema version 2. The helper creates
 * my_story and Room's master table, drops my_story on request, and checks after a migration that
 * the live table matches the expected fourteen columns. It also forwards create and open events to
 * registered callbacks. The class also sets up change tracking on my_story, clears that table on
 * demand, and hands out one lazily created StoryDaoImpl per database instance.
 */
package com.ellevan.model.db;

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

public final class StoryDatabase_Impl extends StoryDatabase {
    /**
     * Volatile, so the unlocked first check in storyDao sees a DAO that another thread has already
     * published.
     */
    private volatile StoryDao _storyDao;

    /**
     * RoomOpenHelper is given version 2 and two hash strings; the first equals the value that
     * createAllTables writes into room_master_table.
     */
    @Override
    protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
        //创建回调配置
        final SupportSQLiteOpenHelper.Callback _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(2) {
            //定义建表
            @Override
            public void createAllTables(SupportSQLiteDatabase _db) {
                // Column types and NOT NULL flags here must agree with the expected map in
                // validateMigration, or a later migration check throws.
                _db.execSQL("CREATE TABLE IF NOT EXISTS `my_story` (`AUTO_ID` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `ID` INTEGER NOT NULL, `NAME` TEXT, `STATIC_URL` TEXT, `DYNAMIC_URL` TEXT, `TEMPLATE_URL` TEXT, `NEED_PAY` INTEGER NOT NULL, `PRICE` INTEGER NOT NULL, `STATE` INTEGER NOT NULL, `UPDATE_TIME` INTEGER NOT NULL, `REMARK` TEXT, `TEMPLATE_JSON` TEXT, `HISTORY_IMAGE` TEXT, `IS_DYNAMIC_TEMPLATE` INTEGER NOT NULL)");
                _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
                // The schema hash is kept in the row with id 42; REPLACE keeps it a single row.
                _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, \"5c4867439f8c9d8c3d4d74eb0e70782d\")");
            }

            //删除表
            @Override
            public void dropAllTables(SupportSQLiteDatabase _db) {
                // Only my_story is dropped; room_master_table stays in place.
                _db.execSQL("DROP TABLE IF EXISTS `my_story`");
            }

            @Override
            protected void onCreate(SupportSQLiteDatabase _db) {
                // mCallbacks may be null when none were registered; otherwise each one runs in
                // list order.
                if (mCallbacks != null) {
                    for (int _i = 0, _size = mCallbacks.size(); _i < _size; _i++) {
                        mCallbacks.get(_i).onCreate(_db);
                    }
                }
            }

            @Override
            public void onOpen(SupportSQLiteDatabase _db) {
                // The database is stored first, then the invalidation tracker is set up on it, and
                // only then do the callbacks run.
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
            protected void validateMigration(SupportSQLiteDatabase _db) {
                // Each entry gives the name, the type, the NOT NULL flag and the primary-key
                // position, which is 1 only for AUTO_ID.
                final HashMap<String, TableInfo.Column> _columnsMyStory = new HashMap<String, TableInfo.Column>(14);
                _columnsMyStory.put("AUTO_ID", new TableInfo.Column("AUTO_ID", "INTEGER", true, 1));
                _columnsMyStory.put("ID", new TableInfo.Column("ID", "INTEGER", true, 0));
                _columnsMyStory.put("NAME", new TableInfo.Column("NAME", "TEXT", false, 0));
                _columnsMyStory.put("STATIC_URL", new TableInfo.Column("STATIC_URL", "TEXT", false, 0));
                _columnsMyStory.put("DYNAMIC_URL", new TableInfo.Column("DYNAMIC_URL", "TEXT", false, 0));
                _columnsMyStory.put("TEMPLATE_URL", new TableInfo.Column("TEMPLATE_URL", "TEXT", false, 0));
                _columnsMyStory.put("NEED_PAY", new TableInfo.Column("NEED_PAY", "INTEGER", true, 0));
                _columnsMyStory.put("PRICE", new TableInfo.Column("PRICE", "INTEGER", true, 0));
                _columnsMyStory.put("STATE", new TableInfo.Column("STATE", "INTEGER", true, 0));
                _columnsMyStory.put("UPDATE_TIME", new TableInfo.Column("UPDATE_TIME", "INTEGER", true, 0));
                _columnsMyStory.put("REMARK", new TableInfo.Column("REMARK", "TEXT", false, 0));
                _columnsMyStory.put("TEMPLATE_JSON", new TableInfo.Column("TEMPLATE_JSON", "TEXT", false, 0));
                _columnsMyStory.put("HISTORY_IMAGE", new TableInfo.Column("HISTORY_IMAGE", "TEXT", false, 0));
                _columnsMyStory.put("IS_DYNAMIC_TEMPLATE", new TableInfo.Column("IS_DYNAMIC_TEMPLATE", "INTEGER", true, 0));
                final HashSet<TableInfo.ForeignKey> _foreignKeysMyStory = new HashSet<TableInfo.ForeignKey>(0);
                final HashSet<TableInfo.Index> _indicesMyStory = new HashSet<TableInfo.Index>(0);
                final TableInfo _infoMyStory = new TableInfo("my_story", _columnsMyStory, _foreignKeysMyStory, _indicesMyStory);

                //检查是否设计正确
                final TableInfo _existingMyStory = TableInfo.read(_db, "my_story");
                // Equality covers columns, foreign keys and indices. Any difference, such as a
                // migration that makes NAME NOT NULL, throws with both schemas in the message.
                if (!_infoMyStory.equals(_existingMyStory)) {
                    throw new IllegalStateException("Migration didn't properly handle my_story(com.ellevan.bean.Story).\n"
                            + " Expected:\n" + _infoMyStory + "\n"
                            + " Found:\n" + _existingMyStory);
                }
            }

            @Override
            public void onPostMigrate(SupportSQLiteDatabase _db) {

            }
        }, "5c4867439f8c9d8c3d4d74eb0e70782d", "d67604899570f2e034f17ee41f2ff4e8");
        // Opens the database file named in the configuration, using the callback built above.
        final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context)
                .name(configuration.name)
                .callback(_openCallback)
                .build();

        //创建帮助类
        final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
        return _helper;
    }


    @Override
    protected InvalidationTracker createInvalidationTracker() {
        // There are no shadow tables or views, so my_story is the only table watched for changes.
        final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
        final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
        return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "my_story");
    }

    @Override
    public void clearAllTables() {
        // Throws if called on the main thread, because the work below blocks.
        super.assertNotMainThread();
        final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
        try {
            super.beginTransaction();
            // Rows are deleted inside the transaction; the checkpoint and VACUUM follow
            // endTransaction because SQLite cannot VACUUM inside a transaction.
            _db.execSQL("DELETE FROM `my_story`");
            super.setTransactionSuccessful();
        } finally {
            super.endTransaction();
            // A full WAL checkpoint writes the log back into the main file; the returned cursor is
            // closed immediately.
            _db.query("PRAGMA wal_checkpoint(FULL)").close();
            // VACUUM is skipped while an outer transaction is still open, since it would fail
            // there.
            if (!_db.inTransaction()) {
                _db.execSQL("VACUUM");
            }
        }
    }

    @Override
    public StoryDao storyDao() {
        // Double-checked locking: once the DAO is set, the fast path takes no lock, and the second
        // check under the lock ensures only one DAO is created.
        if (_storyDao != null) {
            return _storyDao;
        } else {
            synchronized(this) {
                if(_storyDao == null) {
                    _storyDao = new StoryDaoImpl(this);
                }
                return _storyDao;
            }
        }
    }
}
