package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.c_2;
import androidx.room.d_2;
import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.p_2;
import androidx.room.v.b_2;
import app.auth.UserProfile;
import b.r.a.f_2;
import f.b.i_2;
import f.b.x;

import java.util.concurrent.Callable;

/**
 * Data access for user_details. Both read paths use LIMIT 1, so only one profile is ever returned,
 * even if the table holds more rows.
 */
public final class UserDetailsDaoImpl implements UserDetailsDao {
  private final k_2 database;

  private final d_2<UserProfile> insertAdapter;

  private final c_2<UserProfile> updateAdapter;

  public UserDetailsDaoImpl(k_2 database) {
    this.database = database;
    this.insertAdapter = new d_2<UserProfile>(database) {
      @Override
      public String c() {
        // INSERT OR REPLACE deletes any row that conflicts on a unique constraint before
        // inserting. A profile with an existing id therefore overwrites it completely, and null
        // fields become NULL instead of keeping their old values.
        return "INSERT OR REPLACE INTO `user_details` (`id`,`email`,`firstName`,`lastName`,`birthday`,`sex`,`avatarUri`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void a(f_2 statement, UserProfile entity) {
        // Positions 1 to 7 follow the column list above. Each nullable field binds NULL
        // explicitly, so a missing value clears the column.
        statement.bindLong(1, entity.getId());
        if (entity.getEmail() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEmail());
        }
        if (entity.getFirstName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLastName());
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBirthday());
        }
        if (entity.getSex() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSex());
        }
        if (entity.getAvatarUri() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAvatarUri());
        }
      }
    };
    this.updateAdapter = new c_2<UserProfile>(database) {
      @Override
      public String c() {
        // The id fills both the first SET value and the WHERE value, so the row is matched by id
        // and keeps it. OR REPLACE lets a unique-constraint clash remove the other row instead of
        // failing.
        return "UPDATE OR REPLACE `user_details` SET `id` = ?,`email` = ?,`firstName` = ?,`lastName` = ?,`birthday` = ?,`sex` = ?,`avatarUri` = ? WHERE `id` = ?";
      }

      @Override
      public void a(f_2 statement, UserProfile entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getEmail() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getEmail());
        }
        if (entity.getFirstName() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFirstName());
        }
        if (entity.getLastName() == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, entity.getLastName());
        }
        if (entity.getBirthday() == null) {
          statement.bindNull(5);
        } else {
          statement.bindString(5, entity.getBirthday());
        }
        if (entity.getSex() == null) {
          statement.bindNull(6);
        } else {
          statement.bindString(6, entity.getSex());
        }
        if (entity.getAvatarUri() == null) {
          statement.bindNull(7);
        } else {
          statement.bindString(7, entity.getAvatarUri());
        }
        // This must stay the eighth binding, after the seven SET values, because it fills the
        // WHERE placeholder.
        statement.bindLong(8, entity.getId());
      }
    };
  }

  @Override
  public i_2<UserProfile> observe() {
    // There is no ORDER BY, so SQL does not define which row LIMIT 1 picks when several exist.
    final String _sql = "SELECT * FROM user_details LIMIT 1";
    final n_2 _statement = n_2.b(_sql, 0);
    return p_2.a(database, false, new String[]{"user_details"}, new Callable<UserProfile>() {
      @Override
      public UserProfile call() {
        final Cursor _cursor = androidx.room.v.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfEmail = b_2.b(_cursor, "email");
          final int _cursorIndexOfFirstName = b_2.b(_cursor, "firstName");
          final int _cursorIndexOfLastName = b_2.b(_cursor, "lastName");
          final int _cursorIndexOfBirthday = b_2.b(_cursor, "birthday");
          final int _cursorIndexOfSex = b_2.b(_cursor, "sex");
          final int _cursorIndexOfAvatarUri = b_2.b(_cursor, "avatarUri");
          final UserProfile _result;
          // An empty table yields a null profile here rather than an error.
          if(_cursor.moveToFirst()) {
            _result = new UserProfile();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _result.setEmail(_tmpEmail);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            _result.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            _result.setLastName(_tmpLastName);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            _result.setBirthday(_tmpBirthday);
            final String _tmpSex;
            _tmpSex = _cursor.getString(_cursorIndexOfSex);
            _result.setSex(_tmpSex);
            final String _tmpAvatarUri;
            _tmpAvatarUri = _cursor.getString(_cursorIndexOfAvatarUri);
            _result.setAvatarUri(_tmpAvatarUri);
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
        _statement.f();
      }
    });
  }

  @Override
  public void insert(UserProfile user) {
    database.b();
    database.c();
    try {
      insertAdapter.a(user);
      database.n();
    } finally {
      database.f();
    }
  }

  @Override
  public void update(UserProfile user) {
    database.b();
    database.c();
    try {
      updateAdapter.a(user);
      database.n();
    } finally {
      database.f();
    }
  }

  @Override
  public x<UserProfile> getUserOnce() {
    // This is the same query as observe and uses the same column mapping, so the two reads must be
    // changed together.
    final String _sql = "SELECT * FROM user_details LIMIT 1";
    final n_2 _statement = n_2.b(_sql, 0);
    return p_2.a(new Callable<app.auth.UserProfile>() {
      @Override
      public app.auth.UserProfile call() {
        final Cursor _cursor = androidx.room.v.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfEmail = b_2.b(_cursor, "email");
          final int _cursorIndexOfFirstName = b_2.b(_cursor, "firstName");
          final int _cursorIndexOfLastName = b_2.b(_cursor, "lastName");
          final int _cursorIndexOfBirthday = b_2.b(_cursor, "birthday");
          final int _cursorIndexOfSex = b_2.b(_cursor, "sex");
          final int _cursorIndexOfAvatarUri = b_2.b(_cursor, "avatarUri");
          final app.auth.UserProfile _result;
          if(_cursor.moveToFirst()) {
            _result = new app.auth.UserProfile();
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _result.setId(_tmpId);
            final String _tmpEmail;
            _tmpEmail = _cursor.getString(_cursorIndexOfEmail);
            _result.setEmail(_tmpEmail);
            final String _tmpFirstName;
            _tmpFirstName = _cursor.getString(_cursorIndexOfFirstName);
            _result.setFirstName(_tmpFirstName);
            final String _tmpLastName;
            _tmpLastName = _cursor.getString(_cursorIndexOfLastName);
            _result.setLastName(_tmpLastName);
            final String _tmpBirthday;
            _tmpBirthday = _cursor.getString(_cursorIndexOfBirthday);
            _result.setBirthday(_tmpBirthday);
            final String _tmpSex;
            _tmpSex = _cursor.getString(_cursorIndexOfSex);
            _result.setSex(_tmpSex);
            final String _tmpAvatarUri;
            _tmpAvatarUri = _cursor.getString(_cursorIndexOfAvatarUri);
            _result.setAvatarUri(_tmpAvatarUri);
          } else {
            _result = null;
          }
          // Unlike observe, an empty table is an error here. The read fails with the query text in
          // the message instead of returning null.
          if (_result == null) {
            throw new androidx.room.b_2("Query returned empty result set: " + _statement.a());
          }
          return _result;
        } finally {
          // The cursor is closed on both the success path and the empty-result path.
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
