/*
 * Keeps Session records in the work_input table, where the UUID is stored as text through
 * Converters and serves as the lookup key for both deletion and reading. insert writes through an
 * OR ABORT adapter and deleteByUuid runs a cached DELETE statement, each in its own transaction.
 * observeByUuid builds a Maybe that reads the first matching row each time it is subscribed.
 */
package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import app.auth.Session;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Maybe;
import tended.tended.database.Converters;

import java.util.UUID;
import java.util.concurrent.Callable;

public final class WorkInputDaoImpl implements WorkInputDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<Session> insertAdapter;

  private final SharedSQLiteStatement deleteStatement;

  private final Converters converters = new Converters();

  public WorkInputDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<Session>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a key conflict throw, which leaves insert's transaction unmarked so it
        // rolls back; nullif turns a getVersion value of 0 into NULL for the id column.
        return "INSERT OR ABORT INTO `work_input` (`id`,`uuid`,`inputData`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, Session entity) {
        // Columns take id from getVersion, uuid from getId and inputData from getLabel, the same
        // order in which observeByUuid passes id, uuid and inputData to the Session constructor.
        statement.bindLong(1, entity.getVersion());
        final String _tmp;
        _tmp = converters.uuidToString(entity.getId());
        if (_tmp == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, _tmp);
        }
        if (entity.getLabel() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getLabel());
        }
      }
    };
    this.deleteStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM work_input WHERE uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByUuid(UUID uuid) {
    database.assertNotSuspendingTransaction();
    // The shared statement is handed out one caller at a time; release in finally returns it even
    // when the delete throws.
    final SupportSQLiteStatement _stmt = deleteStatement.acquire();
    int _argIndex = 1;
    final String _tmp;
    _tmp = converters.uuidToString(uuid);
    // A null converter result binds NULL, and uuid = NULL matches no row in SQL, so the delete
    // then removes nothing.
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    database.beginTransaction();
    try {
      // An absent UUID deletes zero rows without raising an error, and the transaction still
      // commits.
      _stmt.executeUpdateDelete();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      deleteStatement.release(_stmt);
    }
  }

  @Override
  public void insert(Session session) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      insertAdapter.insert(session);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Maybe<Session> observeByUuid(UUID uuid) {
    final String _sql = "SELECT * FROM work_input WHERE uuid = ?";
    // The UUID is bound at call time, so the returned Maybe always queries the UUID given here,
    // however often it is subscribed.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = converters.uuidToString(uuid);
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    // Maybe.fromCallable runs the query on each subscription, not on table changes; a null result
    // completes the Maybe without a value.
    return Maybe.fromCallable(new Callable<Session>() {
      @Override
      public Session call() {
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfUuid = CursorUtil.getColumnIndexOrThrow(_cursor, "uuid");
          final int _cursorIndexOfInputData = CursorUtil.getColumnIndexOrThrow(_cursor, "inputData");
          final Session _result;
          // Only the first matching row is read; a UUID stored more than once yields whichever row
          // the cursor returns first.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final UUID _tmpUuid;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUuid);
            _tmpUuid = converters.stringToUuid(_tmp_1);
            final String _tmpInputData;
            _tmpInputData = _cursor.getString(_cursorIndexOfInputData);
            _result = new Session(_tmpId,_tmpUuid,_tmpInputData);
          } else {
            _result = null;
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
