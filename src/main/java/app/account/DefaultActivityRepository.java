/*
 * Gives read-only access to default activities in Room. One DAO lists them and looks one up by ID,
 * and the other runs keyword searches. Each method returns the DAO's reactive type unchanged, and
 * no scheduler is applied here.
 */
package app.account;

import java.util.List;

import io.reactivex.Flowable;
import io.reactivex.Single;
import tended.tended.database.TendedDatabase;
import tended.tended.database.dao.DefaultActivityDao;
import tended.tended.database.dao.DefaultSearchDao;
import tended.tended.pojos.activities.DefaultActivity;

public class DefaultActivityRepository {

    private DefaultActivityDao defaultActivityDao;
    private DefaultSearchDao defaultSearchDao;

    /**
     * This repository is used to interact with the DefaultActivity table from Room.
     */
    DefaultActivityRepository(TendedDatabase database) {
        // Both DAOs come from the same database object and are fetched once, when the repository
        // is built.
        this.defaultActivityDao = database.deviceDao();
        this.defaultSearchDao = database.pendingUpdateDao();
    }

    public Flowable<List<DefaultActivity>> observeDefaultActivities() {
        return defaultActivityDao.getAllActivities();
    }

    public Single<DefaultActivity> getDefaultActivity(int activityId) {
        return defaultActivityDao.getActivityById(activityId);
    }

    public Single<List<DefaultActivity>> searchDefaultActivities(String keyword) {
        return defaultSearchDao.searchActivities(keyword);
    }
}
