package tended.tended.database.dao;

import androidx.room.d_2;
import androidx.room.k_2;
import app.auth.IdLabel;
import b.r.a.f_2;

public final class SearchTermDaoImpl implements SearchTermDao {
  private final k_2 database;

  private final d_2<IdLabel> insertAdapter;

  public SearchTermDaoImpl(k_2 database) {
    this.database = database;
    this.insertAdapter = new d_2<IdLabel>(database) {
      @Override
      public String c() {
        // nullif(?, 0) writes NULL for an id of 0, so zero is never stored as a key. A non-zero id
        // that conflicts replaces the existing row.
        return "INSERT OR REPLACE INTO `default_search_terms` (`id`,`searchTermString`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void a(f_2 statement, IdLabel entity) {
        statement.bindLong(1, entity.getId());
        if (entity.getLabel() == null) {
          statement.bindNull(2);
        } else {
          statement.bindString(2, entity.getLabel());
        }
      }
    };
  }

  @Override
  public long insert(IdLabel idLabel) {
    database.b();
    database.c();
    try {
      long _result = insertAdapter.b(idLabel);
      database.n();
      return _result;
    } finally {
      database.f();
    }
  }
}
