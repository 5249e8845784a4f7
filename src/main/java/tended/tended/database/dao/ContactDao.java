/*
 * Room interface for the contacts table holding EmergencyContact rows. Conflicting inserts replace
 * the old row, deletes work either by entity or by contactId, and getActivities emits the whole
 * table again after each change.
 */
package tended.tended.database.dao;

import androidx.room.Dao;
import androidx.room.Delete;
import androidx.room.Insert;
import androidx.room.OnConflictStrategy;
import androidx.room.Query;
import androidx.room.Update;

import app.auth.EmergencyContact;

import io.reactivex.Flowable;

import java.util.List;

@Dao
public interface ContactDao {
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insertAll(List<EmergencyContact> cts);


    @Insert(onConflict = OnConflictStrategy.REPLACE)
    public void insert(EmergencyContact ct);

    @Query("DELETE FROM contacts WHERE contactId = :id")
    public void deleteById(int id);

    @Delete
    public void delete(EmergencyContact ct);

    /**
     * Returns how many rows the update changed, which is 0 when no row has the contact's id.
     */
    @Update
    public int update(EmergencyContact ct);

    @Query("SELECT * FROM contacts")
    public Flowable<List<EmergencyContact>> getActivities();


}
