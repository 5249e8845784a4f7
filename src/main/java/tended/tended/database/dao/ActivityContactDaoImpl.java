/*
 * Implements ActivityContactDao over the activities_contacts join table. Inserts and deletes run
 * synchronously, each inside its own transaction, so a failure leaves no partial change, while the
 * contact query is deferred into an RxJava Single that runs the SQL each time it is subscribed.
 * The insert adapter and delete statement are built once in the constructor and reused for the
 * object's lifetime.
 */
package tended.tended.database.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.auth.ActivityContact;
import app.auth.EmergencyContact;

public final class ActivityContactDaoImpl implements ActivityContactDao {
  private final androidx.room.RoomDatabase database;

  /**
   * Compiles the insert once and binds each ActivityContact's two ids into it.
   */
  private final androidx.room.EntityInsertionAdapter<ActivityContact> insertionAdapter;

  /**
   * One compiled delete shared across calls; acquire and release are paired around each use.
   */
  private final androidx.room.SharedSQLiteStatement deleteStatement;

  public ActivityContactDaoImpl(androidx.room.RoomDatabase database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.EntityInsertionAdapter<ActivityContact>(database) {
      @Override
      public String createQuery() {
        // OR ABORT makes a constraint conflict throw, so insert() skips setTransactionSuccessful
        // and the transaction is rolled back.
        return "INSERT OR ABORT INTO `activities_contacts` (`activityId`,`contactId`) VALUES (?,?)";
      }

      @Override
      public void bind(androidx.sqlite.db.SupportSQLiteStatement stmt, ActivityContact value) {
        stmt.bindLong(1, value.getActivityId());
        stmt.bindLong(2, value.getContactId());
      }
    };
    this.deleteStatement = new androidx.room.SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "DELETE FROM activities_contacts WHERE activityId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ActivityContact activityContact) {
    this.database.assertNotSuspendingTransaction();
    this.database.beginTransaction();
    try {
      // setTransactionSuccessful() is reached only when the insert returns without throwing;
      // endTransaction() runs either way.
      this.insertionAdapter.insert(activityContact);
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
    }
  }

  @Override
  public void deleteByActivityId(final int activityId) {
    this.database.assertNotSuspendingTransaction();
    // Arguments are bound before beginTransaction(); the statement goes to release(stmt) only
    // after endTransaction(), even when the delete throws.
    final androidx.sqlite.db.SupportSQLiteStatement stmt = this.deleteStatement.acquire();
    int _argIndex = 1;
    stmt.bindLong(_argIndex, activityId);
    this.database.beginTransaction();
    try {
      stmt.executeUpdateDelete();
      this.database.setTransactionSuccessful();
    } finally {
      this.database.endTransaction();
      this.deleteStatement.release(stmt);
    }
  }

  @Override
  public io.reactivex.Single<List<EmergencyContact>> getContactsByActivityId(final int activityId) {
    // Joins through activities_contacts so only contacts linked to the given activity come back;
    // an activity with no links yields an empty list, not an error.
    final String _sql = "SELECT contacts.contactId, contactName, phoneNumber FROM contacts " + "INNER JOIN activities_contacts ON contacts.contactId = activities_contacts.contactId " + "WHERE activities_contacts.activityId = ?";
    // Takes a pooled query with one argument slot and binds activityId now, so the Single queries
    // the id passed at creation.
    final androidx.room.RoomSQLiteQuery _statement = androidx.room.RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, activityId);
    // The callable returns a list even when it is empty, so the Single succeeds with a value
    // unless the query throws.
    return androidx.room.RxRoom.createSingle(new Callable<List<EmergencyContact>>() {
      @Override
      public List<EmergencyContact> call() throws Exception {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfContactName = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfPhoneNumber = androidx.room.util.CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");
          // Sized to the row count; for example two linked contacts give a two-element list in
          // cursor order.
          final List<EmergencyContact> _result = new ArrayList<EmergencyContact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EmergencyContact _item;
            final Integer _tmpContactId;
            // contactId is read as a nullable Integer so a NULL column stays null instead of
            // becoming 0.
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getInt(_cursorIndexOfContactId);
            }
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _item = new EmergencyContact(_tmpContactId,_tmpContactName,_tmpPhoneNumber);
            _result.add(_item);
          }
          return _result;
        } finally {
          // Closing here frees the cursor even when building a contact throws.
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        // The pooled query goes back only when this callable is garbage-collected, since each
        // later subscription reruns it with the same bound argument.
        _statement.release();
      }
    });
  }
}
