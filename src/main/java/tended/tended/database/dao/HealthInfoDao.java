/*
 * Storage contract for one health profile: insert, update, and a reactive Flowable stream of the
 * stored record.
 */
package tended.tended.database.dao;

import app.auth.HealthProfile;

/**
 * Health Info Data Access Object
 */
public interface HealthInfoDao {
    void insert(HealthProfile readings);

    void update(HealthProfile readings);

    io.reactivex.Flowable<HealthProfile> getHealthInfo();
}
