/*
 * Contract for storing, deleting and looking up Session rows by UUID.
 */
package tended.tended.database.dao;

import app.auth.Session;
import io.reactivex.Maybe;

import java.util.UUID;

public interface WorkInputDao {
  void insert(Session session);

  void deleteByUuid(UUID uuid);

  Maybe<Session> observeByUuid(UUID uuid);
}
