/*
 * Implements SearchTermDao with a Room insertion adapter that writes IdLabel values into
 * default_search_terms and returns the written row's id, running the single write in its own
 * transaction.
 */
package tended.tended.database.dao;

import androidx.room.EntityInsertionAdapter;
import androidx.room.RoomDatabase;
import app.auth.IdLabel;
import androidx.sqlite.db.SupportSQLiteStatement;

public final class SearchTermDaoImpl implements SearchTermDao {
  private final RoomDatabase database;

  private final EntityInsertionAdapter<IdLabel> insertAdapter;

  public SearchTermDaoImpl(RoomDatabase database) {
    this.database = database;
    this.insertAdapter = new EntityInsertionAdapter<IdLabel>(database) {
      @Override
      public String createQuery() {
        // nullif turns an id of 0 into NULL, so an entity with id 0 is written with NULL in the id
        // column; OR REPLACE deletes any existing row that conflicts on a key before inserting.
        return "INSERT OR REPLACE INTO `default_search_terms` (`id`,`searchTermString`) VALUES (nullif(?, 0),?)";
      }

      @Override
      public void bind(SupportSQLiteStatement statement, IdLabel entity) {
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
    database.assertNotSuspendingTransaction();
    database.beginTransaction();
    try {
      // insertAndReturnId yields the SQLite rowid of the row just written, and the transaction
      // commits only after that value is obtained.
      long _result = insertAdapter.insertAndReturnId(idLabel);
      database.setTransactionSuccessful();
      return _result;
    } finally {
      database.endTransaction();
    }
  }
}
