package tended.tended.database.dao;

import android.database.Cursor;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.auth.ActivityContact;
import app.auth.EmergencyContact;

public final class ActivityContactDaoImpl implements ActivityContactDao {
  private final androidx.room.k_2 database;

  private final androidx.room.d_2<ActivityContact> insertionAdapter;

  private final androidx.room.s deleteStatement;

  public ActivityContactDaoImpl(androidx.room.k_2 database) {
    this.database = database;
    this.insertionAdapter = new androidx.room.d_2<ActivityContact>(database) {
      @Override
      public String c() {
        // OR ABORT: a row breaking a table constraint throws and nothing is inserted.
        return "INSERT OR ABORT INTO `activities_contacts` (`activityId`,`contactId`) VALUES (?,?)";
      }

      @Override
      public void a(b.r.a.f_2 stmt, ActivityContact value) {
        stmt.bindLong(1, value.getActivityId());
        stmt.bindLong(2, value.getContactId());
      }
    };
    this.deleteStatement = new androidx.room.s(database) {
      @Override
      public String c() {
        final String _query = "DELETE FROM activities_contacts WHERE activityId = ?";
        return _query;
      }
    };
  }

  @Override
  public void insert(final ActivityContact activityContact) {
    this.database.b();
    this.database.c();
    try {
      // n() is reached only when the insert returns without throwing; f() runs either way.
      this.insertionAdapter.a(activityContact);
      this.database.n();
    } finally {
      this.database.f();
    }
  }

  @Override
  public void deleteByActivityId(final int activityId) {
    this.database.b();
    // Arguments are bound before c(); the statement goes to a(stmt) only after f(), even when the
    // delete throws.
    final b.r.a.f_2 stmt = this.deleteStatement.a();
    int _argIndex = 1;
    stmt.bindLong(_argIndex, activityId);
    this.database.c();
    try {
      stmt.executeUpdateDelete();
      this.database.n();
    } finally {
      this.database.f();
      this.deleteStatement.a(stmt);
    }
  }

  @Override
  public f.b.x<List<EmergencyContact>> getContactsByActivityId(final int activityId) {
    // Only contacts linked to this activity are joined; an activity with no links yields an empty
    // list, never null.
    final String _sql = "SELECT contacts.contactId, contactName, phoneNumber FROM contacts " + "INNER JOIN activities_contacts ON contacts.contactId = activities_contacts.contactId " + "WHERE activities_contacts.activityId = ?";
    final androidx.room.n_2 _statement = androidx.room.n_2.b(_sql, 1);
    int _argIndex = 1;
    _statement.bindLong(_argIndex, activityId);
    // The id is bound now, but rows are read each time call() runs, so results reflect the tables
    // at that moment.
    return androidx.room.p_2.a(new Callable<List<EmergencyContact>>() {
      @Override
      public List<EmergencyContact> call() throws Exception {
        final Cursor _cursor = androidx.room.v.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = androidx.room.v.b_2.b(_cursor, "contactId");
          final int _cursorIndexOfContactName = androidx.room.v.b_2.b(_cursor, "contactName");
          final int _cursorIndexOfPhoneNumber = androidx.room.v.b_2.b(_cursor, "phoneNumber");
          final List<EmergencyContact> _result = new ArrayList<EmergencyContact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final EmergencyContact _item;
            final Integer _tmpContactId;
            // A NULL contactId becomes a null Integer rather than 0.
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
          _cursor.close();
        }
      }

      // The statement is released with the Callable, not after each call(), so call() can run
      // repeatedly.
      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }
}
