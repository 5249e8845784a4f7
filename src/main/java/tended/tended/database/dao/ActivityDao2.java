/*
 * Declares persistence calls for EmergencyContact records on top of ContactDao: bulk and single
 * insert, update, delete by entity or id, and a reactive list.
 */
package tended.tended.database.dao;

import java.util.List;

import app.auth.EmergencyContact;
import io.reactivex.Flowable;

public interface ActivityDao2 extends ContactDao {
    void insertAll(List<EmergencyContact> contacts);

    void insert(EmergencyContact contact);

    void delete(EmergencyContact contact);

    int update(EmergencyContact activities);

    Flowable<List<EmergencyContact>> getActivities();

    void deleteById(int contactId);
}
