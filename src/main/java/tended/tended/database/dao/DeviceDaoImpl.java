/*
 * Maps FirmwareRecord objects to rows of the Room `devices` table and back, implementing
 * ActivityRecordDao. The constructor prepares two entity adapters and two shared UPDATE statements
 * over the one database. Writes run at once inside a transaction and must run off the main thread.
 * Reads return RxJava Single or Flowable values whose query runs only when the stream is
 * subscribed. The four reads that return whole rows repeat one column-to-setter pairing, which
 * matches the insert adapter's bind order, so a column change must be made in the bind code and in
 * every cursor mapping.
 */
package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.room.RxRoom;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.auth.FirmwareRecord;
import io.reactivex.Flowable;
import io.reactivex.Single;
import tended.tended.database.Converters;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Implements ActivityRecordDao over the `devices` table; every statement and query goes through
 * the RoomDatabase passed to the constructor.
 */
public final class DeviceDaoImpl implements ActivityRecordDao {
  private final RoomDatabase __db;

  /**
   * Converts between Date and a Long timestamp for the lastConnectedDate column; a null from it is
   * stored as SQL NULL, and a NULL column is passed back to it as null.
   */
  private final Converters dateConverter = new Converters();

  /**
   * Writes a whole FirmwareRecord with INSERT OR REPLACE, so a row that conflicts on a key is
   * removed and the new one takes its place.
   */
  private final EntityInsertionAdapter<FirmwareRecord> __insertionAdapterOfFirmwareRecord;

  /**
   * Deletes by the id column only; the other fields of the passed record are not used.
   */
  private final EntityDeletionOrUpdateAdapter<FirmwareRecord> __deletionAdapterOfFirmwareRecord;

  /**
   * Compiled once and reused through acquire and release; each acquire must be paired with a
   * release.
   */
  private final SharedSQLiteStatement __updateDeviceStatement;

  /**
   * Changes only lastConnectedDate, on rows whose address matches.
   */
  private final SharedSQLiteStatement __updateLastConnectedStatement;

  public DeviceDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfFirmwareRecord = new EntityInsertionAdapter<FirmwareRecord>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns a position of 0 into NULL for the id column: position 0 binds NULL,
        // and position 7 binds 7.
        return "INSERT OR REPLACE INTO `devices` (`id`,`address`,`lastConnectedDate`,`productIteration`,`firmwareVersion`,`buildNumber`) VALUES (nullif(?, 0),?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmwareRecord value) {
        // Binds follow the INSERT column list: id from position, address from getFirmwareVersion,
        // lastConnectedDate from getReleaseDate, productIteration, firmwareVersion from
        // getProductCode, then buildNumber. The cursor reads below use the same pairing, so a
        // record reads back with the same getters filled.
        stmt.bindLong(1, value.getPosition());
        if (value.getFirmwareVersion() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getFirmwareVersion());
        }

        final Long _tmp;
        // A null date, or a null from the converter, binds NULL.
        _tmp = dateConverter.dateToTimestamp(value.getReleaseDate());
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        if (value.getProductIteration() == null) {
          stmt.bindNull(4);
        } else {
          // The float is widened to double for binding, so 2.5f binds 2.5; the reads restore it
          // with getFloat.
          stmt.bindDouble(4, value.getProductIteration());
        }
        if (value.getProductCode() == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindString(5, value.getProductCode());
        }
        if (value.getBuildNumber() == null) {
          stmt.bindNull(6);
        } else {
          // The Integer build number is unboxed and widened to long for binding.
          stmt.bindLong(6, value.getBuildNumber());
        }
      }
    };
    this.__deletionAdapterOfFirmwareRecord = new EntityDeletionOrUpdateAdapter<FirmwareRecord>(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM `devices` WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, FirmwareRecord value) {
        // Only the id is bound; a position that matches no row deletes nothing.
        stmt.bindLong(1, value.getPosition());
      }
    };
    this.__updateDeviceStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        // Rows are matched by address, so every row with that address changes, and no row is
        // created when none matches.
        final String _query = "UPDATE devices SET productIteration = ?, firmwareVersion = ?, buildNumber = ?, lastConnectedDate = ? WHERE address = ?";
        return _query;
      }
    };
    this.__updateLastConnectedStatement = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        final String _query = "UPDATE devices SET lastConnectedDate = ? WHERE address = ?";
        return _query;
      }
    };
  }

  @Override
  public Single<List<FirmwareRecord>> getAllRecords() {
    final String _sql = "SELECT * FROM devices";
    // Taken from Room's shared query pool and handed back by release in the callable's finalize,
    // so it stays held while the callable can still be reached.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The callable runs on each subscription, so each subscriber sees the table as it is then;
    // unlike getAllRecordsFlowable, no change tracking is set up.
    return RxRoom.createSingle(new Callable<List<FirmwareRecord>>() {
      @Override
      public List<FirmwareRecord> call() throws Exception {
        // The cursor is closed in finally, even when a column lookup throws.
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Columns are looked up by name, so their order in the table does not matter; a missing
          // column throws before any row is read.
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedDate");
          final int _cursorIndexOfProductIteration = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
          final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
          final int _cursorIndexOfBuildNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildNumber");
          // Presized to the row count; an empty table yields an empty list, not an error.
          final List<FirmwareRecord> _result = new ArrayList<FirmwareRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FirmwareRecord _item;
            _item = new FirmwareRecord();
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item.setPosition(_tmpPosition);
            final String _tmpFirmwareVersion;
            _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            _item.setFirmwareVersion(_tmpFirmwareVersion);
            final Long _tmp;
            // getLong cannot express NULL, so this check keeps an unset date apart from timestamp
            // 0 before the converter runs.
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfReleaseDate);
            }
            final Date _tmpReleaseDate;
            _tmpReleaseDate = dateConverter.timestampToDate(_tmp);
            _item.setReleaseDate(_tmpReleaseDate);
            final Float _tmpProductIteration;
            // Keeps an unset iteration as null instead of 0.0.
            if (_cursor.isNull(_cursorIndexOfProductIteration)) {
              _tmpProductIteration = null;
            } else {
              _tmpProductIteration = _cursor.getFloat(_cursorIndexOfProductIteration);
            }
            _item.setProductIteration(_tmpProductIteration);
            final String _tmpProductCode;
            _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
            _item.setProductCode(_tmpProductCode);
            final Integer _tmpBuildNumber;
            // Keeps a missing build number null instead of 0.
            if (_cursor.isNull(_cursorIndexOfBuildNumber)) {
              _tmpBuildNumber = null;
            } else {
              _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
            }
            _item.setBuildNumber(_tmpBuildNumber);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the pooled query to Room when the callable is garbage-collected.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<FirmwareRecord> getRecordById(int id) {
    final String _sql = "SELECT * FROM devices WHERE id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound once here, so every subscription to the returned Single queries that same
    // id.
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<FirmwareRecord>() {
      @Override
      public FirmwareRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedDate");
          final int _cursorIndexOfProductIteration = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
          final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
          final int _cursorIndexOfBuildNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildNumber");
          final FirmwareRecord _result;
          // Only the first matching row is read; any further rows with the same id are ignored.
          if(_cursor.moveToFirst()) {
            _result = new FirmwareRecord();
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _result.setPosition(_tmpPosition);
            final String _tmpFirmwareVersion;
            _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            _result.setFirmwareVersion(_tmpFirmwareVersion);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfReleaseDate);
            }
            final Date _tmpReleaseDate;
            _tmpReleaseDate = dateConverter.timestampToDate(_tmp);
            _result.setReleaseDate(_tmpReleaseDate);
            final Float _tmpProductIteration;
            if (_cursor.isNull(_cursorIndexOfProductIteration)) {
              _tmpProductIteration = null;
            } else {
              _tmpProductIteration = _cursor.getFloat(_cursorIndexOfProductIteration);
            }
            _result.setProductIteration(_tmpProductIteration);
            final String _tmpProductCode;
            _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
            _result.setProductCode(_tmpProductCode);
            final Integer _tmpBuildNumber;
            if (_cursor.isNull(_cursorIndexOfBuildNumber)) {
              _tmpBuildNumber = null;
            } else {
              _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
            }
            _result.setBuildNumber(_tmpBuildNumber);
          } else {
            _result = null;
          }
          // An empty result becomes an EmptyResultSetException, which the Single delivers as an
          // error instead of emitting null. For example, id 42 with no row makes subscribers get
          // onError.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<FirmwareRecord> getRecordByName(String name) {
    // LIMIT 1 reads at most one row, even when several rows share the address.
    final String _sql = "SELECT * FROM devices WHERE address = ? LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // A null name binds NULL, and `address = NULL` is never true in SQL, so the Single then always
    // fails with EmptyResultSetException.
    if (name == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, name);
    }
    return RxRoom.createSingle(new Callable<FirmwareRecord>() {
      @Override
      public FirmwareRecord call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedDate");
          final int _cursorIndexOfProductIteration = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
          final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
          final int _cursorIndexOfBuildNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildNumber");
          final FirmwareRecord _result;
          if (_cursor.moveToFirst()) {
            _result = new FirmwareRecord();
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _result.setPosition(_tmpPosition);
            final String _tmpFirmwareVersion;
            _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            _result.setFirmwareVersion(_tmpFirmwareVersion);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfReleaseDate);
            }
            final Date _tmpReleaseDate;
            _tmpReleaseDate = dateConverter.timestampToDate(_tmp);
            _result.setReleaseDate(_tmpReleaseDate);
            final Float _tmpProductIteration;
            if (_cursor.isNull(_cursorIndexOfProductIteration)) {
              _tmpProductIteration = null;
            } else {
              _tmpProductIteration = _cursor.getFloat(_cursorIndexOfProductIteration);
            }
            _result.setProductIteration(_tmpProductIteration);
            final String _tmpProductCode;
            _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
            _result.setProductCode(_tmpProductCode);
            final Integer _tmpBuildNumber;
            if (_cursor.isNull(_cursorIndexOfBuildNumber)) {
              _tmpBuildNumber = null;
            } else {
              _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
            }
            _result.setBuildNumber(_tmpBuildNumber);
          } else {
            _result = null;
          }
          if (_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insertWithDetails(String address, float productIteration, String firmwareVersion,
      Integer buildNumber, Date connectedDate) {
    // Fails fast when called on the main thread, unless the database is built to allow that.
    __db.assertNotMainThread();
    // Arguments are bound in SQL order: productIteration, firmwareVersion, buildNumber and
    // lastConnectedDate, then address for the WHERE clause.
    final SupportSQLiteStatement _stmt = __updateDeviceStatement.acquire();
    int _argIndex = 1;
    _stmt.bindDouble(_argIndex, productIteration);
    _argIndex = 2;
    if (firmwareVersion == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, firmwareVersion);
    }
    _argIndex = 3;
    if (buildNumber == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, buildNumber);
    }
    _argIndex = 4;
    final Long _tmp;
    _tmp = dateConverter.dateToTimestamp(connectedDate);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 5;
    if (address == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, address);
    }
    // The update commits only when executeUpdateDelete returns normally; if it throws,
    // endTransaction rolls it back.
    __db.beginTransaction();
    try {
      // Only existing rows with this address change; when none matches, nothing is written and no
      // error is raised, since the row count is discarded.
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      // Released in finally, after endTransaction, so the shared statement is returned even on
      // failure; otherwise it stays marked in use and the next acquire compiles a new one.
      __updateDeviceStatement.release(_stmt);
    }
  }

  @Override
  public void updateTimestamp(String address, Date connectedDate) {
    __db.assertNotMainThread();
    final SupportSQLiteStatement _stmt = __updateLastConnectedStatement.acquire();
    int _argIndex = 1;
    final Long _tmp;
    // A null connectedDate sets lastConnectedDate to NULL on the matched rows.
    _tmp = dateConverter.dateToTimestamp(connectedDate);
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindLong(_argIndex, _tmp);
    }
    _argIndex = 2;
    if (address == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, address);
    }
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __updateLastConnectedStatement.release(_stmt);
    }
  }

  @Override
  public void delete(FirmwareRecord record) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // handle binds the record's position and runs the DELETE; it commits only if
      // setTransactionSuccessful is reached.
      __deletionAdapterOfFirmwareRecord.handle(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<FirmwareRecord>> getAllRecordsFlowable() {
    final String _sql = "SELECT * FROM devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Watches the `devices` table, so the callable runs on subscription and again after each
    // committed change to that table, emitting a fresh list each time; false means the query is
    // not wrapped in a transaction.
    return RxRoom.createFlowable(__db, false, new String[]{"devices"}, new Callable<List<FirmwareRecord>>() {
      @Override
      public List<FirmwareRecord> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfPosition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfFirmwareVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "address");
          final int _cursorIndexOfReleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "lastConnectedDate");
          final int _cursorIndexOfProductIteration = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
          final int _cursorIndexOfProductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
          final int _cursorIndexOfBuildNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "buildNumber");
          final List<FirmwareRecord> _result = new ArrayList<FirmwareRecord>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final FirmwareRecord _item;
            _item = new FirmwareRecord();
            final int _tmpPosition;
            _tmpPosition = _cursor.getInt(_cursorIndexOfPosition);
            _item.setPosition(_tmpPosition);
            final String _tmpFirmwareVersion;
            _tmpFirmwareVersion = _cursor.getString(_cursorIndexOfFirmwareVersion);
            _item.setFirmwareVersion(_tmpFirmwareVersion);
            final Long _tmp;
            if (_cursor.isNull(_cursorIndexOfReleaseDate)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getLong(_cursorIndexOfReleaseDate);
            }
            final Date _tmpReleaseDate;
            _tmpReleaseDate = dateConverter.timestampToDate(_tmp);
            _item.setReleaseDate(_tmpReleaseDate);
            final Float _tmpProductIteration;
            if (_cursor.isNull(_cursorIndexOfProductIteration)) {
              _tmpProductIteration = null;
            } else {
              _tmpProductIteration = _cursor.getFloat(_cursorIndexOfProductIteration);
            }
            _item.setProductIteration(_tmpProductIteration);
            final String _tmpProductCode;
            _tmpProductCode = _cursor.getString(_cursorIndexOfProductCode);
            _item.setProductCode(_tmpProductCode);
            final Integer _tmpBuildNumber;
            if (_cursor.isNull(_cursorIndexOfBuildNumber)) {
              _tmpBuildNumber = null;
            } else {
              _tmpBuildNumber = _cursor.getInt(_cursorIndexOfBuildNumber);
            }
            _item.setBuildNumber(_tmpBuildNumber);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public void insert(FirmwareRecord record) {
    __db.assertNotMainThread();
    __db.beginTransaction();
    try {
      // Because of OR REPLACE, a conflicting row is replaced instead of failing; the new row id is
      // not returned to the caller.
      __insertionAdapterOfFirmwareRecord.insert(record);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<String>> getAllNames() {
    final String _sql = "SELECT address FROM devices";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    return RxRoom.createSingle(new Callable<List<String>>() {
      @Override
      public List<String> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final List<String> _result = new ArrayList<String>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final String _item;
            // Only address is selected, so index 0 is that column; NULL addresses come back as
            // null entries.
            _item = _cursor.getString(0);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
