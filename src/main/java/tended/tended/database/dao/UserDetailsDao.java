package tended.tended.database.dao;

import app.auth.UserProfile;
import f.b.i_2;
import f.b.x;

/**
 * Access to the stored user profile. Both reads surface at most one row.
 */
public interface UserDetailsDao {
  i_2<UserProfile> observe();

  void insert(UserProfile user);

  void update(UserProfile user);

  x<UserProfile> getUserOnce();
}
