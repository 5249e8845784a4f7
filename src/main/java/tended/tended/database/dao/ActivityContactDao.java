/*
 * Links activities to contacts: add one link, remove all of an activity's links, and read its
 * contacts as a Single.
 */
package tended.tended.database.dao;

import java.util.List;

import app.auth.ActivityContact;
import app.auth.EmergencyContact;

public interface ActivityContactDao {
    void insert(ActivityContact activityContact);

    io.reactivex.Single<List<EmergencyContact>> getContactsByActivityId(int activityId);

    void deleteByActivityId(int activityId);
}
