/*
 * Provides Room data access for the pending_updates table of FirmwareUpdate records and implements
 * ReadingDao. Writes go through two adapters built once in the constructor: an insert that never
 * writes 0 as an id, and a delete keyed by id. Each write runs inside its own transaction. Reads
 * select rows by product code and iteration and then filter on firmwareVersion. Separate overloads
 * handle dotted versions, compared as FLOAT, and versions without a dot, compared as INT. List
 * queries return a deferred Maybe, while counts run at once on the calling thread. A shared
 * Converters instance turns the download Uri into stored text and back.
 */
package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.EntityDeletionOrUpdateAdapter;
import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import androidx.room.RoomSQLiteQuery;
import androidx.room.util.CursorUtil;
import androidx.room.util.DBUtil;
import androidx.sqlite.db.SupportSQLiteStatement;

import app.auth.FirmwareUpdate;
import tended.tended.database.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class PendingUpdateDaoImpl implements ReadingDao {
    /**
     * Database that every adapter and query here runs against.
     */
    private final RoomDatabase database;

    /**
     * Binds nine parameters, one per column, in the order of its INSERT statement.
     */
    private final EntityInsertionAdapter<FirmwareUpdate> insertAdapter;

    /**
     * Although it has the generic delete-or-update adapter type, its statement only deletes, keyed
     * on id.
     */
    private final EntityDeletionOrUpdateAdapter<FirmwareUpdate> deleteAdapter;

    /**
     * A single Converters instance handles the downloadUri column, both when binding inserts and
     * on every read.
     */
    private final Converters converter = new Converters();

    /**
     * Builds both adapters; each query is created afresh inside its own method call.
     */
    public PendingUpdateDaoImpl(RoomDatabase database) {
        this.database = database;
        this.insertAdapter = new EntityInsertionAdapter<FirmwareUpdate>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FirmwareUpdate entity) {
                // Position fills the id column. The nullif in the statement turns a position of 0
                // into NULL, so 0 is never written as an id, while any other value is inserted as
                // given.
                statement.bindLong(1, entity.getPosition());
                if (entity.getTitle() == null) {
                    statement.bindNull(2);
                } else {
                    statement.bindString(2, entity.getTitle());
                }
                if (entity.getDescription() == null) {
                    statement.bindNull(3);
                } else {
                    statement.bindString(3, entity.getDescription());
                }
                if (entity.getFirmwareVersion() == null) {
                    statement.bindNull(4);
                } else {
                    statement.bindString(4, entity.getFirmwareVersion());
                }
                // productIteration is a Float; checking for null first keeps bindDouble from
                // unboxing a null.
                if (entity.getProductIteration() == null) {
                    statement.bindNull(5);
                } else {
                    statement.bindDouble(5, entity.getProductIteration());
                }
                if (entity.getProductCode() == null) {
                    statement.bindNull(6);
                } else {
                    statement.bindString(6, entity.getProductCode());
                }
                if (entity.getDanger() == null) {
                    statement.bindNull(7);
                } else {
                    statement.bindString(7, entity.getDanger());
                }
                if (entity.getReleaseDate() == null) {
                    statement.bindNull(8);
                } else {
                    statement.bindString(8, entity.getReleaseDate());
                }
                // The Uri is stored as text through the converter; if the converter returns null,
                // the column is bound as SQL NULL.
                String _tmp = converter.uriToString(entity.getUri());
                if (_tmp == null) {
                    statement.bindNull(9);
                } else {
                    statement.bindString(9, _tmp);
                }
            }

            @Override
            public String createQuery() {
                // OR ABORT: an insert whose id already exists throws, and insertReading then rolls
                // its transaction back.
                return "INSERT OR ABORT INTO `pending_updates` (`id`,`title`,`description`,`firmwareVersion`,`productIteration`,`productCode`,`danger`,`releaseDate`,`downloadUri`) VALUES (nullif(?, 0),?,?,?,?,?,?,?,?)";
            }
        };
        this.deleteAdapter = new EntityDeletionOrUpdateAdapter<FirmwareUpdate>(database) {
            @Override
            public void bind(SupportSQLiteStatement statement, FirmwareUpdate entity) {
                // Only the id is bound, so deleteReading ignores every other field of the record
                // it is given.
                statement.bindLong(1, entity.getPosition());
            }

            @Override
            public String createQuery() {
                return "DELETE FROM `pending_updates` WHERE `id` = ?";
            }
        };
    }

    @Override
    public io.reactivex.Maybe<List<FirmwareUpdate>> getReadings(String productCode, float productIteration, double fVersion) {
        // Finds newer dotted versions: rows for this product code and iteration whose
        // firmwareVersion contains a dot and, cast to a number, exceeds fVersion. The cast
        // compares numerically and keeps only the leading numeric prefix. With fVersion 1.2, "1.5"
        // matches, "1.10" casts to 1.1 and does not, and "2.0.1" casts to 2.0 and does.
        final String _sql = "SELECT * FROM pending_updates WHERE productCode = ? AND productIteration = ? AND firmwareVersion LIKE '%.%' AND CAST(firmwareVersion AS FLOAT) > ?";
        // Takes a pooled statement with room for three arguments.
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        // A null productCode binds NULL, and productCode = NULL is never true in SQL, so the
        // result is then always empty.
        if (productCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productCode);
        }
        _argIndex++;
        // The float is widened to double here and at insert time alike. For example, 1.1f becomes
        // 1.100000023841858 on both paths, so equality on productIteration holds for values this
        // class stored.
        _statement.bindDouble(_argIndex, productIteration);
        // Setting the index to 3 directly has the same effect as incrementing it again.
        _argIndex = 3;
        _statement.bindDouble(_argIndex, fVersion);
        // Nothing runs until subscription, and each subscription re-runs the same bound query.
        // When nothing matches, the result is an empty list, not an empty Maybe, because the
        // callable never returns null.
        return io.reactivex.Maybe.fromCallable(new Callable<List<FirmwareUpdate>>() {
            @Override
            public List<FirmwareUpdate> call() {
                // The query runs at subscription time on the subscriber's thread, and the cursor
                // is used directly rather than copied.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    // Column indices are resolved by name, and a missing column throws; the id
                    // column feeds the position property.
                    final int _cursorIndexOfposition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOftitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfversion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
                    final int _cursorIndexOfproductVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
                    final int _cursorIndexOfproductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productCode");
                    final int _cursorIndexOfdanger = CursorUtil.getColumnIndexOrThrow(_cursor, "danger");
                    final int _cursorIndexOfreleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    final int _cursorIndexOfuri = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUri");
                    // The list is presized to the cursor's row count.
                    final List<FirmwareUpdate> _result = new ArrayList<FirmwareUpdate>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FirmwareUpdate _item;
                        _item = new FirmwareUpdate();
                        final int _tmpPosition;
                        // id is read as an int into position, matching the insert adapter, which
                        // binds position to id.
                        _tmpPosition = _cursor.getInt(_cursorIndexOfposition);
                        _item.setPosition(_tmpPosition);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOftitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfdescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfversion);
                        _item.setFirmwareVersion(_tmpVersion);
                        final Float _tmpProductIteration;
                        // A NULL productIteration stays null rather than becoming a number.
                        if (_cursor.isNull(_cursorIndexOfproductVersion)) {
                            _tmpProductIteration = null;
                        } else {
                            _tmpProductIteration = _cursor.getFloat(_cursorIndexOfproductVersion);
                        }
                        _item.setProductIteration(_tmpProductIteration);
                        final String _tmpProductCode;
                        _tmpProductCode = _cursor.getString(_cursorIndexOfproductCode);
                        _item.setProductCode(_tmpProductCode);
                        final String _tmpDanger;
                        _tmpDanger = _cursor.getString(_cursorIndexOfdanger);
                        _item.setDanger(_tmpDanger);
                        final String _tmpReleaseDate;
                        _tmpReleaseDate = _cursor.getString(_cursorIndexOfreleaseDate);
                        _item.setReleaseDate(_tmpReleaseDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfuri);
                        // The stored text becomes a Uri through the same converter used when
                        // binding.
                        _item.setUri(converter.stringToUri(_tmp));
                        _result.add(_item);
                    }
                    return _result;
                } finally {
                    _cursor.close();
                }
            }

            // The statement is released only when the callable is collected, because a later
            // subscription reuses it with its bound arguments.
            @Override
            protected void finalize() {
                _statement.release();
            }
        });
    }

    @Override
    public io.reactivex.Maybe<List<FirmwareUpdate>> getReadings(String productCode, float productIteration, int fVersion) {
        // Finds newer plain versions: only firmwareVersion values without a dot, compared as
        // integers. The integer cast makes "10" newer than 9, whereas as text "10" would sort
        // before "9". With fVersion 7, "10" matches and "7" does not.
        final String _sql = "SELECT * FROM pending_updates WHERE productCode = ? AND productIteration = ? AND firmwareVersion NOT LIKE '%.%' AND CAST(firmwareVersion AS INT) > ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (productCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productCode);
        }
        _argIndex++;
        _statement.bindDouble(_argIndex, productIteration);
        _argIndex = 3;
        // The int threshold is bound as a long, matching the INT cast on the column.
        _statement.bindLong(_argIndex, fVersion);
        // Deferred like the dotted query; when no plain version qualifies, the result is an empty
        // list.
        return io.reactivex.Maybe.fromCallable(new Callable<List<FirmwareUpdate>>() {
            @Override
            public List<FirmwareUpdate> call() {
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfposition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOftitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfversion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
                    final int _cursorIndexOfproductVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
                    final int _cursorIndexOfproductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productCode");
                    final int _cursorIndexOfdanger = CursorUtil.getColumnIndexOrThrow(_cursor, "danger");
                    final int _cursorIndexOfreleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    final int _cursorIndexOfuri = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUri");
                    final List<FirmwareUpdate> _result = new ArrayList<FirmwareUpdate>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FirmwareUpdate _item;
                        _item = new FirmwareUpdate();
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfposition);
                        _item.setPosition(_tmpPosition);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOftitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfdescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfversion);
                        _item.setFirmwareVersion(_tmpVersion);
                        final Float _tmpProductIteration;
                        if (_cursor.isNull(_cursorIndexOfproductVersion)) {
                            _tmpProductIteration = null;
                        } else {
                            _tmpProductIteration = _cursor.getFloat(_cursorIndexOfproductVersion);
                        }
                        _item.setProductIteration(_tmpProductIteration);
                        final String _tmpProductCode;
                        _tmpProductCode = _cursor.getString(_cursorIndexOfproductCode);
                        _item.setProductCode(_tmpProductCode);
                        final String _tmpDanger;
                        _tmpDanger = _cursor.getString(_cursorIndexOfdanger);
                        _item.setDanger(_tmpDanger);
                        final String _tmpReleaseDate;
                        _tmpReleaseDate = _cursor.getString(_cursorIndexOfreleaseDate);
                        _item.setReleaseDate(_tmpReleaseDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfuri);
                        _item.setUri(converter.stringToUri(_tmp));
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
     * Inserts one record in its own transaction; on an id conflict the exception propagates and
     * nothing is kept.
     */
    @Override
    public void insertReading(final FirmwareUpdate readings) {
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            this.insertAdapter.insert(readings);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public io.reactivex.Maybe<List<FirmwareUpdate>> observeReadings(String productCode, float productIteration, double fVersion) {
        // Counterpart of the dotted query above: dotted versions whose numeric value is at most
        // fVersion. With fVersion 1.2, "1.2" and "1.10" (1.1) match and "1.5" does not. For the
        // same arguments, the two queries split the dotted rows between them with no overlap.
        final String _sql = "SELECT * FROM pending_updates WHERE productCode = ? AND productIteration = ? AND firmwareVersion LIKE '%.%' AND CAST(firmwareVersion AS FLOAT) <= ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (productCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productCode);
        }
        _argIndex++;
        _statement.bindDouble(_argIndex, productIteration);
        _argIndex = 3;
        _statement.bindDouble(_argIndex, fVersion);
        return io.reactivex.Maybe.fromCallable(new Callable<List<FirmwareUpdate>>() {
            @Override
            public List<FirmwareUpdate> call() {
                // Each run takes a fresh cursor from the shared statement and closes it in the
                // finally block.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfposition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOftitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfversion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
                    final int _cursorIndexOfproductVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
                    final int _cursorIndexOfproductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productCode");
                    final int _cursorIndexOfdanger = CursorUtil.getColumnIndexOrThrow(_cursor, "danger");
                    final int _cursorIndexOfreleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    final int _cursorIndexOfuri = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUri");
                    final List<FirmwareUpdate> _result = new ArrayList<FirmwareUpdate>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FirmwareUpdate _item;
                        _item = new FirmwareUpdate();
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfposition);
                        _item.setPosition(_tmpPosition);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOftitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfdescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfversion);
                        _item.setFirmwareVersion(_tmpVersion);
                        final Float _tmpProductIteration;
                        if (_cursor.isNull(_cursorIndexOfproductVersion)) {
                            _tmpProductIteration = null;
                        } else {
                            _tmpProductIteration = _cursor.getFloat(_cursorIndexOfproductVersion);
                        }
                        _item.setProductIteration(_tmpProductIteration);
                        final String _tmpProductCode;
                        _tmpProductCode = _cursor.getString(_cursorIndexOfproductCode);
                        _item.setProductCode(_tmpProductCode);
                        final String _tmpDanger;
                        _tmpDanger = _cursor.getString(_cursorIndexOfdanger);
                        _item.setDanger(_tmpDanger);
                        final String _tmpReleaseDate;
                        _tmpReleaseDate = _cursor.getString(_cursorIndexOfreleaseDate);
                        _item.setReleaseDate(_tmpReleaseDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfuri);
                        _item.setUri(converter.stringToUri(_tmp));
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

    @Override
    public io.reactivex.Maybe<List<FirmwareUpdate>> observeReadings(String productCode, float productIteration, int fVersion) {
        // The OR is parenthesised, so a row must match product code and iteration plus one of two
        // conditions. Either firmwareVersion is dotted, with no numeric check at all, or it is a
        // plain version whose integer value is at most fVersion. With fVersion 7, "1.5", "3" and
        // "7" match, and "10" does not.
        final String _sql = "SELECT * FROM pending_updates WHERE productCode = ? AND productIteration = ? AND (firmwareVersion LIKE '%.%' OR CAST(firmwareVersion AS INT) <= ?)";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (productCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productCode);
        }
        _argIndex++;
        _statement.bindDouble(_argIndex, productIteration);
        _argIndex = 3;
        // The threshold is bound as a long, matching the INT cast on plain versions.
        _statement.bindLong(_argIndex, fVersion);
        return io.reactivex.Maybe.fromCallable(new Callable<List<FirmwareUpdate>>() {
            @Override
            public List<FirmwareUpdate> call() {
                // Same per-subscription cursor handling as the other list queries.
                final Cursor _cursor = DBUtil.query(database, _statement, false, null);
                try {
                    final int _cursorIndexOfposition = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
                    final int _cursorIndexOftitle = CursorUtil.getColumnIndexOrThrow(_cursor, "title");
                    final int _cursorIndexOfdescription = CursorUtil.getColumnIndexOrThrow(_cursor, "description");
                    final int _cursorIndexOfversion = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareVersion");
                    final int _cursorIndexOfproductVersion = CursorUtil.getColumnIndexOrThrow(_cursor, "productIteration");
                    final int _cursorIndexOfproductCode = CursorUtil.getColumnIndexOrThrow(_cursor, "productCode");
                    final int _cursorIndexOfdanger = CursorUtil.getColumnIndexOrThrow(_cursor, "danger");
                    final int _cursorIndexOfreleaseDate = CursorUtil.getColumnIndexOrThrow(_cursor, "releaseDate");
                    final int _cursorIndexOfuri = CursorUtil.getColumnIndexOrThrow(_cursor, "downloadUri");
                    final List<FirmwareUpdate> _result = new ArrayList<FirmwareUpdate>(_cursor.getCount());
                    while (_cursor.moveToNext()) {
                        final FirmwareUpdate _item;
                        _item = new FirmwareUpdate();
                        final int _tmpPosition;
                        _tmpPosition = _cursor.getInt(_cursorIndexOfposition);
                        _item.setPosition(_tmpPosition);
                        final String _tmpTitle;
                        _tmpTitle = _cursor.getString(_cursorIndexOftitle);
                        _item.setTitle(_tmpTitle);
                        final String _tmpDescription;
                        _tmpDescription = _cursor.getString(_cursorIndexOfdescription);
                        _item.setDescription(_tmpDescription);
                        final String _tmpVersion;
                        _tmpVersion = _cursor.getString(_cursorIndexOfversion);
                        _item.setFirmwareVersion(_tmpVersion);
                        final Float _tmpProductIteration;
                        if (_cursor.isNull(_cursorIndexOfproductVersion)) {
                            _tmpProductIteration = null;
                        } else {
                            _tmpProductIteration = _cursor.getFloat(_cursorIndexOfproductVersion);
                        }
                        _item.setProductIteration(_tmpProductIteration);
                        final String _tmpProductCode;
                        _tmpProductCode = _cursor.getString(_cursorIndexOfproductCode);
                        _item.setProductCode(_tmpProductCode);
                        final String _tmpDanger;
                        _tmpDanger = _cursor.getString(_cursorIndexOfdanger);
                        _item.setDanger(_tmpDanger);
                        final String _tmpReleaseDate;
                        _tmpReleaseDate = _cursor.getString(_cursorIndexOfreleaseDate);
                        _item.setReleaseDate(_tmpReleaseDate);
                        final String _tmp;
                        _tmp = _cursor.getString(_cursorIndexOfuri);
                        _item.setUri(converter.stringToUri(_tmp));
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

    @Override
    public void deleteReading(FirmwareUpdate reading) {
        // Same transaction pattern as insertReading; deleting an absent id changes nothing.
        this.database.assertNotSuspendingTransaction();
        this.database.beginTransaction();
        try {
            // handle binds only the id and ignores the count of affected rows.
            this.deleteAdapter.handle(reading);
            this.database.setTransactionSuccessful();
        } finally {
            this.database.endTransaction();
        }
    }

    @Override
    public int countReadings(String productCode, float productIteration, double fVersion) {
        // Counts dotted rows for this product and iteration whose firmwareVersion equals the bound
        // number. Unlike the list queries, it does not cast the column before comparing.
        final String _sql = "SELECT COUNT(*) FROM pending_updates WHERE productCode = ? AND productIteration = ? AND firmwareVersion LIKE '%.%' AND firmwareVersion = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (productCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productCode);
        }
        _argIndex++;
        _statement.bindDouble(_argIndex, productIteration);
        _argIndex = 3;
        _statement.bindDouble(_argIndex, fVersion);
        // Unlike the list methods, this runs immediately on the calling thread and blocks until
        // the count is read.
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            // COUNT(*) always yields one row; the 0 branch is a fallback that returns the same
            // value as no match.
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            // The statement is released as soon as the count is read, because nothing keeps it for
            // reuse.
            _statement.release();
        }
    }

    @Override
    public int countReadings(String productCode, float productIteration, int fVersion) {
        // Same count for plain versions without a dot, with the int threshold bound as a long.
        final String _sql = "SELECT COUNT(*) FROM pending_updates WHERE productCode = ? AND productIteration = ? AND firmwareVersion NOT LIKE '%.%' AND firmwareVersion = ?";
        final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 3);
        int _argIndex = 1;
        if (productCode == null) {
            _statement.bindNull(_argIndex);
        } else {
            _statement.bindString(_argIndex, productCode);
        }
        _argIndex++;
        _statement.bindDouble(_argIndex, productIteration);
        _argIndex = 3;
        _statement.bindLong(_argIndex, fVersion);
        this.database.assertNotSuspendingTransaction();
        final Cursor _cursor = DBUtil.query(this.database, _statement, false, null);
        try {
            final int _result;
            if (_cursor.moveToFirst()) {
                _result = _cursor.getInt(0);
            } else {
                _result = 0;
            }
            return _result;
        } finally {
            _cursor.close();
            _statement.release();
        }
    }
}
