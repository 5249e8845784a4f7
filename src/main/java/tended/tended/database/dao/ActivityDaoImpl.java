/*
 * Implements the abstract ActivityDao against a Room database that holds the activities table.
 * Writes go through adapters and shared statements built once in the constructor, and each write
 * runs in its own transaction that commits only if the statement finishes. Reads join activities
 * with mobile_images and map each row onto an Activity. They return either a Flowable that
 * re-queries whenever either table changes or a Single for one id. addNewActivity wraps the
 * inherited logic in one transaction so its steps commit or roll back together, and a single
 * Converters instance turns Uri and Date fields into stored values and back.
 */
package tended.tended.database.dao;

import android.database.Cursor;
import android.net.Uri;

import androidx.room.EmptyResultSetException;
import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.SharedSQLiteStatement;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;

import io.reactivex.Flowable;
import io.reactivex.Single;
import tended.tended.database.Converters;
import tended.tended.pojos.activities.Activity;
import tended.tended.pojos.activities.BaseActivity;

/**
 * Every adapter and statement below is bound to the database passed to the constructor, so one
 * instance serves exactly that database.
 */
public final class ActivityDaoImpl extends ActivityDao {
    /**
     * Used to open and close transactions, to run raw queries, and as the invalidation source the
     * Flowable reads watch.
     */
    private final RoomDatabase database;

    /**
     * Writes all fourteen columns with INSERT OR REPLACE; insertActivity is its only user.
     */
    private final EntityInsertionAdapter<BaseActivity> insertionAdapter;

    /**
     * Deletes by primary id alone; only deleteActivityEntity calls it.
     */
    private final EntityDeletionOrUpdateAdapter<BaseActivity> deletionAdapter;

    /**
     * Rewrites every column of the row whose id matches the entity; only updateActivity calls it.
     */
    private final EntityDeletionOrUpdateAdapter<BaseActivity> updateAdapter;

    /**
     * Compiled once and reused by swapActivityIds; each acquire must be paired with a release, or
     * the shared statement stays checked out.
     */
    private final SharedSQLiteStatement updateIdStatement;

    /**
     * Compiled once and reused by deleteActivity, with the same acquire and release pairing.
     */
    private final SharedSQLiteStatement deleteByIdStatement;

    /**
     * Compiled once and reused by setTimeLastStarted, with the same acquire and release pairing.
     */
    private final SharedSQLiteStatement updateTimeStatement;

    /**
     * Shared by the binders and the row readers. The icon, mobileImageUri and timeLastStarted
     * values pass through it in both directions, so changing its stored formats changes how
     * existing rows decode.
     */
    private final Converters converter = new Converters();

    /**
     * Builds every adapter and shared statement up front; none of them runs SQL until a DAO method
     * uses it.
     */
    public ActivityDaoImpl(RoomDatabase __db) {
        this.database = __db;
        this.insertionAdapter = new EntityInsertionAdapter<BaseActivity>(__db) {
            @Override
            public String createQuery() {
                // nullif turns a bound id of 0 into NULL, so an entity that still carries id 0 is
                // not written with key 0. OR REPLACE means a row that clashes on a unique
                // constraint is deleted and replaced instead of the insert failing.
                return "INSERT OR REPLACE INTO `activities` (`id`,`name`,`checkInEnabled`,`checkInFrequency`,`autoCheckInEnabled`,`fallDetectorEnabled`,`fallSeverity`,`moveDetectorEnabled`,`noMoveTime`,`mobileImageId`,`icon`,`defaultId`,`importantInfo`,`timeLastStarted`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?,?,?,?,?,?)";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BaseActivity value) {
                // Bind positions follow the column list in createQuery one to one, so adding or
                // reordering a column means editing both together. id is a primitive and is bound
                // directly; the query turns 0 into NULL.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                final Integer _tmp;
                // Boolean getters are nullable: null is stored as NULL, true as 1 and false as 0,
                // which keeps the three states apart. For example, a getCheckInEnabled() of false
                // binds 0, not NULL.
                _tmp = value.getCheckInEnabled() == null ? null : (value.getCheckInEnabled() ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                if (value.getCheckInFrequency() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCheckInFrequency());
                }
                final Integer _tmp_1;
                _tmp_1 = value.getAutoCheckInEnabled() == null ? null : (value.getAutoCheckInEnabled() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                final Integer _tmp_2;
                // getFallDetectionEnabled fills the fallDetectorEnabled column; the readers map it
                // back through setFallDetectionEnabled.
                _tmp_2 = value.getFallDetectionEnabled() == null ? null : (value.getFallDetectionEnabled() ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_2);
                }
                if (value.getFallSeverity() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getFallSeverity());
                }
                final Integer _tmp_3;
                // getMoveDetectionEnabled fills moveDetectorEnabled, with the same 1, 0 or NULL
                // encoding.
                _tmp_3 = value.getMoveDetectionEnabled() == null ? null : (value.getMoveDetectionEnabled() ? 1 : 0);
                if (_tmp_3 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_3);
                }
                if (value.getNoMoveTime() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getNoMoveTime());
                }
                if (value.getMobileImageId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getMobileImageId());
                }
                final String _tmp_4;
                // The entity's image is stored in the icon column. On read, icon goes back through
                // setImage, while setIcon receives the joined mobileImageUri instead.
                _tmp_4 = converter.uriToString(value.getImage());
                if (_tmp_4 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_4);
                }
                // getParentId is stored in the defaultId column and read back through setParentId.
                if (value.getParentId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getParentId());
                }
                if (value.getImportantInfo() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getImportantInfo());
                }
                final Long _tmp_5;
                // getDate fills timeLastStarted, which getAllActivitiesWithState sorts on and
                // setTimeLastStarted overwrites on its own.
                _tmp_5 = converter.dateToTimestamp(value.getDate());
                if (_tmp_5 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, _tmp_5);
                }
            }
        };
        this.deletionAdapter = new EntityDeletionOrUpdateAdapter<BaseActivity>(__db) {
            @Override
            public String createQuery() {
                // Only the id is bound, so the entity's other fields do not affect which row is
                // removed. A missing id deletes nothing.
                return "DELETE FROM `activities` WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BaseActivity value) {
                stmt.bindLong(1, value.getId());
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<BaseActivity>(__db) {
            @Override
            public String createQuery() {
                // Fifteen placeholders: fourteen SET values in the same order as the insert, then
                // the id again for WHERE. OR REPLACE settles a unique-constraint clash by deleting
                // the conflicting row.
                return "UPDATE OR REPLACE `activities` SET `id` = ?,`name` = ?,`checkInEnabled` = ?,`checkInFrequency` = ?,`autoCheckInEnabled` = ?,`fallDetectorEnabled` = ?,`fallSeverity` = ?,`moveDetectorEnabled` = ?,`noMoveTime` = ?,`mobileImageId` = ?,`icon` = ?,`defaultId` = ?,`importantInfo` = ?,`timeLastStarted` = ? WHERE `id` = ?";
            }

            @Override
            public void bind(SupportSQLiteStatement stmt, BaseActivity value) {
                // Binding matches the insert adapter for positions 1 to 14; both must stay in step
                // with their own column lists.
                stmt.bindLong(1, value.getId());
                if (value.getName() == null) {
                    stmt.bindNull(2);
                } else {
                    stmt.bindString(2, value.getName());
                }
                final Integer _tmp;
                _tmp = value.getCheckInEnabled() == null ? null : (value.getCheckInEnabled() ? 1 : 0);
                if (_tmp == null) {
                    stmt.bindNull(3);
                } else {
                    stmt.bindLong(3, _tmp);
                }
                if (value.getCheckInFrequency() == null) {
                    stmt.bindNull(4);
                } else {
                    stmt.bindString(4, value.getCheckInFrequency());
                }
                final Integer _tmp_1;
                _tmp_1 = value.getAutoCheckInEnabled() == null ? null : (value.getAutoCheckInEnabled() ? 1 : 0);
                if (_tmp_1 == null) {
                    stmt.bindNull(5);
                } else {
                    stmt.bindLong(5, _tmp_1);
                }
                final Integer _tmp_2;
                _tmp_2 = value.getFallDetectionEnabled() == null ? null : (value.getFallDetectionEnabled() ? 1 : 0);
                if (_tmp_2 == null) {
                    stmt.bindNull(6);
                } else {
                    stmt.bindLong(6, _tmp_2);
                }
                if (value.getFallSeverity() == null) {
                    stmt.bindNull(7);
                } else {
                    stmt.bindLong(7, value.getFallSeverity());
                }
                final Integer _tmp_3;
                _tmp_3 = value.getMoveDetectionEnabled() == null ? null : (value.getMoveDetectionEnabled() ? 1 : 0);
                if (_tmp_3 == null) {
                    stmt.bindNull(8);
                } else {
                    stmt.bindLong(8, _tmp_3);
                }
                if (value.getNoMoveTime() == null) {
                    stmt.bindNull(9);
                } else {
                    stmt.bindString(9, value.getNoMoveTime());
                }
                if (value.getMobileImageId() == null) {
                    stmt.bindNull(10);
                } else {
                    stmt.bindLong(10, value.getMobileImageId());
                }
                final String _tmp_4;
                _tmp_4 = converter.uriToString(value.getImage());
                if (_tmp_4 == null) {
                    stmt.bindNull(11);
                } else {
                    stmt.bindString(11, _tmp_4);
                }
                if (value.getParentId() == null) {
                    stmt.bindNull(12);
                } else {
                    stmt.bindLong(12, value.getParentId());
                }
                if (value.getImportantInfo() == null) {
                    stmt.bindNull(13);
                } else {
                    stmt.bindString(13, value.getImportantInfo());
                }
                final Long _tmp_5;
                _tmp_5 = converter.dateToTimestamp(value.getDate());
                if (_tmp_5 == null) {
                    stmt.bindNull(14);
                } else {
                    stmt.bindLong(14, _tmp_5);
                }
                // Position 15 is the WHERE id. Binding getId again targets the row the entity
                // already holds and leaves its key unchanged. For example, an entity with id 7
                // runs SET id = 7 ... WHERE id = 7.
                stmt.bindLong(15, value.getId());
            }
        };
        this.updateIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Changes only the key: placeholder 1 takes the new id and placeholder 2 the
                // current one.
                final String _query = "UPDATE activities SET id = ? WHERE id = ?";
                return _query;
            }
        };
        this.deleteByIdStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // One placeholder, the id; every other column is ignored.
                final String _query = "DELETE FROM activities WHERE id = ?";
                return _query;
            }
        };
        this.updateTimeStatement = new SharedSQLiteStatement(__db) {
            @Override
            public String createQuery() {
                // Placeholder 1 takes the timestamp and placeholder 2 the id, matching the binding
                // order in setTimeLastStarted.
                final String _query = "UPDATE activities SET timeLastStarted = ? WHERE id = ?";
                return _query;
            }
        };
    }

    @Override
    public long insertActivity(final BaseActivity activity) {
        // Room's guard against running blocking work from inside a suspending transaction; it runs
        // before any work starts.
        database.assertNotSuspendingTransaction();
        // The transaction is begun, marked successful, then ended in finally. If insertAndReturnId
        // throws, setTransactionSuccessful is skipped and endTransaction rolls the write back.
        database.beginTransaction();
        try {
            // insertAndReturnId yields the SQLite row ID of the written row, which is what the
            // caller receives.
            final long _result = insertionAdapter.insertAndReturnId(activity);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Flowable<List<Activity>> getAllActivities() {
        // The LEFT OUTER JOIN keeps activities with no matching mobile_images row, and their
        // mobileImageUri comes back NULL. Only mobileImageUri is taken from mobile_images, so the
        // id column in the result is always the activity's own.
        final String _sql = "SELECT activities.*, mobile_images.mobileImageUri FROM activities LEFT OUTER JOIN mobile_images ON activities.mobileImageId = mobile_images.id ";
        // The query object is created once and reused on every re-run of the Flowable; it is
        // released only in finalize below.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // The table names say what the Flowable watches: any write to activities or mobile_images
        // re-runs call() and emits a fresh list. false means the query is not wrapped in a
        // transaction.
        return RxRoom.createFlowable(database, false, new String[] {"activities","mobile_images"}, new Callable<List<Activity>>() {
            @Override
            public List<Activity> call() {
                // The cursor is closed in finally even if mapping throws partway through the rows.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column positions are looked up by name once per run. getColumnIndexOrThrow
                    // fails the emission if a name is absent, for example after a column rename.
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInEnabled");
                    final int _cursorIndexOfCheckInFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInFrequency");
                    final int _cursorIndexOfAutoCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCheckInEnabled");
                    final int _cursorIndexOfFallDetectorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "fallDetectorEnabled");
                    final int _cursorIndexOfFallSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "fallSeverity");
                    final int _cursorIndexOfMoveDetectorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveDetectorEnabled");
                    final int _cursorIndexOfNoMoveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "noMoveTime");
                    final int _cursorIndexOfMobileImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageId");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfDefaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultId");
                    final int _cursorIndexOfImportantInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "importantInfo");
                    final int _cursorIndexOfTimeLastStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLastStarted");
                    final int _cursorIndexOfMobileImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageUri");
                    // Sized to the row count so the list does not need to grow while rows are
                    // added.
                    final List<Activity> _result = new ArrayList<Activity>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final Activity _item;
                        _item = new Activity();
                        final int _tmpId;
                        // id is read with getInt and no null check, because setId takes a
                        // primitive.
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final Boolean _tmpCheckInEnabled;
                        final Integer _tmp;
                        // Tri-state read: SQL NULL stays null, any non-zero integer becomes true
                        // and 0 becomes false. For example, a stored 2 reads back as true.
                        if (_cursor.isNull(_cursorIndexOfCheckInEnabled)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfCheckInEnabled);
                        }
                        _tmpCheckInEnabled = _tmp == null ? null : _tmp != 0;
                        _item.setCheckInEnabled(_tmpCheckInEnabled);
                        final String _tmpCheckInFrequency;
                        _tmpCheckInFrequency = _cursor.getString(_cursorIndexOfCheckInFrequency);
                        _item.setCheckInFrequency(_tmpCheckInFrequency);
                        final Boolean _tmpAutoCheckInEnabled;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAutoCheckInEnabled)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoCheckInEnabled);
                        }
                        _tmpAutoCheckInEnabled = _tmp_1 == null ? null : _tmp_1 != 0;
                        _item.setAutoCheckInEnabled(_tmpAutoCheckInEnabled);
                        final Boolean _tmpFallDetectorEnabled;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfFallDetectorEnabled)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfFallDetectorEnabled);
                        }
                        _tmpFallDetectorEnabled = _tmp_2 == null ? null : _tmp_2 != 0;
                        // The fallDetectorEnabled column returns to the entity through
                        // setFallDetectionEnabled.
                        _item.setFallDetectionEnabled(_tmpFallDetectorEnabled);
                        final Integer _tmpFallSeverity;
                        if (_cursor.isNull(_cursorIndexOfFallSeverity)) {
                            _tmpFallSeverity = null;
                        } else {
                            _tmpFallSeverity = _cursor.getInt(_cursorIndexOfFallSeverity);
                        }
                        _item.setFallSeverity(_tmpFallSeverity);
                        final Boolean _tmpMoveDetectorEnabled;
                        final Integer _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfMoveDetectorEnabled)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(_cursorIndexOfMoveDetectorEnabled);
                        }
                        _tmpMoveDetectorEnabled = _tmp_3 == null ? null : _tmp_3 != 0;
                        _item.setMoveDetectionEnabled(_tmpMoveDetectorEnabled);
                        final String _tmpNoMoveTime;
                        _tmpNoMoveTime = _cursor.getString(_cursorIndexOfNoMoveTime);
                        _item.setNoMoveTime(_tmpNoMoveTime);
                        final Integer _tmpMobileImageId;
                        // mobileImageId is nullable: NULL stays null instead of becoming 0, which
                        // getInt would otherwise return.
                        if (_cursor.isNull(_cursorIndexOfMobileImageId)) {
                            _tmpMobileImageId = null;
                        } else {
                            _tmpMobileImageId = _cursor.getInt(_cursorIndexOfMobileImageId);
                        }
                        _item.setMobileImageId(_tmpMobileImageId);
                        final Uri _tmpIcon;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfIcon);
                        // The icon column decodes into the entity's image, not its icon.
                        _tmpIcon = converter.stringToUri(_tmp_4);
                        _item.setImage(_tmpIcon);
                        final Integer _tmpDefaultId;
                        if (_cursor.isNull(_cursorIndexOfDefaultId)) {
                            _tmpDefaultId = null;
                        } else {
                            _tmpDefaultId = _cursor.getInt(_cursorIndexOfDefaultId);
                        }
                        // defaultId comes back as parentId.
                        _item.setParentId(_tmpDefaultId);
                        final String _tmpImportantInfo;
                        _tmpImportantInfo = _cursor.getString(_cursorIndexOfImportantInfo);
                        _item.setImportantInfo(_tmpImportantInfo);
                        final Date _tmpTimeLastStarted;
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfTimeLastStarted)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfTimeLastStarted);
                        }
                        // A NULL timeLastStarted reaches the converter as a null Long.
                        _tmpTimeLastStarted = converter.timestampToDate(_tmp_5);
                        _item.setDate(_tmpTimeLastStarted);
                        final Uri _tmpActivityMobileImageUri;
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfMobileImageUri);
                        _tmpActivityMobileImageUri = converter.stringToUri(_tmp_6);
                        // The icon is set from the joined mobileImageUri, not from the icon
                        // column. For an activity with no image row, this value comes from SQL
                        // NULL.
                        _item.setIcon(_tmpActivityMobileImageUri);
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // Releases the pooled query once the callable is garbage collected, because the
            // Flowable may re-run call() many times before then.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void deleteActivity(final int id) {
        // Same guard as the other blocking writes, checked before the shared statement is taken.
        database.assertNotSuspendingTransaction();
        // acquire hands out the shared compiled statement. It is released in finally, after
        // endTransaction, so it is returned even when the delete throws.
        final SupportSQLiteStatement _stmt = deleteByIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            // Deleting an id with no row changes nothing and does not throw; the affected-row
            // count is discarded.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            deleteByIdStatement.release(_stmt);
        }
    }

    @Override
    public void setTimeLastStarted(final int id, final Date date) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateTimeStatement.acquire();
        int _argIndex = 1;
        final Long _tmp;
        // The date is converted before the transaction opens. A null from the converter stores
        // NULL, and getAllActivitiesWithState then sorts that row after every dated one.
        _tmp = converter.dateToTimestamp(date);
        if (_tmp == null) {
            _stmt.bindNull(_argIndex);
        } else {
            _stmt.bindLong(_argIndex, _tmp);
        }
        _argIndex = 2;
        _stmt.bindLong(_argIndex, id);
        database.beginTransaction();
        try {
            // Only timeLastStarted changes, and an unknown id updates no row. Because the Flowable
            // reads watch this table, their subscribers get a new emission once this commits.
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateTimeStatement.release(_stmt);
        }
    }

    /**
     * Moves one row from currentId to newId with a single UPDATE. No row already at newId is moved
     * the other way, and nothing happens when currentId is absent. If newId is already taken and
     * id is a unique key, the statement throws and the transaction rolls back.
     */
    @Override
    public void swapActivityIds(final long currentId, final long newId) {
        database.assertNotSuspendingTransaction();
        final SupportSQLiteStatement _stmt = updateIdStatement.acquire();
        int _argIndex = 1;
        _stmt.bindLong(_argIndex, newId);
        _argIndex = 2;
        _stmt.bindLong(_argIndex, currentId);
        database.beginTransaction();
        try {
            _stmt.executeUpdateDelete();
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
            updateIdStatement.release(_stmt);
        }
    }

    // Returns the lowest id stored in the table, or 0 when it is empty
    @Override
    protected long getMaxId() {
        // MIN aggregate over id; the value is read from column 0 of the first row.
        final String _sql = "SELECT MIN(id) FROM activities";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(database, _statement, false, null);
        try {
            final long _result;
            // If moveToFirst returns false, no row came back and 0 is returned.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getLong(0);
            } else {
                _result = 0L;
            }
            return _result;
        } finally {
            _cursor.close();
            // Unlike the reactive reads, this query runs exactly once, so it is released
            // immediately in finally.
            _statement.release();
        }
    }

    /**
     * Runs the inherited ActivityDao logic inside one transaction, so any calls it makes against
     * this database join that transaction and commit together. An exception from super skips
     * setTransactionSuccessful, and endTransaction then rolls all of them back.
     */
    @Override
    public long addNewActivity(final BaseActivity act) {
        database.beginTransaction();
        try {
            final long _result = super.addNewActivity(act);
            database.setTransactionSuccessful();
            return _result;
        } finally {
            database.endTransaction();
        }
    }

    @Override
    public Single<Activity> getActivity(final int id) {
        // Same join as getAllActivities, filtered to one activity id that is bound as the only
        // argument.
        final String _sql = "SELECT activities.*, mobile_images.mobileImageUri FROM activities LEFT OUTER JOIN mobile_images ON activities.mobileImageId = mobile_images.id WHERE activities.id = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 1);
        int _argIndex = 1;
        // The id is bound when the Single is built, but the row is read at each subscription, so
        // it reflects the table at that moment.
        _statement.bindLong(_argIndex, id);
        // createSingle runs call() once per subscription and watches no tables, so later changes
        // to the row are not pushed to the subscriber.
        return RxRoom.createSingle(new Callable<Activity>() {
            @Override
            public Activity call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInEnabled");
                    final int _cursorIndexOfCheckInFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInFrequency");
                    final int _cursorIndexOfAutoCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCheckInEnabled");
                    final int _cursorIndexOfFallDetectorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "fallDetectorEnabled");
                    final int _cursorIndexOfFallSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "fallSeverity");
                    final int _cursorIndexOfMoveDetectorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveDetectorEnabled");
                    final int _cursorIndexOfNoMoveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "noMoveTime");
                    final int _cursorIndexOfMobileImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageId");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfDefaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultId");
                    final int _cursorIndexOfImportantInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "importantInfo");
                    final int _cursorIndexOfTimeLastStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLastStarted");
                    final int _cursorIndexOfMobileImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageUri");
                    final Activity _result;
                    // Only the first row is mapped, and any further rows are ignored.
                    if (_cursor.moveToFirst()) {
                        _result = new Activity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _result.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _result.setName(_tmpName);
                        final Boolean _tmpCheckInEnabled;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfCheckInEnabled)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfCheckInEnabled);
                        }
                        _tmpCheckInEnabled = _tmp == null ? null : _tmp != 0;
                        _result.setCheckInEnabled(_tmpCheckInEnabled);
                        final String _tmpCheckInFrequency;
                        _tmpCheckInFrequency = _cursor.getString(_cursorIndexOfCheckInFrequency);
                        _result.setCheckInFrequency(_tmpCheckInFrequency);
                        final Boolean _tmpAutoCheckInEnabled;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAutoCheckInEnabled)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoCheckInEnabled);
                        }
                        _tmpAutoCheckInEnabled = _tmp_1 == null ? null : _tmp_1 != 0;
                        _result.setAutoCheckInEnabled(_tmpAutoCheckInEnabled);
                        final Boolean _tmpFallDetectorEnabled;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfFallDetectorEnabled)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfFallDetectorEnabled);
                        }
                        _tmpFallDetectorEnabled = _tmp_2 == null ? null : _tmp_2 != 0;
                        _result.setFallDetectionEnabled(_tmpFallDetectorEnabled);
                        final Integer _tmpFallSeverity;
                        if (_cursor.isNull(_cursorIndexOfFallSeverity)) {
                            _tmpFallSeverity = null;
                        } else {
                            _tmpFallSeverity = _cursor.getInt(_cursorIndexOfFallSeverity);
                        }
                        _result.setFallSeverity(_tmpFallSeverity);
                        final Boolean _tmpMoveDetectorEnabled;
                        final Integer _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfMoveDetectorEnabled)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(_cursorIndexOfMoveDetectorEnabled);
                        }
                        _tmpMoveDetectorEnabled = _tmp_3 == null ? null : _tmp_3 != 0;
                        _result.setMoveDetectionEnabled(_tmpMoveDetectorEnabled);
                        final String _tmpNoMoveTime;
                        _tmpNoMoveTime = _cursor.getString(_cursorIndexOfNoMoveTime);
                        _result.setNoMoveTime(_tmpNoMoveTime);
                        final Integer _tmpMobileImageId;
                        if (_cursor.isNull(_cursorIndexOfMobileImageId)) {
                            _tmpMobileImageId = null;
                        } else {
                            _tmpMobileImageId = _cursor.getInt(_cursorIndexOfMobileImageId);
                        }
                        _result.setMobileImageId(_tmpMobileImageId);
                        final Uri _tmpIcon;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfIcon);
                        _tmpIcon = converter.stringToUri(_tmp_4);
                        _result.setImage(_tmpIcon);
                        final Integer _tmpDefaultId;
                        if (_cursor.isNull(_cursorIndexOfDefaultId)) {
                            _tmpDefaultId = null;
                        } else {
                            _tmpDefaultId = _cursor.getInt(_cursorIndexOfDefaultId);
                        }
                        _result.setParentId(_tmpDefaultId);
                        final String _tmpImportantInfo;
                        _tmpImportantInfo = _cursor.getString(_cursorIndexOfImportantInfo);
                        _result.setImportantInfo(_tmpImportantInfo);
                        final Date _tmpTimeLastStarted;
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfTimeLastStarted)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfTimeLastStarted);
                        }
                        _tmpTimeLastStarted = converter.timestampToDate(_tmp_5);
                        _result.setDate(_tmpTimeLastStarted);
                        final Uri _tmpActivityMobileImageUri;
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfMobileImageUri);
                        _tmpActivityMobileImageUri = converter.stringToUri(_tmp_6);
                        _result.setIcon(_tmpActivityMobileImageUri);
                    } else {
                        _result = null;
                    }
                    // With no row, the Single fails with EmptyResultSetException carrying the SQL
                    // text, because a Single cannot emit null.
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
    public Flowable<List<Activity>> getAllActivitiesWithState() {
        // ORDER BY timeLastStarted DESC lists the most recently started activity first. SQLite
        // sorts NULL below any value, so activities never started come last.
        final String _sql = "SELECT activities.*, mobile_images.mobileImageUri FROM activities LEFT OUTER JOIN mobile_images ON activities.mobileImageId = mobile_images.id ORDER BY timeLastStarted DESC";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Watches the same two tables as getAllActivities, so a setTimeLastStarted call re-emits
        // the list in its new order.
        return RxRoom.createFlowable(database, false, new String[] {"activities","mobile_images"}, new Callable<List<Activity>>() {
            @Override
            public List<Activity> call() {
                // The cursor is closed in finally whether mapping finishes or throws.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "name");
                    final int _cursorIndexOfCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInEnabled");
                    final int _cursorIndexOfCheckInFrequency = CursorUtil.getColumnIndexOrThrow(_cursor, "checkInFrequency");
                    final int _cursorIndexOfAutoCheckInEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "autoCheckInEnabled");
                    final int _cursorIndexOfFallDetectorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "fallDetectorEnabled");
                    final int _cursorIndexOfFallSeverity = CursorUtil.getColumnIndexOrThrow(_cursor, "fallSeverity");
                    final int _cursorIndexOfMoveDetectorEnabled = CursorUtil.getColumnIndexOrThrow(_cursor, "moveDetectorEnabled");
                    final int _cursorIndexOfNoMoveTime = CursorUtil.getColumnIndexOrThrow(_cursor, "noMoveTime");
                    final int _cursorIndexOfMobileImageId = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageId");
                    final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "icon");
                    final int _cursorIndexOfDefaultId = CursorUtil.getColumnIndexOrThrow(_cursor, "defaultId");
                    final int _cursorIndexOfImportantInfo = CursorUtil.getColumnIndexOrThrow(_cursor, "importantInfo");
                    final int _cursorIndexOfTimeLastStarted = CursorUtil.getColumnIndexOrThrow(_cursor, "timeLastStarted");
                    final int _cursorIndexOfMobileImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageUri");
                    final List<Activity> _result = new ArrayList<Activity>(_cursor.getCount());
                    // Row mapping matches getAllActivities and getActivity field for field, so a
                    // column change must be made in all three readers.
                    while (_cursor.moveToNext()) {
                        final Activity _item;
                        _item = new Activity();
                        final int _tmpId;
                        _tmpId = _cursor.getInt(_cursorIndexOfId);
                        _item.setId(_tmpId);
                        final String _tmpName;
                        _tmpName = _cursor.getString(_cursorIndexOfName);
                        _item.setName(_tmpName);
                        final Boolean _tmpCheckInEnabled;
                        final Integer _tmp;
                        if (_cursor.isNull(_cursorIndexOfCheckInEnabled)) {
                            _tmp = null;
                        } else {
                            _tmp = _cursor.getInt(_cursorIndexOfCheckInEnabled);
                        }
                        _tmpCheckInEnabled = _tmp == null ? null : _tmp != 0;
                        _item.setCheckInEnabled(_tmpCheckInEnabled);
                        final String _tmpCheckInFrequency;
                        _tmpCheckInFrequency = _cursor.getString(_cursorIndexOfCheckInFrequency);
                        _item.setCheckInFrequency(_tmpCheckInFrequency);
                        final Boolean _tmpAutoCheckInEnabled;
                        final Integer _tmp_1;
                        if (_cursor.isNull(_cursorIndexOfAutoCheckInEnabled)) {
                            _tmp_1 = null;
                        } else {
                            _tmp_1 = _cursor.getInt(_cursorIndexOfAutoCheckInEnabled);
                        }
                        _tmpAutoCheckInEnabled = _tmp_1 == null ? null : _tmp_1 != 0;
                        _item.setAutoCheckInEnabled(_tmpAutoCheckInEnabled);
                        final Boolean _tmpFallDetectorEnabled;
                        final Integer _tmp_2;
                        if (_cursor.isNull(_cursorIndexOfFallDetectorEnabled)) {
                            _tmp_2 = null;
                        } else {
                            _tmp_2 = _cursor.getInt(_cursorIndexOfFallDetectorEnabled);
                        }
                        _tmpFallDetectorEnabled = _tmp_2 == null ? null : _tmp_2 != 0;
                        _item.setFallDetectionEnabled(_tmpFallDetectorEnabled);
                        final Integer _tmpFallSeverity;
                        if (_cursor.isNull(_cursorIndexOfFallSeverity)) {
                            _tmpFallSeverity = null;
                        } else {
                            _tmpFallSeverity = _cursor.getInt(_cursorIndexOfFallSeverity);
                        }
                        _item.setFallSeverity(_tmpFallSeverity);
                        final Boolean _tmpMoveDetectorEnabled;
                        final Integer _tmp_3;
                        if (_cursor.isNull(_cursorIndexOfMoveDetectorEnabled)) {
                            _tmp_3 = null;
                        } else {
                            _tmp_3 = _cursor.getInt(_cursorIndexOfMoveDetectorEnabled);
                        }
                        _tmpMoveDetectorEnabled = _tmp_3 == null ? null : _tmp_3 != 0;
                        _item.setMoveDetectionEnabled(_tmpMoveDetectorEnabled);
                        final String _tmpNoMoveTime;
                        _tmpNoMoveTime = _cursor.getString(_cursorIndexOfNoMoveTime);
                        _item.setNoMoveTime(_tmpNoMoveTime);
                        final Integer _tmpMobileImageId;
                        if (_cursor.isNull(_cursorIndexOfMobileImageId)) {
                            _tmpMobileImageId = null;
                        } else {
                            _tmpMobileImageId = _cursor.getInt(_cursorIndexOfMobileImageId);
                        }
                        _item.setMobileImageId(_tmpMobileImageId);
                        final Uri _tmpIcon;
                        final String _tmp_4;
                        _tmp_4 = _cursor.getString(_cursorIndexOfIcon);
                        _tmpIcon = converter.stringToUri(_tmp_4);
                        _item.setImage(_tmpIcon);
                        final Integer _tmpDefaultId;
                        if (_cursor.isNull(_cursorIndexOfDefaultId)) {
                            _tmpDefaultId = null;
                        } else {
                            _tmpDefaultId = _cursor.getInt(_cursorIndexOfDefaultId);
                        }
                        _item.setParentId(_tmpDefaultId);
                        final String _tmpImportantInfo;
                        _tmpImportantInfo = _cursor.getString(_cursorIndexOfImportantInfo);
                        _item.setImportantInfo(_tmpImportantInfo);
                        final Date _tmpTimeLastStarted;
                        final Long _tmp_5;
                        if (_cursor.isNull(_cursorIndexOfTimeLastStarted)) {
                            _tmp_5 = null;
                        } else {
                            _tmp_5 = _cursor.getLong(_cursorIndexOfTimeLastStarted);
                        }
                        _tmpTimeLastStarted = converter.timestampToDate(_tmp_5);
                        _item.setDate(_tmpTimeLastStarted);
                        final Uri _tmpActivityMobileImageUri;
                        final String _tmp_6;
                        _tmp_6 = _cursor.getString(_cursorIndexOfMobileImageUri);
                        _tmpActivityMobileImageUri = converter.stringToUri(_tmp_6);
                        _item.setIcon(_tmpActivityMobileImageUri);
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

    /**
     * handle returns the number of rows changed, but the count is dropped here, so an entity whose
     * id has no row leaves the table unchanged without any error.
     */
    @Override
    public void updateActivity(final BaseActivity activity) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            updateAdapter.handle(activity);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Deletes by the entity's id through deletionAdapter in its own transaction; the affected-row
     * count is discarded, so a missing id is a no-op.
     */
    @Override
    public void deleteActivityEntity(final BaseActivity act) {
        database.assertNotSuspendingTransaction();
        database.beginTransaction();
        try {
            deletionAdapter.handle(act);
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }
    }
}
