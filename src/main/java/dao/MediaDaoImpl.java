/*
 * Stores DocumentRecord objects in MediaModelDB. Every lookup, time update and delete is keyed on
 * media_path, not on uid. Inserts go through an adapter built once. Updates and deletes use shared
 * prepared statements, which are acquired, bound, run inside a transaction and then released, in
 * that order. Reads share one cursor reader that turns rows back into records, and each write
 * commits only if its statement returns without throwing.
 */
package dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import models.DocumentRecord;

/**
 * MediaDao on the MediaModelDB table, in the shape Room generates: media_name, media_path,
 * media_mime_type, Media_type and timeStamp hold a DocumentRecord's name, path, extension, type
 * and time.
 */
public final class MediaDaoImpl implements MediaDao {
  private final RoomDatabase __db;

  private final EntityInsertionAdapter<DocumentRecord> __insertionAdapterOfDocumentRecord;

  private final SharedSQLiteStatement __preparedStmtOfUpdateTimeByPath;

  private final SharedSQLiteStatement __preparedStmtOfDeleteByPath;

  public MediaDaoImpl(final RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDocumentRecord = new EntityInsertionAdapter<DocumentRecord>(__db) {
      @Override
      public String createQuery() {
        // As in the device table, uid goes through nullif. OR ABORT makes a constraint failure
        // throw from insert and roll back its transaction.
        return "INSERT OR ABORT INTO `MediaModelDB` (`uid`,`media_name`,`media_path`,`media_mime_type`,`Media_type`,`timeStamp`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      protected void bind(final SupportSQLiteStatement statement, final DocumentRecord entity) {
        statement.bindLong(1, entity.getUid());
        __bindString(statement, 2, entity.getName());
        __bindString(statement, 3, entity.getPath());
        __bindString(statement, 4, entity.getExtension());
        // Type and time are bound as numbers with no null handling, unlike the three text columns
        // before them.
        statement.bindLong(5, entity.getType());
        statement.bindLong(6, entity.getTime());
      }
    };
    // A SharedSQLiteStatement compiles its SQL once and reuses it. Every acquire must be paired
    // with a release, as both write methods below do in their outer finally blocks.
    this.__preparedStmtOfUpdateTimeByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "UPDATE MediaModelDB SET timeStamp = ? WHERE media_path = ?";
      }
    };
    this.__preparedStmtOfDeleteByPath = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM MediaModelDB WHERE media_path = ?";
      }
    };
  }

  @Override
  public void insert(final DocumentRecord record) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfDocumentRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void updateTimeByPath(final String path, final long time) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfUpdateTimeByPath.acquire();
    _stmt.bindLong(1, time);
    // A null path binds NULL, which "media_path = ?" never matches, so a null path makes the
    // update do nothing.
    __bindString(_stmt, 2, path);
    // The outer try releases the statement even if the transaction throws, so the next caller can
    // acquire it. The inner try rolls back when executeUpdateDelete fails.
    try {
      __db.beginTransaction();
      try {
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfUpdateTimeByPath.release(_stmt);
    }
  }

  @Override
  public void deleteByPath(final String path) {
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteByPath.acquire();
    // For the same SQL reason, deleting with a null path removes nothing, not even rows whose path
    // is NULL.
    __bindString(_stmt, 1, path);
    try {
      __db.beginTransaction();
      try {
        // All rows with this path are removed in one statement; the count of deleted rows is not
        // returned.
        _stmt.executeUpdateDelete();
        __db.setTransactionSuccessful();
      } finally {
        __db.endTransaction();
      }
    } finally {
      __preparedStmtOfDeleteByPath.release(_stmt);
    }
  }

  @Override
  public List<DocumentRecord> getAll() {
    final String _sql = "SELECT * FROM MediaModelDB";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return __query(_statement);
  }

  @Override
  public DocumentRecord findByPath(final String path) {
    final String _sql = "SELECT * FROM MediaModelDB WHERE media_path = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    // findByPath(null) binds NULL and so always comes back null.
    if (path == null) {
      _statement.bindNull(1);
    } else {
      _statement.bindString(1, path);
    }
    final List<DocumentRecord> _result = __query(_statement);
    // LIMIT 1 means that, if several rows share a path, only the first row the query returns is
    // used.
    return _result.isEmpty() ? null : _result.get(0);
  }

  /** Runs the query, reads every row, then closes the cursor and releases the statement. */
  private List<DocumentRecord> __query(final RoomSQLiteQuery _statement) {
    __db.assertNotSuspendingTransaction();
    // Runs the query without copying the cursor and without a cancellation signal. The finally
    // block below closes the cursor and returns the pooled query.
    final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
    try {
      final int _cursorIndexOfUid = CursorUtil.getColumnIndexOrThrow(_cursor, "uid");
      final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "media_name");
      final int _cursorIndexOfPath = CursorUtil.getColumnIndexOrThrow(_cursor, "media_path");
      final int _cursorIndexOfExtension = CursorUtil.getColumnIndexOrThrow(_cursor, "media_mime_type");
      final int _cursorIndexOfType = CursorUtil.getColumnIndexOrThrow(_cursor, "Media_type");
      final int _cursorIndexOfTime = CursorUtil.getColumnIndexOrThrow(_cursor, "timeStamp");
      final List<DocumentRecord> _result = new ArrayList<DocumentRecord>(_cursor.getCount());
      while (_cursor.moveToNext()) {
        final DocumentRecord _item = new DocumentRecord();
        _item.setUid(_cursor.getLong(_cursorIndexOfUid));
        _item.setName(_cursor.isNull(_cursorIndexOfName) ? null : _cursor.getString(_cursorIndexOfName));
        _item.setPath(_cursor.isNull(_cursorIndexOfPath) ? null : _cursor.getString(_cursorIndexOfPath));
        _item.setExtension(_cursor.isNull(_cursorIndexOfExtension) ? null : _cursor.getString(_cursorIndexOfExtension));
        // Type and time are read with getInt and getLong, with no NULL check, while the three text
        // columns keep SQL NULL as Java null.
        _item.setType(_cursor.getInt(_cursorIndexOfType));
        _item.setTime(_cursor.getLong(_cursorIndexOfTime));
        _result.add(_item);
      }
      return _result;
    } finally {
      _cursor.close();
      _statement.release();
    }
  }

  /**
   * Turns a null string into SQL NULL, because bindString is only called with non-null values.
   */
  private static void __bindString(final SupportSQLiteStatement statement, final int index, final String value) {
    if (value == null) {
      statement.bindNull(index);
    } else {
      statement.bindString(index, value);
    }
  }

  /**
   * No type converters are needed: every column is bound as a long or a string.
   */
  public static List<Class<?>> getRequiredConverters() {
    return Collections.emptyList();
  }
}
