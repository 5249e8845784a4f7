/*
 * Contract for the stored UserProfile: a live stream, a one-shot read, and insert and update.
 */
package tended.tended.database.dao;

import app.auth.UserProfile;
import io.reactivex.Flowable;
import io.reactivex.Single;

public interface UserDetailsDao {
  Flowable<UserProfile> observe();

  void insert(UserProfile user);

  void update(UserProfile user);

  Single<UserProfile> getUserOnce();
}
