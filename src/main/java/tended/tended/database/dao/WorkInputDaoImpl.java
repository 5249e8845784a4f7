package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.d_2;
import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.s;
import androidx.room.v.b_2;
import androidx.room.v.c_2;
import app.auth.Session;
import b.r.a.f_2;
import f.b.m_2;
import tended.tended.database.Converters;

import java.util.UUID;
import java.util.concurrent.Callable;

public final class WorkInputDaoImpl implements WorkInputDao {
  private final k_2 database;

  private final d_2<Session> insertAdapter;

  private final s deleteStatement;

  private final Converters converters = new Converters();

  public WorkInputDaoImpl(k_2 database) {
    this.database = database;
    this.insertAdapter = new d_2<Session>(database) {
      @Override
      public String c() {
        // OR ABORT makes a constraint clash fail the insert rather than replace a row. nullif(?,
        // 0) writes NULL for an id of 0.
        return "INSERT OR ABORT INTO `work_input` (`id`,`uuid`,`inputData`) VALUES (nullif(?, 0),?,?)";
      }

      @Override
      public void a(f_2 statement, Session entity) {
        statement.bindLong(1, entity.getVersion());
        final String _tmp;
        // The UUID is stored as text. The DELETE and SELECT below match only if the converter
        // turns the same UUID into the same string.
        _tmp = converters.fromUuid(entity.getId());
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
    this.deleteStatement = new s(database) {
      @Override
      public String c() {
        final String _query = "DELETE FROM work_input WHERE uuid = ?";
        return _query;
      }
    };
  }

  @Override
  public void deleteByUuid(UUID uuid) {
    database.b();
    final f_2 _stmt = deleteStatement.a();
    int _argIndex = 1;
    final String _tmp;
    _tmp = converters.fromUuid(uuid);
    // A null UUID binds NULL, and `uuid = NULL` matches no row in SQL, so nothing is deleted.
    if (_tmp == null) {
      _stmt.bindNull(_argIndex);
    } else {
      _stmt.bindString(_argIndex, _tmp);
    }
    database.c();
    try {
      // Removes all rows whose uuid matches.
      _stmt.executeUpdateDelete();
      database.n();
    } finally {
      database.f();
      deleteStatement.a(_stmt);
    }
  }

  @Override
  public void insert(Session session) {
    database.b();
    database.c();
    try {
      insertAdapter.a(session);
      database.n();
    } finally {
      database.f();
    }
  }

  @Override
  public m_2<Session> observeByUuid(UUID uuid) {
    final String _sql = "SELECT * FROM work_input WHERE uuid = ?";
    // The argument is bound once, here, so every run of the returned query uses this uuid.
    final n_2 _statement = n_2.b(_sql, 1);
    int _argIndex = 1;
    final String _tmp;
    _tmp = converters.fromUuid(uuid);
    // A null UUID binds NULL, which matches no row, so the result is null.
    if (_tmp == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, _tmp);
    }
    return m_2.a(new Callable<Session>() {
      @Override
      public Session call() {
        final Cursor _cursor = c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfUuid = b_2.b(_cursor, "uuid");
          final int _cursorIndexOfInputData = b_2.b(_cursor, "inputData");
          final Session _result;
          // Only the first matching row is mapped. Further rows with the same UUID are ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final UUID _tmpUuid;
            final String _tmp_1;
            _tmp_1 = _cursor.getString(_cursorIndexOfUuid);
            _tmpUuid = converters.toUuid(_tmp_1);
            final String _tmpInputData;
            _tmpInputData = _cursor.getString(_cursorIndexOfInputData);
            _result = new Session(_tmpId,_tmpUuid,_tmpInputData);
          } else {
            // No matching row gives a null session.
            _result = null;
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }
}
