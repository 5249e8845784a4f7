package tended.tended.database.dao;

import android.database.Cursor;

import androidx.room.c_2;
import androidx.room.d_2;
import androidx.room.k_2;
import androidx.room.n_2;
import androidx.room.p_2;
import androidx.room.s;
import androidx.room.v.b_2;
import app.auth.ProductSummary;
import b.r.a.f_2;
import f.b.i_2;
import tended.tended.database.Converters;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Data access for the mobile_images table. Every write binds values by position, so the order of
 * the bound values must match the column list in that SQL string.
 */
public final class MobileImageDaoImpl extends TaskDao {
  private final k_2 database;

  private final d_2<ProductSummary> insertAdapter;

  private final c_2<ProductSummary> updateAdapter;

  private final s insertIdStatement;

  private final Converters converters = new Converters();

  public MobileImageDaoImpl(k_2 database) {
    this.database = database;
    this.insertAdapter = new d_2<ProductSummary>(database) {
      @Override
      public String c() {
        // With OR IGNORE, SQLite skips a row that breaks a constraint instead of aborting the
        // statement, so a clash leaves the stored row as it was.
        return "INSERT OR IGNORE INTO `mobile_images` (`id`,`imageName`,`firmwareIcon`,`mobileImageUri`) VALUES (?,?,?,?)";
      }

      @Override
      public void a(f_2 statement, ProductSummary entity) {
        // Positions 1 to 4 follow the column order above. Null text fields bind SQL NULL rather
        // than an empty string.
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
        // The icon URI is stored as text through the converter. A null converter result is written
        // as NULL.
        _tmp = converters.fromUri(entity.getIconUri());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
      }
    };
    this.updateAdapter = new c_2<ProductSummary>(database) {
      @Override
      public String c() {
        // The id fills both the first SET value and the WHERE value, so the matched row keeps its
        // id. OR REPLACE removes a conflicting row instead of aborting.
        return "UPDATE OR REPLACE `mobile_images` SET `id` = ?,`imageName` = ?,`firmwareIcon` = ?,`mobileImageUri` = ? WHERE `id` = ?";
      }

      @Override
      public void a(f_2 statement, ProductSummary entity) {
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
        _tmp = converters.fromUri(entity.getIconUri());
        if (_tmp == null) {
          statement.bindNull(4);
        } else {
          statement.bindString(4, _tmp);
        }
        // This must stay the fifth binding, after all four SET values, because it fills the WHERE
        // placeholder.
        statement.bindLong(5, entity.getId());
      }
    };
    this.insertIdStatement = new s(database) {
      @Override
      public String c() {
        final String _query = "INSERT OR IGNORE INTO mobile_images (id) VALUES (?)";
        return _query;
      }
    };
  }

  @Override
  public i_2<List<ProductSummary>> getAll() {
    final String _sql = "SELECT * FROM mobile_images";
    final n_2 _statement = n_2.b(_sql, 0);
    return p_2.a(database, false, new String[]{"mobile_images"}, new Callable<List<ProductSummary>>() {
      @Override
      public List<ProductSummary> call() {
        final Cursor _cursor = androidx.room.v.c_2.a(database, _statement, false, null);
        try {
          final int _cursorIndexOfId = b_2.b(_cursor, "id");
          final int _cursorIndexOfName = b_2.b(_cursor, "imageName");
          final int _cursorIndexOfIcon = b_2.b(_cursor, "firmwareIcon");
          final int _cursorIndexOfMobileImageUri = b_2.b(_cursor, "mobileImageUri");
          // The list is presized from the row count. An empty table gives an empty list, not null.
          final List<ProductSummary> _result = new ArrayList<ProductSummary>(_cursor.getCount());
          while (_cursor.moveToNext()) {
            final ProductSummary _item;
            _item = new ProductSummary();
            final int _tmpId;
            // The id is bound as a long on write but read back here as an int.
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
            // A NULL column comes back as a null string and is passed to the converter unchanged.
            _item.setIconUri(converters.toUri(_tmp));
            _result.add(_item);
          }
          return _result;
        } finally {
          _cursor.close();
        }
      }

      @Override
      protected void finalize() {
        _statement.f();
      }
    });
  }

  @Override
  public List<Long> insertAll(List<ProductSummary> product) {
    database.b();
    database.c();
    try {
      List<Long> _result = insertAdapter.a(product);
      database.n();
      return _result;
    } finally {
      database.f();
    }
  }

  @Override
  public void deleteById(int id) {
    database.b();
    final f_2 _stmt = insertIdStatement.a();
    int _argIndex = 1;
    _stmt.bindLong(_argIndex, id);
    database.c();
    try {
      _stmt.executeInsert();
      database.n();
    } finally {
      database.f();
      insertIdStatement.a(_stmt);
    }
  }

  @Override
  public void insert(ProductSummary product) {
    database.b();
    database.c();
    try {
      updateAdapter.a(product);
      database.n();
    } finally {
      database.f();
    }
  }

  @Override
  public void updateAll(List<ProductSummary> product) {
    database.b();
    database.c();
    try {
      updateAdapter.a(product);
      database.n();
    } finally {
      database.f();
    }
  }

  // Runs the inherited upsert inside a single transaction.
  @Override
  public void upsertAll(List<ProductSummary> products) {
    database.c();
    try {
      super.upsertAll(products);
      database.n();
    } finally {
      database.f();
    }
  }
}
