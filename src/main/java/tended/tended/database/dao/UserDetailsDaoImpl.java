/*
 * Persists the user profile in the user_details table through Room, mapping all seven UserProfile
 * fields to columns of the same names. Two readers share the same LIMIT 1 query and cursor
 * mapping: observe returns a Flowable that re-reads whenever user_details changes, while
 * getUserOnce reads once and fails when the table is empty. Writes go through an INSERT OR REPLACE
 * adapter or an UPDATE adapter keyed on id, each inside its own transaction. The mapping is
 * written out in both readers and the binding in both adapters, so adding a column means changing
 * all four places.
 */
package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import app.auth.UserProfile;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.concurrent.Callable;

public final class UserDetailsDaoImpl implements UserDetailsDao {
  /**
   * Room database the adapters compile against and the write methods open their transactions on.
   */
  private final RoomDatabase database;

  /**
   * OR REPLACE means inserting a profile whose id is already stored deletes the old row and writes
   * the new one, so insert also acts as a full overwrite.
   */
  private final EntityInsertionAdapter<UserProfile> insertAdapter;

  /**
   * Sets every column of the row matched by id; fields left null on the entity are written as
   * NULL, not kept from the old row.
   */
  private final EntityDeletionOrUpdateAdapter<UserProfile> updateAdapter;

  public UserDetailsDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<UserProfile>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `user_details` (`id`,`email`,`firstName`,`lastName`,`birthday`,`sex`,`avatarUri`) VALUES (?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserProfile entity) {
        // Binding order follows the column list in createQuery: id at 1, then email, firstName,
        // lastName, birthday, sex and avatarUri at 2 to 7.
        statement.bindLong(1, entity.getId());
        // bindString rejects null, so each text field is bound as SQL NULL when absent.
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
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<UserProfile>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `user_details` SET `id` = ?,`email` = ?,`firstName` = ?,`lastName` = ?,`birthday` = ?,`sex` = ?,`avatarUri` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, UserProfile entity) {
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
        // Position 8 is the WHERE id; it repeats the id from position 1, so the row keeps its key
        // and a profile with no stored row updates nothing.
        statement.bindLong(8, entity.getId());
      }
    };
  }

  @Override
  public Flowable<UserProfile> observe() {
    // LIMIT 1 without ORDER BY returns whichever row SQLite reads first, so the table is treated
    // as holding a single profile.
    final String _sql = "SELECT * FROM user_details LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Listing user_details makes Room re-run call after any write to that table, reusing the one
    // acquired query until finalize releases it.
    return RxRoom.createFlowable(database, false, new String[]{"user_details"}, new Callable<UserProfile>() {
      @Override
      public UserProfile call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfAvatarUri = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUri");
          final UserProfile _result;
          // An empty table gives null; RxRoom runs the callable through a Maybe, so that run emits
          // nothing instead of a null item.
          if(_cursor.moveToFirst()) {
            _result = new UserProfile();
            final int _tmpId;
            // getInt returns 0 for a NULL id and getString returns null for NULL text, so missing
            // values reach the setters as 0 or null.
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
          // Closing in finally releases the cursor even when getColumnIndexOrThrow fails on a
          // missing column.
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
  public void insert(UserProfile user) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Key conflicts are resolved by replacement, so a duplicate id does not make this insert
      // fail.
      insertAdapter.insert(user);
      // An exception from the adapter skips this call, and endTransaction then rolls the write
      // back, leaving the stored row unchanged.
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void update(UserProfile user) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handle runs the UPDATE once for this profile; unlike insert it creates no row when the id
      // is not stored yet.
      updateAdapter.handle(user);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public Single<UserProfile> getUserOnce() {
    final String _sql = "SELECT * FROM user_details LIMIT 1";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // createSingle runs the callable once per subscription; unlike observe it does not watch the
    // table for changes.
    return RxRoom.createSingle(new Callable<app.auth.UserProfile>() {
      @Override
      public app.auth.UserProfile call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfEmail = CursorUtil.getColumnIndexOrThrow(_cursor, "email");
          final int _cursorIndexOfFirstName = CursorUtil.getColumnIndexOrThrow(_cursor, "firstName");
          final int _cursorIndexOfLastName = CursorUtil.getColumnIndexOrThrow(_cursor, "lastName");
          final int _cursorIndexOfBirthday = CursorUtil.getColumnIndexOrThrow(_cursor, "birthday");
          final int _cursorIndexOfSex = CursorUtil.getColumnIndexOrThrow(_cursor, "sex");
          final int _cursorIndexOfAvatarUri = CursorUtil.getColumnIndexOrThrow(_cursor, "avatarUri");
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
          // A Single cannot succeed with null, so an empty table becomes an
          // EmptyResultSetException carrying the SQL text, which reaches the subscriber as an
          // error.
          if (_result == null) {
            throw new androidx.room.EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // Released only when the callable is collected, so repeated subscriptions to one returned
        // Single reuse the same query.
        _statement.release();
      }
    });
  }
}
