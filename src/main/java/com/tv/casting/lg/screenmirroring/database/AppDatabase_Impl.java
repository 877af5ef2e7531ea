/*
 * Room's concrete database for two tables, MediaModelDB and DeviceDetailModel. createOpenHelper
 * builds an open callback that creates the tables and the identity record in a new file, and drops
 * them on destructive migration. The same callback checks their columns against the expected shape
 * on open and stores the live connection. createInvalidationTracker names both tables so that
 * changes to them can be reported to observers. Each DAO getter builds its DeviceDaoImpl or
 * MediaDaoImpl on first use and then reuses it. clearAllTables empties both tables and compacts
 * the file.
 */
package com.tv.casting.lg.screenmirroring.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;
import androidx.room.migration.AutoMigrationSpec;
import androidx.room.migration.Migration;
import androidx.room.util.DBUtil;
import androidx.room.util.TableInfo;
import androidx.sqlite.db.SupportSQLiteDatabase;
import androidx.sqlite.db.SupportSQLiteOpenHelper;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import dao.DeviceDao;
import dao.DeviceDaoImpl;
import dao.MediaDao;
import dao.MediaDaoImpl;

public final class AppDatabase_Impl extends AppDatabase {
  /**
   * Each DAO is created once under the database's lock. Being volatile lets the unlocked first
   * check in the getters see a fully built instance made on another thread.
   */
  private volatile MediaDao _mediaDao;

  private volatile DeviceDao _deviceDao;

  /**
   * Builds the SQLite open helper. The delegate below is tagged schema version 1 and supplies the
   * create, drop, open, migration and validation steps that RoomOpenHelper calls.
   */
  @Override
  protected SupportSQLiteOpenHelper createOpenHelper(DatabaseConfiguration configuration) {
    // The hash written into room_master_table in createAllTables() must equal the first hash passed after this
    // delegate, or an opened file is rejected; change both together with any schema edit.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void createAllTables(SupportSQLiteDatabase _db) {
        // IF NOT EXISTS makes a rerun against a file that already has the tables a no-op. Column
        // names and NOT NULL flags here must match the expectations in onValidateSchema() exactly, including the
        // capital M in Media_type.
        _db.execSQL("CREATE TABLE IF NOT EXISTS `MediaModelDB` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_name` TEXT, `media_path` TEXT, `media_mime_type` TEXT, `Media_type` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL)");
        _db.execSQL("CREATE TABLE IF NOT EXISTS `DeviceDetailModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceName` TEXT, `friendlyName` TEXT, `ipAddress` TEXT, `modelName` TEXT, `modelNumber` TEXT)");
        // room_master_table holds a single row under a fixed id, carrying the schema hash. INSERT
        // OR REPLACE keeps it at one row if createAllTables runs again.
        _db.execSQL("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.execSQL("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60097ddafa82a78a911435744669db3c')");
      }

      @Override
      public void dropAllTables(SupportSQLiteDatabase _db) {
        // Drops both tables before the mCallbacks run, so they see the empty schema; all stored
        // rows are lost.
        _db.execSQL("DROP TABLE IF EXISTS `MediaModelDB`");
        _db.execSQL("DROP TABLE IF EXISTS `DeviceDetailModel`");
        // mCallbacks may be null, so this loop and the ones in onCreate and onOpen check it first.
        // Callbacks run in list order.
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onDestructiveMigration(_db);
          }
        }
      }

      // Runs on a new file after createAllTables has made the tables, so the registered onCreate
      // hooks already see the full schema.
      @Override
      public void onCreate(SupportSQLiteDatabase _db) {
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onCreate(_db);
          }
        }
      }

      @Override
      public void onOpen(SupportSQLiteDatabase _db) {
        // The handle is stored before internalInitInvalidationTracker() and the callbacks run, so they operate on this same
        // connection.
        AppDatabase_Impl.this.mDatabase = _db;
        AppDatabase_Impl.this.internalInitInvalidationTracker(_db);
        if (AppDatabase_Impl.this.mCallbacks != null) {
          final int _size = AppDatabase_Impl.this.mCallbacks.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.mCallbacks.get(_i).onOpen(_db);
          }
        }
      }

      @Override
      public void onPostMigrate(SupportSQLiteDatabase _db) {
      }

      // Called before migration steps run; it removes Room's FTS content-sync triggers from the
      // file.
      @Override
      public void onPreMigrate(SupportSQLiteDatabase _db) {
        DBUtil.dropFtsSyncTriggers(_db);
      }

      // Builds the expected shape of each table, reads the actual one from the file and stops at
      // the first mismatch. A false result makes Room refuse the database, and the message prints
      // both shapes. In each Column, the values after the type are the NOT NULL flag, the
      // primary-key position, the default value and a source marker.
      @Override
      public RoomOpenHelper.ValidationResult onValidateSchema(SupportSQLiteDatabase _db) {
        final HashMap<String, TableInfo.Column> _columnsMediaModelDB = new HashMap<String, TableInfo.Column>(6);
        // uid is NOT NULL and is primary-key column 1. Every other column has position 0, and only
        // Media_type and timeStamp are also NOT NULL, matching the CREATE statement.
        _columnsMediaModelDB.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsMediaModelDB.put("media_name", new TableInfo.Column("media_name", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("media_path", new TableInfo.Column("media_path", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("media_mime_type", new TableInfo.Column("media_mime_type", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("Media_type", new TableInfo.Column("Media_type", "INTEGER", true, 0, null, 1));
        _columnsMediaModelDB.put("timeStamp", new TableInfo.Column("timeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysMediaModelDB = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesMediaModelDB = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoMediaModelDB = new TableInfo("MediaModelDB", _columnsMediaModelDB, _foreignKeysMediaModelDB, _indicesMediaModelDB);
        final TableInfo _existingMediaModelDB = TableInfo.read(_db, "MediaModelDB");
        // TableInfo equality covers columns, foreign keys and indices. A table missing from the
        // file reads back with no columns, so it also fails here.
        if (! _infoMediaModelDB.equals(_existingMediaModelDB)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaModelDB(com.tv.casting.lg.screenmirroring.model.MediaModelDB).\n"
                  + " Expected:\n" + _infoMediaModelDB + "\n"
                  + " Found:\n" + _existingMediaModelDB);
        }
        final HashMap<String, TableInfo.Column> _columnsDeviceDetailModel = new HashMap<String, TableInfo.Column>(6);
        _columnsDeviceDetailModel.put("uid", new TableInfo.Column("uid", "INTEGER", true, 1, null, 1));
        _columnsDeviceDetailModel.put("deviceName", new TableInfo.Column("deviceName", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("friendlyName", new TableInfo.Column("friendlyName", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("ipAddress", new TableInfo.Column("ipAddress", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("modelName", new TableInfo.Column("modelName", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("modelNumber", new TableInfo.Column("modelNumber", "TEXT", false, 0, null, 1));
        final HashSet<TableInfo.ForeignKey> _foreignKeysDeviceDetailModel = new HashSet<TableInfo.ForeignKey>(0);
        final HashSet<TableInfo.Index> _indicesDeviceDetailModel = new HashSet<TableInfo.Index>(0);
        final TableInfo _infoDeviceDetailModel = new TableInfo("DeviceDetailModel", _columnsDeviceDetailModel, _foreignKeysDeviceDetailModel, _indicesDeviceDetailModel);
        final TableInfo _existingDeviceDetailModel = TableInfo.read(_db, "DeviceDetailModel");
        if (! _infoDeviceDetailModel.equals(_existingDeviceDetailModel)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceDetailModel(com.tv.casting.lg.screenmirroring.model.DeviceDetailModel).\n"
                  + " Expected:\n" + _infoDeviceDetailModel + "\n"
                  + " Found:\n" + _existingDeviceDetailModel);
        }
        // Both tables matched, so opening goes on to onOpen.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60097ddafa82a78a911435744669db3c", "0e8fe5479ab880b355d77268dd337f8b");
    // Opener built from configuration.context and configuration.name, with the callback that creates, drops
    // and validates the tables.
    final SupportSQLiteOpenHelper.Configuration _sqliteConfig = SupportSQLiteOpenHelper.Configuration.builder(configuration.context).name(configuration.name).callback(_openCallback).build();
    // The factory comes from the database configuration, so the builder decides which SQLite
    // helper implementation backs the connection.
    final SupportSQLiteOpenHelper _helper = configuration.sqliteOpenHelperFactory.create(_sqliteConfig);
    return _helper;
  }

  /**
   * Lists the tables whose changes Room tracks. There are no shadow tables or views, so both maps
   * are empty; a table added to the schema must also be named here to be observed.
   */
  @Override
  protected InvalidationTracker createInvalidationTracker() {
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MediaModelDB","DeviceDetailModel");
  }

  @Override
  public void clearAllTables() {
    // Throws when called on the main thread, unless main-thread queries were allowed on the
    // builder.
    super.assertNotMainThread();
    final SupportSQLiteDatabase _db = super.getOpenHelper().getWritableDatabase();
    try {
      // Both DELETEs share one transaction, so either both tables are emptied or neither is.
      super.beginTransaction();
      _db.execSQL("DELETE FROM `MediaModelDB`");
      _db.execSQL("DELETE FROM `DeviceDetailModel`");
      super.setTransactionSuccessful();
    } finally {
      super.endTransaction();
      // After the transaction ends, a full WAL checkpoint copies pending pages into the main file,
      // and VACUUM then shrinks it. SQLite rejects VACUUM inside a transaction, hence the
      // inTransaction check.
      _db.query("PRAGMA wal_checkpoint(FULL)").close();
      if (!_db.inTransaction()) {
        _db.execSQL("VACUUM");
      }
    }
  }

  @Override
  public List<Migration> getAutoMigrations(Map<Class<? extends AutoMigrationSpec>, AutoMigrationSpec> autoMigrationSpecs
  ) {
    // No automatic migrations exist, so schema version changes rely on the destructive fallback
    // set in AppDatabase.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends AutoMigrationSpec>> getRequiredAutoMigrationSpecs() {
    final Set<Class<? extends AutoMigrationSpec>> _autoMigrationSpecsSet = new HashSet<Class<? extends AutoMigrationSpec>>();
    return _autoMigrationSpecsSet;
  }

  /**
   * Maps each DAO interface to the converter classes its implementation reports. Room uses this
   * map to check that every required converter was supplied when the database is set up.
   */
  @Override
  protected Map<Class<?>, List<Class<?>>> getRequiredTypeConverters() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DeviceDao.class, DeviceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MediaDao.class, MediaDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * The fast path returns the cached DAO without locking. Otherwise the null check is repeated
   * under this database's monitor, so concurrent first calls still build only one DeviceDaoImpl.
   */
  @Override
  public DeviceDao deviceDao() {
    if (_deviceDao != null) {
      return _deviceDao;
    } else {
      synchronized(this) {
        if(_deviceDao == null) {
          _deviceDao = new DeviceDaoImpl(this);
        }
        return _deviceDao;
      }
    }
  }

  @Override
  public MediaDao mediaDao() {
    // Same two-step check as deviceDao, giving a single MediaDaoImpl per database.
    if (_mediaDao != null) {
      return _mediaDao;
    } else {
      synchronized(this) {
        if(_mediaDao == null) {
          _mediaDao = new MediaDaoImpl(this);
        }
        return _mediaDao;
      }
    }
  }
}
