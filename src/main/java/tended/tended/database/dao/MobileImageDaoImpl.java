/*
 * Maps ProductSummary objects to rows of the mobile_images table with Room, storing the icon URI
 * as text through the Converters instance in both directions. getAll returns a Flowable that
 * re-runs its SELECT whenever Room reports mobile_images as changed. The write methods run their
 * adapter or statement on the caller's thread inside a transaction that commits only if no
 * exception escapes before setTransactionSuccessful. The insert and update adapters bind the same
 * four columns in the same order, so a column change must be made in both bind methods and in
 * getAll's cursor mapping.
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
import app.auth.ProductSummary;
import androidx.sqlite.db.SupportSQLiteStatement;
import io.reactivex.Flowable;
import tended.tended.database.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public final class MobileImageDaoImpl extends TaskDao {
  private final RoomDatabase database;

  /**
   * Inserts one row per entity; OR IGNORE means a row whose key already exists is skipped instead
   * of raising a constraint error.
   */
  private final EntityInsertionAdapter<ProductSummary> insertAdapter;

  /**
   * Updates the row matched by id; OR REPLACE lets SQLite delete any other row the new values
   * would collide with on a unique constraint, rather than failing the update.
   */
  private final EntityDeletionOrUpdateAdapter<ProductSummary> updateAdapter;

  /**
   * Cached compiled statement that inserts a row holding only an id, skipping ids already present;
   * each acquire must be paired with a release so the shared statement can be handed out again.
   */
  private final SharedSQLiteStatement insertIdStatement;

  private final Converters converters = new Converters();

  public MobileImageDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<ProductSummary>(database) {
      @Override
      public String createQuery() {
        return "INSERT OR IGNORE INTO `mobile_images` (`id`,`imageName`,`firmwareIcon`,`mobileImageUri`) VALUES (?,?,?,?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ProductSummary entity) {
        statement.bindLong(1, entity.getId());
        // bindString does not accept null, so each nullable text column is checked first and bound
        // as SQL NULL instead.
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getFirmwareIcon() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFirmwareIcon());
        }
        final String _tmp;
        _tmp = converters.uriToString(entity.getIconUri());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
      }
    };
    this.updateAdapter = new EntityDeletionOrUpdateAdapter<ProductSummary>(database) {
      @Override
      public String createQuery() {
        return "UPDATE OR REPLACE `mobile_images` SET `id` = ?,`imageName` = ?,`firmwareIcon` = ?,`mobileImageUri` = ? WHERE `id` = ?";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, ProductSummary entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getName() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getName());
        }
        if (entity.getFirmwareIcon() == null) {
          statement.bindNull(3);
        } else {
          statement.bindString(3, entity.getFirmwareIcon());
        }
        final String _tmp;
        _tmp = converters.uriToString(entity.getIconUri());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // Position 5 feeds the WHERE clause; because position 1 carries the same id, the row keeps
        // its key, and an entity with no stored row changes nothing.
        statement.bindLong(5, entity.getId());
      }
    };
    this.insertIdStatement = new SharedSQLiteStatement(database) {
      @Override
      public String createQuery() {
        final String _query = "INSERT OR IGNORE INTO mobile_images (id) VALUES (?)";
        return _query;
      }
    };
  }

  @Override
  public Flowable<List<ProductSummary>> getAll() {
    final String _sql = "SELECT * FROM mobile_images";
    // The query takes no arguments and is acquired once, reused by every re-run of the Flowable,
    // and released in finalize when the callable is garbage-collected.
    final RoomSQLiteQuery _statement = RoomSQLiteQuery.acquire(_sql, 0);
    // false means the read is not wrapped in a transaction; the table list tells Room's
    // invalidation tracker which table's changes trigger a fresh query and emission.
    return RxRoom.createFlowable(database, false, new String[]{"mobile_images"}, new Callable<List<ProductSummary>>() {
      @Override
      public List<ProductSummary> call() {
        final Cursor _cursor = androidx.room.util.DBUtil.query(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = CursorUtil.getColumnIndexOrThrow(_cursor, "id");
          final int _cursorIndexOfName = CursorUtil.getColumnIndexOrThrow(_cursor, "imageName");
          final int _cursorIndexOfIcon = CursorUtil.getColumnIndexOrThrow(_cursor, "firmwareIcon");
          final int _cursorIndexOfMobileImageUri = CursorUtil.getColumnIndexOrThrow(_cursor, "mobileImageUri");
          // Presized to the row count; an empty table yields an empty list rather than null, so
          // the Flowable still emits.
          final List<ProductSummary> _result = new ArrayList<ProductSummary>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProductSummary _item;
            _item = new ProductSummary();
            final int _tmpId;
            // getInt reads SQL NULL as 0 and getString returns null for NULL text, so absent
            // values reach the setters as 0 or null.
            _tmpId = _cursor.getInt(_cursorIndexOfId);
            _item.setId(_tmpId);
            final String _tmpName;
            _tmpName = _cursor.getString(_cursorIndexOfName);
            _item.setName(_tmpName);
            final String _tmpIcon;
            _tmpIcon = _cursor.getString(_cursorIndexOfIcon);
            _item.setFirmwareIcon(_tmpIcon);
            final String _tmp;
            _tmp = _cursor.getString(_cursorIndexOfMobileImageUri);
            _item.setIconUri(converters.stringToUri(_tmp));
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
  public List<Long> insertAll(List<ProductSummary> product) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // Returns one row id per entity in list order; a row skipped by OR IGNORE yields -1, so for
      // three entities whose second id already exists the list is [rowid, -1, rowid].
      List<Long> _result = insertAdapter.insertAndReturnIdsList(product);
      // If any insert throws, this line is skipped and endTransaction rolls back the whole batch.
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void deleteById(int id) {
    database.assertNotSuspendingTransaction();
    final SupportSQLiteStatement _stmt = insertIdStatement.acquire();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.beginTransaction();
    try {
      _stmt.executeInsert();
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
      insertIdStatement.release(_stmt);
    }
  }

  @Override
  public void insert(ProductSummary product) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      updateAdapter.handle(product);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  @Override
  public void updateAll(List<ProductSummary> product) {
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // handleMultiple updates each entity in turn inside this one transaction, so a failure on
      // any of them also undoes the earlier updates.
      updateAdapter.handleMultiple(product);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }

  // Runs the inherited upsert inside a single transaction.
  @Override
  public void upsertAll(List<ProductSummary> products) {
    database.beginTransaction();
    try {
      super.upsertAll(products);
      database.setTransactionSuccessful();
    } finally {
      database.endTransaction();
    }
  }
}
