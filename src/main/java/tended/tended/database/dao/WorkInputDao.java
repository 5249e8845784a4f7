package tended.tended.database.dao;

import app.auth.Session;
import f.b.m_2;

import java.util.UUID;

/**
 * Stores work input and finds or removes it by UUID.
 */
public interface WorkInputDao {
  void insert(Session session);

  /**
   * Removes every row with the given UUID, not just one.
   */
  void deleteByUuid(UUID uuid);

  m_2<Session> observeByUuid(UUID uuid);
}
