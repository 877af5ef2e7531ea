/*
 * Maps DeviceModel objects to rows of DeviceDetailModel through three write adapters, built once
 * in the constructor, and two lookups that share one cursor reader. Each write opens its own
 * transaction and commits only when the adapter call returns without throwing. Each read takes a
 * pooled RoomSQLiteQuery, binds its key and hands it to __query, which then owns closing and
 * releasing it. Insert and update bind their values through one shared helper, so the column order
 * in both SQL strings must match the order that helper binds.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.DeviceModel;

/**
 * DeviceDao on the DeviceDetailModel table, in the shape Room generates: deviceName holds the
 * name and ipAddress the ip of a DeviceModel.
 */
public final class DeviceDaoImpl implements DeviceDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DeviceModel> __insertionAdapterOfDeviceModel;

  private final EntityDeletionOrUpdateAdapter<DeviceModel> __deletionAdapterOfDeviceModel;

  private final EntityDeletionOrUpdateAdapter<DeviceModel> __updateAdapterOfDeviceModel;

  /**
   * The adapters keep their compiled statements between calls, so each SQL string is prepared once
   * per DAO instance rather than once per write.
   */
  public DeviceDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDeviceModel = new EntityInsertionAdapter<DeviceModel>(__db) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint failure, such as a duplicate key, throw from insert; the
        // transaction then rolls back and the table is left unchanged.
        return "INSERT OR ABORT INTO `DeviceDetailModel` (`uid`,`deviceName`,`friendlyName`,`ipAddress`,`modelName`,`modelNumber`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DeviceModel entity) {
        __bindDeviceModel(statement, entity);
      }
    };
    this.__deletionAdapterOfDeviceModel = new EntityDeletionOrUpdateAdapter<DeviceModel>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `DeviceDetailModel` WHERE `uid` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DeviceModel entity) {
        // Only the uid is bound, and every other field is ignored, so the model passed in must
        // carry the uid of a stored row for anything to be deleted.
        statement.bindLong(1, entity.getUid());
      }
    };
    this.__updateAdapterOfDeviceModel = new EntityDeletionOrUpdateAdapter<DeviceModel>(__db) {
      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `DeviceDetailModel` SET `uid` = ?,`deviceName` = ?,`friendlyName` = ?,`ipAddress` = ?,`modelName` = ?,`modelNumber` = ? WHERE `uid` = ?";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DeviceModel entity) {
        __bindDeviceModel(statement, entity);
        // Parameters 1 to 6 are the SET values from __bindDeviceModel, and 7 is the WHERE key. The
        // same uid is bound twice, so the row keeps its key. A uid that matches no row updates
        // nothing and raises no error.
        statement.bindLong(7, entity.getUid());
      }
    };
  }

  @Override
  public long insert(final DeviceModel device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // Returns the id SQLite gives the new row, which DeviceManager.insertDevice passes on to its
      // caller.
      final long _result = __insertionAdapterOfDeviceModel.insertAndReturnId(device);
      // endTransaction in the finally block commits only if this line was reached, so an exception
      // from the adapter rolls the write back.
      __db.setTransactionSuccessful();
      return _result;
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final DeviceModel device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // handle reports how many rows it affected, but the count is dropped here, so deleting a row
      // that is not there is silent.
      __deletionAdapterOfDeviceModel.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void update(final DeviceModel device) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __updateAdapterOfDeviceModel.handle(device);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public List<DeviceModel> getAll() {
    final String _sql = "SELECT * FROM DeviceDetailModel";
    // The query is taken from a pool, sized for zero arguments; __query returns it to the pool
    // when it is done.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  @Override
  public DeviceModel findByUid(final long uid) {
    final String _sql = "SELECT * FROM DeviceDetailModel WHERE uid = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    _statement.bindLong(1, uid);
    final List<DeviceModel> _result = __query(_statement);
    // LIMIT 1 keeps at most one row, so a uid with no row gives an empty list and a null result.
    return _result.isEmpty() ? null : _result.get(0);
  }

  @Override
  public DeviceModel findByIp(final String ip) {
    final String _sql = "SELECT * FROM DeviceDetailModel WHERE ipAddress = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // A null ip binds NULL, and "ipAddress = NULL" is never true in SQL. findByIp(null) therefore
    // returns null even when some rows have no address.
    if (ip == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, ip);
    }
    final List<DeviceModel> _result = __query(_statement);
    return _result.isEmpty() ? null : _result.get(0);
  }

  /** Runs the query, reads every row, then closes the cursor and releases the statement. */
  private List<DeviceModel> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // The cursor is read directly, with no copy into memory first and no cancellation signal.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      // Column positions are found once by name, so the loop reads by index. A missing column
      // throws here rather than giving wrong values later.
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "deviceName");
      final int _cursorIndexOfFriendlyName = CursorUtil.getColumnIndexOrThrow(_cursor, "friendlyName");
      final int _cursorIndexOfIp = CursorUtil.getColumnIndexOrThrow(_cursor, "ipAddress");
      final int _cursorIndexOfModelName = CursorUtil.getColumnIndexOrThrow(_cursor, "modelName");
      final int _cursorIndexOfModelNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "modelNumber");
      // The list is sized from the row count up front. A query with no rows yields an empty list,
      // never null.
      final List<DeviceModel> _result = new ArrayList<DeviceModel>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DeviceModel _item = new DeviceModel();
        _item.setUid(_cursor.getLong(_cursorIndexOfUid));
        // Each text column turns an SQL NULL into a Java null. Only uid is read as a plain long,
        // with no NULL check.
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setFriendlyName(_cursor.isNull(_cursorIndexOfFriendlyName) ? null : _cursor.getString(_cursorIndexOfFriendlyName));
        _item.setIp(_cursor.isNull(_cursorIndexOfIp) ? null : _cursor.getString(_cursorIndexOfIp));
        _item.setModelName(_cursor.isNull(_cursorIndexOfModelName) ? null : _cursor.getString(_cursorIndexOfModelName));
        _item.setModelNumber(_cursor.isNull(_cursorIndexOfModelNumber) ? null : _cursor.getString(_cursorIndexOfModelNumber));
        _result.add(_item);
      }
      return _result;
    } finally {
      // The finally block runs on success and on exception alike, so the cursor is closed and the
      // pooled query returned even when a column lookup throws.
      _cursor.close();
      _statement.release();
    }
  }

  /** Binds uid (0 becomes NULL through nullif in the insert) and the five text columns at 1..6. */
  private static void __bindDeviceModel(final SupportSQLiteStatement statement, final DeviceModel entity) {
    statement.bindLong(1, entity.getUid());
    __bindString(statement, 2, entity.getName());
    __bindString(statement, 3, entity.getFriendlyName());
    __bindString(statement, 4, entity.getIp());
    __bindString(statement, 5, entity.getModelName());
    __bindString(statement, 6, entity.getModelNumber());
  }

  /**
   * getString values can be null, and a null is bound as SQL NULL, so bindString only ever
   * receives a non-null string.
   */
  private static void __bindString(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /**
   * No type converters are listed, since every column here is bound as a long or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
