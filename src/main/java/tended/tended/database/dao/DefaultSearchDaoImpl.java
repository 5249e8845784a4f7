/*
 * Implements DefaultSearchDao on a RoomDatabase. insert writes one row linking an activity id to a
 * search term id inside a transaction. searchActivities binds the search text twice, once for the
 * term match and once for the name match. It runs the join when the returned Single is subscribed
 * and maps each grouped row to a DefaultActivity, turning 1 or 0 columns into Booleans and URI
 * strings into Uri objects.
 */
package tended.tended.database.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import io.reactivex.Single;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import app.auth.DefaultActivitySearchTerm;
import tended.tended.database.Converters;
import tended.tended.pojos.activities.DefaultActivity;

public final class DefaultSearchDaoImpl implements DefaultSearchDao {
  private final RoomDatabase __db;

  /**
   * Declared without a type argument. The adapter assigned in the constructor binds
   * DefaultActivitySearchTerm values.
   */
  private final EntityInsertionAdapter __insertionAdapterOfDefaultActivitySearchTerm;

  private final Converters converters = new Converters();

  public DefaultSearchDaoImpl(RoomDatabase __db) {
    this.__db = __db;
    this.__insertionAdapterOfDefaultActivitySearchTerm = new EntityInsertionAdapter<DefaultActivitySearchTerm>(__db) {
      @Override
      public String createQuery() {
        // With OR ABORT, a pair that breaks a table constraint makes the statement throw, and the
        // transaction is rolled back, so existing links stay untouched.
        return "INSERT OR ABORT INTO `default_activity_search_terms` (`defaultId`,`searchTermId`) VALUES (?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement stmt, DefaultActivitySearchTerm value) {
        // Both ids are bound as longs with no null branch, defaultId first and searchTermId
        // second, matching the column order in the SQL.
        stmt.bindLong(1, value.getDefaultId());
        stmt.bindLong(2, value.getSearchTermId());
      }
    };
  }

  @Override
  public void insert(final DefaultActivitySearchTerm term) {
    __db.assertNotSuspendingTransaction();
    __db.beginTransaction();
    try {
      // The link is committed only if the insert returns normally. An abort leaves the transaction
      // unmarked, and endTransaction then rolls it back.
      __insertionAdapterOfDefaultActivitySearchTerm.insert(term);
      __db.setTransactionSuccessful();
    } finally {
      __db.endTransaction();
    }
  }

  @Override
  public Single<List<DefaultActivity>> searchActivities(final String search) {
    // For example, "walk" matches an activity named "Evening walk" or one linked to a term
    // containing "walk". SQLite's LIKE ignores case for ASCII letters, and % or _ inside the
    // search text act as wildcards. An activity with no terms has a NULL searchTermString, so only
    // its name can match.
    final String _sql = "SELECT defaults.*, mobile_images.mobileImageUri " + "FROM defaults " + "LEFT JOIN mobile_images " + "ON mobile_images.id = defaults.mobileImageId " + "LEFT OUTER JOIN default_activity_search_terms " + "ON default_activity_search_terms.defaultId = defaults.id " + "LEFT OUTER JOIN default_search_terms " + "ON default_search_terms.id = default_activity_search_terms.searchTermId " + "WHERE default_search_terms.searchTermString " + "LIKE '%' || ? || '%' " + "OR defaults.name " + "LIKE '%' || ? || '%' " + "GROUP BY defaults.id";
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 2);
    int _argIndex = 1;
    // When search is null, both concatenations yield NULL, and LIKE NULL is never true, so no row
    // passes and the Single emits an empty list.
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    // The same value goes to the second placeholder. The SQL uses positional markers only, so both
    // binds must change together.
    _argIndex = 2;
    if (search == null) {
      _statement.bindNull(_argIndex);
    } else {
      _statement.bindString(_argIndex, search);
    }
    // No tables are observed here, so the query runs when the Single is subscribed and does not
    // emit again when the data changes.
    return RxRoom.createSingle(new Callable<List<DefaultActivity>>() {
      @Override
      public List<DefaultActivity> call() throws Exception {
        final Cursor _cursor = DBUtil.query(__db, _statement, false, null);
        try {
          // Every defaults column in a group comes from the same defaults row, and each activity
          // joins at most the one image given by its mobileImageId, so reading non-aggregated
          // columns after GROUP BY gives that activity's own values.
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
          // The same crossed mapping as in the activity reads applies: the icon column fills
          // setImage, and the joined mobileImageUri fills setIcon.
          final int _cursorIndexOfImage = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageUri");

          // Because of the grouping, getCount is the number of distinct matching activities, and
          // the list is sized to it.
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
            // A nonzero value reads as true, 0 as false, and NULL stays null, mirroring how insert
            // writes these flags.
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
            // The NULL check comes first, so an unset severity stays null rather than going
            // through getInt.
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
            // stringToUri turns the stored text back into a Uri, reversing the conversion used
            // when activities are inserted.
            _tmpImageUri = converters.stringToUri(_tmp_5);
            final String _tmp_6;
            _tmp_6 = _cursor.getString(_cursorIndexOfIcon);
            final Uri _tmpIconUri;
            _tmpIconUri = converters.stringToUri(_tmp_6);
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

      // Returns the bound query to Room's pool when the callable is collected, which allows a
      // resubscription to rerun the search.
      @Override
      protected void finalize() {
        _statement.release();
      }
    });
  }
}
