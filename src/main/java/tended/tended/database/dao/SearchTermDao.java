/*
 * Contract for storing one IdLabel search term and returning its row id.
 */
package tended.tended.database.dao;

import app.auth.IdLabel;

public interface SearchTermDao {
  long insert(IdLabel idLabel);
}
