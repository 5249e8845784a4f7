/*
 * Implements DefaultActivityDao on a RoomDatabase. insert binds a BaseDefaultActivity's eleven
 * columns to an INSERT OR REPLACE inside a transaction, turning Booleans into 1 or 0 and the image
 * Uri into a string through Converters. Both reads run the same defaults-to-mobile_images join and
 * rebuild each row into a DefaultActivity with the reverse conversions. getAllActivities returns a
 * Flowable that reruns when either table changes, and getActivityById returns a Single that errors
 * when no row matches. The row-mapping code is repeated in both reads, so a column change must be
 * made in each read and in the insert binding.
 */
package tended.tended.database.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Flowable;
import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import tended.tended.database.Converters;
import tended.tended.pojos.activities.BaseDefaultActivity;
import tended.tended.pojos.activities.DefaultActivity;

public final class DefaultActivityDaoImpl implements DefaultActivityDao {
  private final RoomDatabase __db;

  /**
   * Declared without a type argument. The adapter assigned in the constructor binds
   * BaseDefaultActivity values.
   */
  private final EntityInsertionAdapter __insertionAdapterOfBaseDefaultActivity;

  /**
   * A single Converters instance is shared by the insert binding and both reads, and it converts
   * between Uri and string in both directions.
   */
  private final Converters converters = new Converters();

  public DefaultActivityDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfBaseDefaultActivity = new EntityInsertionAdapter<BaseDefaultActivity>(__db) {
      @Override
      public String createQuery() {
        // nullif(?, 0) turns an id of 0 into NULL, so an activity whose id is still 0 is written
        // with no id value instead of the literal 0. Any other id is kept, and under OR REPLACE a
        // conflicting row is replaced.
        return "INSERT OR REPLACE INTO `defaults` (`id`,`name`,`checkInEnabled`,`checkInFrequency`,`autoCheckInEnabled`,`fallDetectorEnabled`,`fallSeverity`,`moveDetectorEnabled`,`noMoveTime`,`mobileImageId`,`icon`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, BaseDefaultActivity value) {
        // The id has no null branch, unlike the other fields; an id of 0 becomes NULL only through
        // the nullif in the SQL.
        stmt.bindLong(1, value.getId());
        if (value.getName() == null) {
          stmt.bindNull(2);
        } else {
          stmt.bindString(2, value.getName());
        }
        // Booleans are stored as integers: true as 1, false as 0, and null as SQL NULL, so all
        // three states survive the round trip. For example, checkInEnabled false binds 0 at
        // position 3.
        final Integer _tmp;
        if (value.getCheckInEnabled() == null) {
          _tmp = null;
        } else {
          _tmp = value.getCheckInEnabled() ? 1 : 0;
        }
        if (_tmp == null) {
          stmt.bindNull(3);
        } else {
          stmt.bindLong(3, _tmp);
        }
        // checkInFrequency is stored as text, not as a number.
        if (value.getCheckInFrequency() == null) {
          stmt.bindNull(4);
        } else {
          stmt.bindString(4, value.getCheckInFrequency());
        }
        final Integer _tmp_1;
        if (value.getAutoCheckInEnabled() == null) {
          _tmp_1 = null;
        } else {
          _tmp_1 = value.getAutoCheckInEnabled() ? 1 : 0;
        }
        if (_tmp_1 == null) {
          stmt.bindNull(5);
        } else {
          stmt.bindLong(5, _tmp_1);
        }
        final Integer _tmp_2;
        // The getter is getFallDetectionEnabled but the column is fallDetectorEnabled at position
        // 6, so the object and the table use different names for this flag.
        if (value.getFallDetectionEnabled() == null) {
          _tmp_2 = null;
        } else {
          _tmp_2 = value.getFallDetectionEnabled() ? 1 : 0;
        }
        if (_tmp_2 == null) {
          stmt.bindNull(6);
        } else {
          stmt.bindLong(6, _tmp_2);
        }
        // fallSeverity is an Integer bound as a long, or NULL when it is unset.
        if (value.getFallSeverity() == null) {
          stmt.bindNull(7);
        } else {
          stmt.bindLong(7, value.getFallSeverity());
        }
        final Integer _tmp_3;
        // The moveDetection getter writes to the moveDetectorEnabled column at position 8, with
        // the same 1, 0 or NULL encoding.
        if (value.getMoveDetectionEnabled() == null) {
          _tmp_3 = null;
        } else {
          _tmp_3 = value.getMoveDetectionEnabled() ? 1 : 0;
        }
        if (_tmp_3 == null) {
          stmt.bindNull(8);
        } else {
          stmt.bindLong(8, _tmp_3);
        }
        // noMoveTime is stored as text, like checkInFrequency.
        if (value.getNoMoveTime() == null) {
          stmt.bindNull(9);
        } else {
          stmt.bindString(9, value.getNoMoveTime());
        }
        // mobileImageId is the value the reads join on against mobile_images.id. A null here
        // leaves the activity with no joined image.
        if (value.getMobileImageId() == null) {
          stmt.bindNull(10);
        } else {
          stmt.bindLong(10, value.getMobileImageId());
        }

        // The image Uri goes into the icon column as the string that Converters produces. When
        // that string is null, the column is NULL.
        final String _tmp_5 = converters.uriToString(value.getImage());
        if (_tmp_5 == null) {
          stmt.bindNull(11);
        } else {
          stmt.bindString(11, _tmp_5);
        }
      }
    };
  }

  @Override
  public void insert(final BaseDefaultActivity activity) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The adapter runs the statement once for this entity. If it throws, the transaction is
      // never marked successful, so endTransaction rolls it back.
      __insertionAdapterOfBaseDefaultActivity.insert(activity);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Flowable<List<DefaultActivity>> getAllActivities() {
    // Only mobileImageUri is taken from mobile_images, so the result's id column is defaults.id
    // and is not shadowed by mobile_images.id.
    final String _sql = "SELECT defaults.*, mobile_images.mobileImageUri " + "FROM defaults " + "LEFT JOIN mobile_images " + "ON mobile_images.id = defaults.mobileImageId";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // Both table names are observed, so changing a mobile_images row also emits the full list
    // again, even when defaults did not change.
    return RxRoom.createFlowable(__db, false, new String[]{"defaults","mobile_images"}, new Callable<List<DefaultActivity>>() {
      @Override
      public List<DefaultActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Column indexes are looked up once per run, before the loop. getColumnIndexOrThrow
          // throws if a column is missing, which fails the Flowable instead of reading a wrong
          // index.
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInEnabled");
          final int _cursorIndexOfCheckInFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInFrequency");
          final int _cursorIndexOfAutoCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCheckInEnabled");
          final int _cursorIndexOfFallDetectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "fallDetectorEnabled");
          final int _cursorIndexOfFallSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "fallSeverity");
          final int _cursorIndexOfMoveDetectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveDetectorEnabled");
          final int _cursorIndexOfNoMoveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "noMoveTime");
          final int _cursorIndexOfMobileImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageId");
          // The icon column holds what insert wrote from getImage, so it feeds setImage, while the
          // joined mobileImageUri feeds setIcon. The insert binding and these reads must stay in
          // step.
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageUri");

          final List<DefaultActivity> _result = new ArrayList<DefaultActivity>(_cursor.getCount());
          while(_cursor.moveToNext()) {
            final DefaultActivity _item;
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Boolean _tmpCheckInEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfCheckInEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfCheckInEnabled);
            }
            // A nonzero value reads as true, 0 as false, and NULL stays null. For example, a
            // stored 2 comes back as true.
            _tmpCheckInEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpCheckInFrequency;
            _tmpCheckInFrequency = _cursor.getString(_cursorIndexOfCheckInFrequency);
            final Boolean _tmpAutoCheckInEnabled;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAutoCheckInEnabled)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfAutoCheckInEnabled);
            }
            _tmpAutoCheckInEnabled = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpFallDetectionEnabled;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFallDetectionEnabled)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfFallDetectionEnabled);
            }
            _tmpFallDetectionEnabled = _tmp_2 == null ? null : _tmp_2 != 0;
            final Integer _tmpFallSeverity;
            // The NULL check comes first because getInt cannot return null, and fallSeverity keeps
            // null as "unset".
            if (_cursor.isNull(_cursorIndexOfFallSeverity)) {
              _tmpFallSeverity = null;
            } else {
              _tmpFallSeverity = _cursor.getInt(_cursorIndexOfFallSeverity);
            }
            final Boolean _tmpMoveDetectionEnabled;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMoveDetectionEnabled)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfMoveDetectionEnabled);
            }
            _tmpMoveDetectionEnabled = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpNoMoveTime;
            _tmpNoMoveTime = _cursor.getString(_cursorIndexOfNoMoveTime);
            final Integer _tmpMobileImageId;
            if (_cursor.isNull(_cursorIndexOfMobileImageId)) {
              _tmpMobileImageId = null;
            } else {
              _tmpMobileImageId = _cursor.getInt(_cursorIndexOfMobileImageId);
            }

            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfImage);
            final Uri _tmpImageUri;
            // stringToUri reverses the uriToString call used in the insert binding.
            _tmpImageUri = converters.stringToUri(_tmp_5);
            final String _tmp_6;
            // For an activity without a mobileImageId, or one whose id matches no mobile_images
            // row, the LEFT JOIN yields NULL here.
            _tmp_6 = _cursor.getString(_cursorIndexOfIcon);
            final Uri _tmpIconUri;
            _tmpIconUri = converters.stringToUri(_tmp_6);
            // The object is built with a no-argument constructor and then filled through setters,
            // one per column read above.
            _item = new DefaultActivity();
            _item.setId(_tmpId);
            _item.setName(_tmpName);
            _item.setCheckInEnabled(_tmpCheckInEnabled);
            _item.setCheckInFrequency(_tmpCheckInFrequency);
            _item.setAutoCheckInEnabled(_tmpAutoCheckInEnabled);
            _item.setFallDetectionEnabled(_tmpFallDetectionEnabled);
            _item.setFallSeverity(_tmpFallSeverity);
            _item.setMoveDetectionEnabled(_tmpMoveDetectionEnabled);
            _item.setNoMoveTime(_tmpNoMoveTime);
            _item.setMobileImageId(_tmpMobileImageId);
            _item.setImage(_tmpImageUri);
            _item.setIcon(_tmpIconUri);
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Returns the query object to Room's pool only once the callable is collected, since each
      // change to the observed tables reruns call().
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }

  @Override
  public Single<DefaultActivity> getActivityById(final int id) {
    final String _sql = "SELECT defaults.*, mobile_images.mobileImageUri " + "FROM defaults " + "LEFT JOIN mobile_images " + "ON mobile_images.id = defaults.mobileImageId " + "WHERE defaults.id = ?";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
    int _argIndex = 1;
    // The id is bound when getActivityById is called, not when the Single is subscribed, so each
    // call builds and binds its own query object.
    _statement.bindLong(_argIndex, id);
    return RxRoom.createSingle(new Callable<DefaultActivity>() {
      @Override
      public DefaultActivity call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
          final int _cursorIndexOfCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInEnabled");
          final int _cursorIndexOfCheckInFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInFrequency");
          final int _cursorIndexOfAutoCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCheckInEnabled");
          final int _cursorIndexOfFallDetectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "fallDetectorEnabled");
          final int _cursorIndexOfFallSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "fallSeverity");
          final int _cursorIndexOfMoveDetectionEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveDetectorEnabled");
          final int _cursorIndexOfNoMoveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "noMoveTime");
          final int _cursorIndexOfMobileImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageId");
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageUri");

          final DefaultActivity _result;
          // Only the first row is read; any further rows are ignored.
          if(_cursor.moveToFirst()) {
            final int _tmpId;
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            final Boolean _tmpCheckInEnabled;
            final Integer _tmp;
            if (_cursor.isNull(_cursorIndexOfCheckInEnabled)) {
              _tmp = null;
            } else {
              _tmp = _cursor.getInt(_cursorIndexOfCheckInEnabled);
            }
            _tmpCheckInEnabled = _tmp == null ? null : _tmp != 0;
            final String _tmpCheckInFrequency;
            _tmpCheckInFrequency = _cursor.getString(_cursorIndexOfCheckInFrequency);
            final Boolean _tmpAutoCheckInEnabled;
            final Integer _tmp_1;
            if (_cursor.isNull(_cursorIndexOfAutoCheckInEnabled)) {
              _tmp_1 = null;
            } else {
              _tmp_1 = _cursor.getInt(_cursorIndexOfAutoCheckInEnabled);
            }
            _tmpAutoCheckInEnabled = _tmp_1 == null ? null : _tmp_1 != 0;
            final Boolean _tmpFallDetectionEnabled;
            final Integer _tmp_2;
            if (_cursor.isNull(_cursorIndexOfFallDetectionEnabled)) {
              _tmp_2 = null;
            } else {
              _tmp_2 = _cursor.getInt(_cursorIndexOfFallDetectionEnabled);
            }
            _tmpFallDetectionEnabled = _tmp_2 == null ? null : _tmp_2 != 0;
            final Integer _tmpFallSeverity;
            if (_cursor.isNull(_cursorIndexOfFallSeverity)) {
              _tmpFallSeverity = null;
            } else {
              _tmpFallSeverity = _cursor.getInt(_cursorIndexOfFallSeverity);
            }
            final Boolean _tmpMoveDetectionEnabled;
            final Integer _tmp_3;
            if (_cursor.isNull(_cursorIndexOfMoveDetectionEnabled)) {
              _tmp_3 = null;
            } else {
              _tmp_3 = _cursor.getInt(_cursorIndexOfMoveDetectionEnabled);
            }
            _tmpMoveDetectionEnabled = _tmp_3 == null ? null : _tmp_3 != 0;
            final String _tmpNoMoveTime;
            _tmpNoMoveTime = _cursor.getString(_cursorIndexOfNoMoveTime);
            final Integer _tmpMobileImageId;
            if (_cursor.isNull(_cursorIndexOfMobileImageId)) {
              _tmpMobileImageId = null;
            } else {
              _tmpMobileImageId = _cursor.getInt(_cursorIndexOfMobileImageId);
            }

            final String _tmp_5;
            _tmp_5 = _cursor.getString(_cursorIndexOfImage);
            final Uri _tmpImageUri;
            _tmpImageUri = converters.stringToUri(_tmp_5);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfIcon);
            final Uri _tmpIconUri;
            _tmpIconUri = converters.stringToUri(_tmp_6);
            _result = new DefaultActivity();
            _result.setId(_tmpId);
            _result.setName(_tmpName);
            _result.setCheckInEnabled(_tmpCheckInEnabled);
            _result.setCheckInFrequency(_tmpCheckInFrequency);
            _result.setAutoCheckInEnabled(_tmpAutoCheckInEnabled);
            _result.setFallDetectionEnabled(_tmpFallDetectionEnabled);
            _result.setFallSeverity(_tmpFallSeverity);
            _result.setMoveDetectionEnabled(_tmpMoveDetectionEnabled);
            _result.setNoMoveTime(_tmpNoMoveTime);
            _result.setMobileImageId(_tmpMobileImageId);
            _result.setImage(_tmpImageUri);
            _result.setIcon(_tmpIconUri);
          } else {
            _result = null;
          }
          // An empty result throws EmptyResultSetException, which the Single delivers as an error.
          // For example, asking for an id with no defaults row gives an error, not a null
          // activity.
          if(_result == null) {
            throw new EmptyResultSetException("Query returned empty result set: " + _statement.getSql());
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      // Releases the bound query when the callable is collected, which allows a resubscription to
      // run the same query again.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
