/*
 * Keeps one HealthProfile in the health_info table through Room. The constructor builds an insert
 * adapter and an update adapter that bind the profile's seven fields in column order. insert and
 * update each run their adapter inside a transaction that commits only if the statement succeeds.
 * getHealthInfo returns a Flowable that re-runs a one-row SELECT whenever Room reports that
 * health_info changed, and maps that row into a new HealthProfile. The profile's age value fills
 * the healthId column and is read back from it, so on every path it acts as the row key.
 */
package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.RxRoom;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.auth.HealthProfile;

import java.util.concurrent.Callable;

public final class HealthInfoDaoImpl implements HealthInfoDao {
    /**
     * Database shared by both adapters and by the query; every write and read here goes through
     * it.
     */
    private final RoomDatabase database;

    /**
     * Built once; writes all seven columns with INSERT OR REPLACE.
     */
    private final EntityInsertionAdapter<HealthProfile> insertAdapter;

    /**
     * Built once; rewrites the row whose healthId equals the profile's age value.
     */
    private final EntityDeletionOrUpdateAdapter<HealthProfile> updateAdapter;

    /**
     * Only builds the adapters; no SQL runs until insert, update or a subscription to
     * getHealthInfo.
     */
    public HealthInfoDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<HealthProfile>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HealthProfile entity) {
                // Parameter 1 is the healthId column and is filled from getAge; getHealthInfo
                // reads healthId back into setAge, so the value round-trips unchanged.
                statement.bindLong(1, entity.getAge());
                // Absent text fields are bound as SQL NULL, so they read back as null rather than
                // as text.
                if (entity.getBloodType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getBloodType());
                }
                if (entity.getAllergies() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getAllergies());
                }
                if (entity.getExistingHealthConditions() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getExistingHealthConditions());
                }
                // Height is an Integer; the null check comes first because bindLong would unbox it
                // and throw a NullPointerException on null.
                if (entity.getHeight() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getHeight());
                }
                // Weight is widened from Float to double for binding and is read back with
                // getFloat.
                if (entity.getWeight() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getWeight());
                }
                if (entity.getMedication() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getMedication());
                }
            }

            @Override
            public String createQuery() {
                // OR REPLACE: inserting a profile whose age matches an existing healthId deletes
                // that row and writes this one, instead of failing.
                return "INSERT OR REPLACE INTO `health_info` (`healthId`,`bloodType`,`allergies`,`existingHealthConditions`,`height`,`weight`,`medication`) VALUES (?,?,?,?,?,?,?)";
            }
        };
        this.updateAdapter = new EntityDeletionOrUpdateAdapter<HealthProfile>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, HealthProfile entity) {
                // Parameters 1 to 7 are the SET values, in the same order the insert adapter uses.
                statement.bindLong(1, entity.getAge());
                if (entity.getBloodType() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getBloodType());
                }
                if (entity.getAllergies() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getAllergies());
                }
                if (entity.getExistingHealthConditions() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getExistingHealthConditions());
                }
                if (entity.getHeight() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindLong(5, entity.getHeight());
                }
                if (entity.getWeight() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindDouble(6, entity.getWeight());
                }
                if (entity.getMedication() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getMedication());
                }
                // Parameter 8 is the WHERE key and carries the same age value, so an update never
                // moves a row to a different healthId. If no row has that key, nothing is written.
                statement.bindLong(8, entity.getAge());
            }

            @Override
            public String createQuery() {
                // OR REPLACE resolves constraint conflicts that the new values raise during the
                // update by replacing the conflicting row.
                return "UPDATE OR REPLACE `health_info` SET `healthId` = ?,`bloodType` = ?,`allergies` = ?,`existingHealthConditions` = ?,`height` = ?,`weight` = ?,`medication` = ? WHERE `healthId` = ?";
            }
        };
    }

    @Override
    public void update(HealthProfile readings) {
        // Room check that throws if this blocking call runs inside a suspending transaction.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle returns the number of rows changed; that count is ignored, so updating a
            // missing profile fails silently.
            this.updateAdapter.handle(readings);
            this.database.setTransactionSuccessful();
        } finally {
            // If setTransactionSuccessful was not reached, for instance because handle threw,
            // endTransaction rolls the write back.
            this.database.endTransaction();
        }
    }

    @Override
    public io.reactivex.Flowable<HealthProfile> getHealthInfo() {
        // Only the first row is read; several profiles with different ages can coexist, but just
        // one is ever returned.
        final String _sql = "SELECT * FROM health_info LIMIT 1";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
        // Room re-runs the callable each time a write invalidates health_info; false means the
        // read is not wrapped in a transaction.
        return RxRoom.createFlowable(this.database, false, new String[]{"health_info"}, new Callable<HealthProfile>() {
            @Override
            public HealthProfile call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Indices are looked up by name on every run, and a missing column throws
                    // instead of reading the wrong one.
                    final int _cursorIndexOfhealthId = CursorUtil.getColumnIndexOrThrow(_cursor, "healthId");
                    final int _cursorIndexOfbloodType = CursorUtil.getColumnIndexOrThrow(_cursor, "bloodType");
                    final int _cursorIndexOfallergies = CursorUtil.getColumnIndexOrThrow(_cursor, "allergies");
                    final int _cursorIndexOfexistingHealthConditions = CursorUtil.getColumnIndexOrThrow(_cursor, "existingHealthConditions");
                    final int _cursorIndexOfheight = CursorUtil.getColumnIndexOrThrow(_cursor, "height");
                    final int _cursorIndexOfweight = CursorUtil.getColumnIndexOrThrow(_cursor, "weight");
                    final int _cursorIndexOfmedication = CursorUtil.getColumnIndexOrThrow(_cursor, "medication");
                    final HealthProfile _result;
                    // An empty table yields null, and Room's Flowable emits nothing for a null
                    // result, so subscribers wait until a row exists.
                    if (_cursor.moveToFirst()) {
                        _result = new HealthProfile();
                        final int _tmpAge;
                        // Mirrors the insert binding: the healthId column supplies the age.
                        _tmpAge = _cursor.getInt(_cursorIndexOfhealthId);
                        _result.setAge(_tmpAge);
                        final String _tmpBloodType;
                        _tmpBloodType = _cursor.getString(_cursorIndexOfbloodType);
                        _result.setBloodType(_tmpBloodType);
                        final String _tmpAllergies;
                        _tmpAllergies = _cursor.getString(_cursorIndexOfallergies);
                        _result.setAllergies(_tmpAllergies);
                        final String _tmpExistingHealthConditions;
                        _tmpExistingHealthConditions = _cursor.getString(_cursorIndexOfexistingHealthConditions);
                        _result.setExistingHealthConditions(_tmpExistingHealthConditions);
                        final Integer _tmpHeight;
                        // getInt cannot report NULL, so isNull decides first and a missing height
                        // stays null instead of becoming a number.
                        if (_cursor.isNull(_cursorIndexOfheight)) {
                            _tmpHeight = null;
                        } else {
                            _tmpHeight = _cursor.getInt(_cursorIndexOfheight);
                        }
                        _result.setHeight(_tmpHeight);
                        final Float _tmpWeight;
                        // Weight gets the same NULL check and stays a boxed Float.
                        if (_cursor.isNull(_cursorIndexOfweight)) {
                            _tmpWeight = null;
                        } else {
                            _tmpWeight = _cursor.getFloat(_cursorIndexOfweight);
                        }
                        _result.setWeight(_tmpWeight);
                        final String _tmpMedication;
                        _tmpMedication = _cursor.getString(_cursorIndexOfmedication);
                        _result.setMedication(_tmpMedication);
                    } else {
                        _result = null;
                    }
                    return _result;
                } finally {
                    // The cursor is closed after each run; the statement stays acquired for later
                    // runs.
                    _cursor.close();
                }
            }

            // The statement is released only when the callable is garbage collected, because every
            // re-run of the Flowable reuses it.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public void insert(HealthProfile readings) {
        // Same transaction pattern as update; an insert that throws leaves the table unchanged.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(readings);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }
}
