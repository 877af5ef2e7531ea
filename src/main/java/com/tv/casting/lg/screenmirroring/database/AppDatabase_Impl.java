package com.tv.casting.lg.screenmirroring.database;

import androidx.room.DatabaseConfiguration;
import androidx.room.InvalidationTracker;
import androidx.room.RoomOpenHelper;

import f1.g_2;
import f1.h_2;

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

/**
 * Binds the MediaModelDB and DeviceDetailModel tables to their DAOs and supplies the open,
 * validate and invalidation wiring for schema version 1.
 */
public final class AppDatabase_Impl extends AppDatabase {
  private volatile MediaDao _mediaDao;

  private volatile DeviceDao _deviceDao;

  @Override
  protected h_2 h(DatabaseConfiguration configuration) {
    // The hash written into room_master_table in a() must equal the first hash passed after this
    // delegate, or an opened file is rejected; change both together with any schema edit.
    final RoomOpenHelper _openCallback = new RoomOpenHelper(configuration, new RoomOpenHelper.Delegate(1) {
      @Override
      public void a(g_2 _db) {
        // IF NOT EXISTS makes a rerun against a file that already has the tables a no-op. Column
        // names and NOT NULL flags here must match the expectations in g() exactly, including the
        // capital M in Media_type.
        _db.l("CREATE TABLE IF NOT EXISTS `MediaModelDB` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `media_name` TEXT, `media_path` TEXT, `media_mime_type` TEXT, `Media_type` INTEGER NOT NULL, `timeStamp` INTEGER NOT NULL)");
        _db.l("CREATE TABLE IF NOT EXISTS `DeviceDetailModel` (`uid` INTEGER PRIMARY KEY AUTOINCREMENT NOT NULL, `deviceName` TEXT, `friendlyName` TEXT, `ipAddress` TEXT, `modelName` TEXT, `modelNumber` TEXT)");
        _db.l("CREATE TABLE IF NOT EXISTS room_master_table (id INTEGER PRIMARY KEY,identity_hash TEXT)");
        _db.l("INSERT OR REPLACE INTO room_master_table (id,identity_hash) VALUES(42, '60097ddafa82a78a911435744669db3c')");
      }

      @Override
      public void b(g_2 _db) {
        // Drops both tables before the f callbacks run, so they see the empty schema; all stored
        // rows are lost.
        _db.l("DROP TABLE IF EXISTS `MediaModelDB`");
        _db.l("DROP TABLE IF EXISTS `DeviceDetailModel`");
        if (AppDatabase_Impl.this.f != null) {
          final int _size = AppDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.f.get(_i).b(_db);
          }
        }
      }

      @Override
      protected void c(g_2 _db) {
        if (AppDatabase_Impl.this.f != null) {
          final int _size = AppDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.f.get(_i).a(_db);
          }
        }
      }

      @Override
      public void d(g_2 _db) {
        // The handle is stored before t() and the callbacks run, so they operate on this same
        // connection.
        AppDatabase_Impl.this.a = _db;
        AppDatabase_Impl.this.t(_db);
        if (AppDatabase_Impl.this.f != null) {
          final int _size = AppDatabase_Impl.this.f.size();
          for (int _i = 0; _i < _size; _i++) {
            AppDatabase_Impl.this.f.get(_i).c(_db);
          }
        }
      }

      @Override
      public void e(g_2 _db) {
      }

      @Override
      public void f(g_2 _db) {
        e1.c_2.a(_db);
      }

      @Override
      protected RoomOpenHelper.ValidationResult g(g_2 _db) {
        // Expected schema for MediaModelDB. uid is the primary key at position 1 and is not null;
        // only Media_type and timeStamp are also not null, matching the CREATE statement.
        final HashMap<String, e1.g_2.a_2> _columnsMediaModelDB = new HashMap<String, e1.g_2.a_2>(6);
        _columnsMediaModelDB.put("uid", new e1.g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        _columnsMediaModelDB.put("media_name", new e1.g_2.a_2("media_name", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("media_path", new e1.g_2.a_2("media_path", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("media_mime_type", new e1.g_2.a_2("media_mime_type", "TEXT", false, 0, null, 1));
        _columnsMediaModelDB.put("Media_type", new e1.g_2.a_2("Media_type", "INTEGER", true, 0, null, 1));
        _columnsMediaModelDB.put("timeStamp", new e1.g_2.a_2("timeStamp", "INTEGER", true, 0, null, 1));
        final HashSet<e1.g_2.b_2> _foreignKeysMediaModelDB = new HashSet<e1.g_2.b_2>(0);
        final HashSet<e1.g_2.d_2> _indicesMediaModelDB = new HashSet<e1.g_2.d_2>(0);
        final e1.g_2 _infoMediaModelDB = new e1.g_2("MediaModelDB", _columnsMediaModelDB, _foreignKeysMediaModelDB, _indicesMediaModelDB);
        final e1.g_2 _existingMediaModelDB = e1.g_2.a(_db, "MediaModelDB");
        // Returns at the first mismatching table, so DeviceDetailModel is not checked when
        // MediaModelDB already differs; the message carries both descriptions for diagnosis.
        if (! _infoMediaModelDB.equals(_existingMediaModelDB)) {
          return new RoomOpenHelper.ValidationResult(false, "MediaModelDB(com.tv.casting.lg.screenmirroring.model.MediaModelDB).\n"
                  + " Expected:\n" + _infoMediaModelDB + "\n"
                  + " Found:\n" + _existingMediaModelDB);
        }
        final HashMap<String, e1.g_2.a_2> _columnsDeviceDetailModel = new HashMap<String, e1.g_2.a_2>(6);
        _columnsDeviceDetailModel.put("uid", new e1.g_2.a_2("uid", "INTEGER", true, 1, null, 1));
        _columnsDeviceDetailModel.put("deviceName", new e1.g_2.a_2("deviceName", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("friendlyName", new e1.g_2.a_2("friendlyName", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("ipAddress", new e1.g_2.a_2("ipAddress", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("modelName", new e1.g_2.a_2("modelName", "TEXT", false, 0, null, 1));
        _columnsDeviceDetailModel.put("modelNumber", new e1.g_2.a_2("modelNumber", "TEXT", false, 0, null, 1));
        final HashSet<e1.g_2.b_2> _foreignKeysDeviceDetailModel = new HashSet<e1.g_2.b_2>(0);
        final HashSet<e1.g_2.d_2> _indicesDeviceDetailModel = new HashSet<e1.g_2.d_2>(0);
        final e1.g_2 _infoDeviceDetailModel = new e1.g_2("DeviceDetailModel", _columnsDeviceDetailModel, _foreignKeysDeviceDetailModel, _indicesDeviceDetailModel);
        final e1.g_2 _existingDeviceDetailModel = e1.g_2.a(_db, "DeviceDetailModel");
        if (! _infoDeviceDetailModel.equals(_existingDeviceDetailModel)) {
          return new RoomOpenHelper.ValidationResult(false, "DeviceDetailModel(com.tv.casting.lg.screenmirroring.model.DeviceDetailModel).\n"
                  + " Expected:\n" + _infoDeviceDetailModel + "\n"
                  + " Found:\n" + _existingDeviceDetailModel);
        }
        // Reached only when both tables match.
        return new RoomOpenHelper.ValidationResult(true, null);
      }
    }, "60097ddafa82a78a911435744669db3c", "0e8fe5479ab880b355d77268dd337f8b");
    // Opener built from configuration.b and configuration.c, with the callback that creates, drops
    // and validates the tables.
    final h_2.b_2 _sqliteConfig = h_2.b_2.a(configuration.b).c(configuration.c).b(_openCallback).a();
    final h_2 _helper = configuration.a.a(_sqliteConfig);
    return _helper;
  }

  @Override
  protected InvalidationTracker g() {
    // No shadow tables or views; only the two named tables are tracked, so a new table must also
    // be listed here to trigger invalidation.
    final HashMap<String, String> _shadowTablesMap = new HashMap<String, String>(0);
    final HashMap<String, Set<String>> _viewTables = new HashMap<String, Set<String>>(0);
    return new InvalidationTracker(this, _shadowTablesMap, _viewTables, "MediaModelDB","DeviceDetailModel");
  }

  @Override
  public List<d1.b_2> j(Map<Class<? extends d1.a_2>, d1.a_2> autoMigrationSpecs
  ) {
    // No auto-migrations are declared for version 1.
    return Arrays.asList();
  }

  @Override
  public Set<Class<? extends d1.a_2>> n() {
    final Set<Class<? extends d1.a_2>> _autoMigrationSpecsSet = new HashSet<Class<? extends d1.a_2>>();
    return _autoMigrationSpecsSet;
  }

  @Override
  protected Map<Class<?>, List<Class<?>>> o() {
    final HashMap<Class<?>, List<Class<?>>> _typeConvertersMap = new HashMap<Class<?>, List<Class<?>>>();
    _typeConvertersMap.put(DeviceDao.class, DeviceDaoImpl.getRequiredConverters());
    _typeConvertersMap.put(MediaDao.class, MediaDaoImpl.getRequiredConverters());
    return _typeConvertersMap;
  }

  /**
   * Double-checked creation: the field is volatile so a thread skipping the lock still sees a
   * fully built DAO, and the second null check stops two threads both creating one.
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
