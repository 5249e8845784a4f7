/*
 * Implements the contact storage methods of ActivityDao2 on a RoomDatabase. The constructor builds
 * the SQL adapters once, and they bind an EmergencyContact's three fields to statement parameters.
 * Each write method runs its adapter inside its own transaction. getActivities wraps a SELECT in a
 * Flowable that reruns whenever the contacts table changes and turns each cursor row back into an
 * EmergencyContact. Parameter positions in each bind method must match the placeholder order of
 * that adapter's SQL.
 */
package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.auth.EmergencyContact;

import io.reactivex.Flowable;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class ContactDaoImpl implements ActivityDao2 {
  private final RoomDatabase __db;

  /**
   * Binds contactId, contactName and phoneNumber to positions 1 to 3 in that order. A null field
   * is bound as SQL NULL rather than skipped, so every placeholder always gets a value.
   */
  private final EntityInsertionAdapter<EmergencyContact> __insertionAdapterOfEmergencyContact;

  /**
   * Only the key is bound. A contact whose contactId is null compares as contactId = NULL, which
   * matches no row, so nothing is deleted.
   */
  private final EntityDeletionOrUpdateAdapter<EmergencyContact> __deletionAdapterOfEmergencyContact;

  private final EntityDeletionOrUpdateAdapter<EmergencyContact> __updateAdapterOfEmergencyContact;

  /**
   * One compiled DELETE is reused across calls, so every acquire must be paired with a release to
   * hand the statement back.
   */
  private final SharedSQLiteStatement __preparedStmtOfDeleteById;

  public ContactDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfEmergencyContact = new EntityInsertionAdapter<EmergencyContact>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, EmergencyContact value) {
        if (value.getContactId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getContactId());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhoneNumber());
        }
      }

      @Override
      public String createQuery() {
        return "INSERT OR REPLACE INTO `contacts` (`contactId`,`contactName`,`phoneNumber`) VALUES (?,?,?)";
      }
    };
    this.__deletionAdapterOfEmergencyContact = new EntityDeletionOrUpdateAdapter<EmergencyContact>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, EmergencyContact value) {
        if (value.getContactId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getContactId());
        }
      }

      @Override
      public String createQuery() {
        return "DELETE FROM `contacts` WHERE `contactId` = ?";
      }
    };
    // Takes four parameters: the first three set every column and the fourth repeats contactId for
    // the WHERE clause, so the row is found by the same id it is rewritten with. OR ABORT makes a
    // constraint violation throw and undo the statement.
    this.__updateAdapterOfEmergencyContact = new EntityDeletionOrUpdateAdapter<EmergencyContact>(__db) {
      @Override
      public void bind(SupportSQLiteStatement stmt, EmergencyContact value) {
        if (value.getContactId() == null) {
          stmt.bindNull(1);
        } else {
          stmt.bindLong(1, value.getContactId());
        }
        if (value.getContactName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getContactName());
        }
        if (value.getPhoneNumber() == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindString(3, value.getPhoneNumber());
        }
        if (value.getContactId() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindLong(4, value.getContactId());
        }
      }

      @Override
      public String createQuery() {
        return "UPDATE OR ABORT `contacts` SET `contactId` = ?,`contactName` = ?,`phoneNumber` = ? WHERE `contactId` = ?";
      }
    };
    this.__preparedStmtOfDeleteById = new SharedSQLiteStatement(__db) {
      @Override
      public String createQuery() {
        return "DELETE FROM contacts WHERE contactId = ?";
      }
    };
  }

  @Override
  public void deleteById(final int id) {
    // Fails fast when called from inside a suspending transaction, where this blocking call cannot
    // run.
    __db.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = __preparedStmtOfDeleteById.acquire();
    _stmt.bindLong(1, id);
    // The id is bound before the transaction starts. The release in finally hands the statement
    // back even when the delete throws.
    __db.beginTransaction();
    try {
      _stmt.executeUpdateDelete();
      // Without this mark, endTransaction rolls the work back, so an exception thrown by the
      // delete leaves the table unchanged.
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
      __preparedStmtOfDeleteById.release(_stmt);
    }
  }

  @Override
  public void insertAll(final List<EmergencyContact> cts) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The whole list goes through one transaction, so a failure on any contact also undoes the
      // contacts already inserted in this call. An empty list commits with no change.
      __insertionAdapterOfEmergencyContact.insert(cts);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void insert(final EmergencyContact ct) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __insertionAdapterOfEmergencyContact.insert(ct);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public void delete(final EmergencyContact ct) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      __deletionAdapterOfEmergencyContact.handle(ct);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public int update(final EmergencyContact ct) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    int _total = 0;
    try {
      // handle returns the number of rows changed, 0 or 1 for a single contact. The total is
      // returned only after the transaction has ended.
      _total += __updateAdapterOfEmergencyContact.handle(ct);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
    return _total;
  }

  @Override
  public Flowable<List<EmergencyContact>> getActivities() {
    final String _sql = "SELECT * FROM contacts";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // The table-name array tells Room which invalidations rerun call(), so each change to contacts
    // emits a fresh full list.
    return RxRoom.createFlowable(__db, false, new String[]{"contacts"}, new Callable<List<EmergencyContact>>() {
      @Override
      public List<EmergencyContact> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfContactId = CursorUtil.getColumnIndexOrThrow(_cursor, "contactId");
          final int _cursorIndexOfContactName = CursorUtil.getColumnIndexOrThrow(_cursor, "contactName");
          final int _cursorIndexOfPhoneNumber = CursorUtil.getColumnIndexOrThrow(_cursor, "phoneNumber");

          // The capacity is the cursor's row count, so the list never has to grow while it is
          // filled.
          final List<EmergencyContact> _result = new ArrayList<EmergencyContact>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final Integer _tmpContactId;
            // contactId is read as a nullable Integer, so a NULL cell stays null instead of going
            // through getInt.
            if (_cursor.isNull(_cursorIndexOfContactId)) {
              _tmpContactId = null;
            } else {
              _tmpContactId = _cursor.getInt(_cursorIndexOfContactId);
            }
            final String _tmpContactName;
            _tmpContactName = _cursor.getString(_cursorIndexOfContactName);
            final String _tmpPhoneNumber;
            _tmpPhoneNumber = _cursor.getString(_cursorIndexOfPhoneNumber);
            _result.add(new EmergencyContact(_tmpContactId, _tmpContactName, _tmpPhoneNumber));
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // The query object goes back to Room's pool only when this callable is garbage-collected,
      // because call() can run many times for one Flowable.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
